/*
 * Serializable bean for one message in a group conversation. It carries the message id, content,
 * sender name and head icon, a creation time, a bonus flag, the sender account, the message type,
 * and the group id and name.
 */
package net.quatenex.szxy.android.entity.message;

import java.io.Serializable;
import java.util.Date;

public class MpGroupMessageDto implements Serializable {
    
    private static final long serialVersionUID = 6890979045303236608L;
    
    private String id;

    private String content;
    private String headIcon;
    private String fromUserName;
    
    private boolean hasGetBonus; // 是否已经领取了红包
    
    private String fromAccountId;
    // 消息类型
    private int msgType;
    
    /**
     * Stored as a Date reference, and getCreationTime returns that same object, so changing it
     * through the getter changes this message.
     */
    private Date creationTime;
    
    private String groupId;

    private String groupName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
    public String getHeadIcon() {
        return headIcon;
    }
    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    
    public String getFromUserName() {
        return fromUserName;
    }
    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }
    /**
     * Named isHasGetBonus because the field is hasGetBonus and the JavaBean rule for booleans adds
     * an is-prefix.
     */
    public boolean isHasGetBonus() {
        return hasGetBonus;
    }
    
    public void setHasGetBonus(boolean hasGetBonus) {
        this.hasGetBonus = hasGetBonus;
    }
    
}
