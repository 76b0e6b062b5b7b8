/*
 * Holds one friend request from one account to another: the target account, the sender, an
 * optional verification message, the creation time and a state code. The state is a plain int
 * meant to take one of the STATE_ constants 0 to 4, but nothing in the class enforces that range.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 公众号好友请求消息
 */
public class MpFriendRequest implements Serializable {

	private static final long serialVersionUID = -8886698955886669736L;

	/**
	 * 消息等待处理
	 */
	public static final int STATE_WAITING_FOR_DEAL = 0;

	/**
	 * 已发送
	 */
	public static final int STATE_ALREADY_SENT = 1;

	/**
	 * 已通知
	 */
	public static final int STATE_ALREADY_NOTIFY = 2;
	/**
	 * Codes 3 and 4 continue the sequence after STATE_ALREADY_NOTIFY.
	 */
	public static final int STATE_AGREE = 3;
	public static final int STATE_REFUSE = 4;

	private String id;

	private String toAccountId;

	private String fromAccountid;

	/**
	 * 状态
	 */
	private int state;

	private String verifyMessage;

	private Date creationTime;

	/**
	 * Leaves every reference field null and state at 0, which equals STATE_WAITING_FOR_DEAL.
	 */
	public MpFriendRequest() {
	}

	/**
	 * The fromAccountId argument is stored in fromAccountid, whose getter and setter keep that
	 * lower-case spelling.
	 */
	public MpFriendRequest(String id, String toAccountId, String fromAccountId, int state, String verifyMessage, Date creationTime) {
		super();
		this.id = id;
		this.toAccountId = toAccountId;
		this.fromAccountid = fromAccountId;
		this.state = state;
		this.verifyMessage = verifyMessage;
		this.creationTime = creationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getFromAccountid() {
		return fromAccountid;
	}

	public void setFromAccountid(String fromAccountid) {
		this.fromAccountid = fromAccountid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
