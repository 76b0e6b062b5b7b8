package net.quatenex.szxy.android.entity.classCircle;

import java.io.Serializable;
import java.util.List;

/**
 * Has ClassShare's post fields without the reply, logged-in user and comment draft fields. Both
 * lists are serialized along with it.
 */
public class ShareContentDto implements Serializable{

	/**
	 * Fixed at 1L, so changing fields without changing this can break reading older serialized
	 * copies.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 主要内容*/
	private String id;					//班级圈唯一标识
	
	private String classId;				//班级iD
	
	private String userId;				//发表人的ID
	
	private String realName;			//发表人姓名
	
	private List<ClassComment> commentList;	//评论列表（对于同一个主题）
	
	private List<ClassSharePraise> praiseList;//赞列表（对于同一个主题）
	
	private Long creationTime;			//创建类容的时间
	
	private String words;				//发表文字
	
	private String pics;                //带缩略图名称
	
	private String picsTip;             //原图名称	
	
	private String sounds;				//发表音频
	
	private String topId;				//对主题的评论主题ID
	
	private int shareType;				//分享类型
	
	private String islocal;
	
	private String headIconUrl;  //头像url
	
	private int timeLength;  //语音时长

	public String getWords() {
		return words;
	}

	public String getPics() {
		return pics;
	}

	public String getSounds() {
		return sounds;
	}
}
