/*
 * Holds one message's id, type, title, text, sender and receiver names, picture and voice links,
 * read state and unread count as plain mutable fields with getters and setters. Times such as
 * sendTime are kept as strings rather than Date, so this class never parses or compares them as
 * dates. It implements Serializable with a fixed serialVersionUID, so serialized instances stay
 * readable only while that id and a compatible field layout are kept.
 */
package net.quatenex.szxy.android.entity.message;

import java.io.Serializable;

public class MessageDto implements Serializable {

	/**
	 * MessageParamsDto uses the same numeric value, which is allowed because the id is checked per
	 * class and not globally.
	 */
	private static final long serialVersionUID = -4023502082089908271L;
	
	private String messageId; // 消息ID
	private int msgType; // 消息类型
	/**
	 * This is the text form of the type and is kept next to msgType. Nothing here keeps the two in
	 * step, so setting one does not update the other.
	 */
	private String msgTypeStr;
	private String title; // 消息标题
	private String sendTime; // 发送时间
	private String sendSmsTime; // 发送短信时间
	private String senderName; // 发送姓名

	private String realContent; // 真实内容
	/**
	 * picUrl and picsUrl are independent strings, and this class does no splitting or joining of
	 * picture lists.
	 */
	private String picUrl;
	private String picsUrl;
	/**
	 * Stored as given, and this class never combines it with picUrl or picsUrl.
	 */
	private String imageUrlPre;
	/**
	 * Kept as text, and no ratio is computed from counts here.
	 */
	private String readRatio;
	/**
	 * outPosition, inPosition and showPageIndex are plain ints that default to 0 until set.
	 */
	private int outPosition;
	private int inPosition;
	private int showPageIndex;

	private String receiverName; // 接收人姓名
	private int unReadMsgCount; // 未读消息条数

	private String voiceUrl; // 语音地址
	private int voiceLength; // 语音长度

	/**
	 * needSms and read default to false, and their getters use the JavaBean is-prefix for
	 * booleans.
	 */
	private boolean needSms;

	private boolean read;

	/**
	 * An int code that defaults to 0, with no mapping to names in this class.
	 */
	private int homeWorkType;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgTypeStr() {
		return msgTypeStr;
	}

	public void setMsgTypeStr(String msgTypeStr) {
		this.msgTypeStr = msgTypeStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendSmsTime() {
		return sendSmsTime;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

	public boolean isNeedSms() {
		return needSms;
	}

	public void setNeedSms(boolean needSms) {
		this.needSms = needSms;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getHomeWorkType() {
		return homeWorkType;
	}

	public void setHomeWorkType(int homeWorkType) {
		this.homeWorkType = homeWorkType;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getPicUrl() {
		return picUrl;
	}
	
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getReadRatio() {
		return readRatio;
	}

	public void setReadRatio(String readRatio) {
		this.readRatio = readRatio;
	}

	public int getOutPosition() {
		return outPosition;
	}

	public void setOutPosition(int outPosition) {
		this.outPosition = outPosition;
	}

	public int getInPosition() {
		return inPosition;
	}

	public void setInPosition(int inPosition) {
		this.inPosition = inPosition;
	}

	public int getShowPageIndex() {
		return showPageIndex;
	}

	public void setShowPageIndex(int showPageIndex) {
		this.showPageIndex = showPageIndex;
	}

	public String getPicsUrl() {
		return picsUrl;
	}

	public void setPicsUrl(String picsUrl) {
		this.picsUrl = picsUrl;
	}

	public String getImageUrlPre() {
		return imageUrlPre;
	}

	public void setImageUrlPre(String imageUrlPre) {
		this.imageUrlPre = imageUrlPre;
	}
	
	
}
