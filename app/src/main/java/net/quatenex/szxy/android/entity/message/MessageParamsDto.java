/*
 * Serializable holder for a LoginedUser together with the core fields of one message: id, type,
 * send time, names, content, picture, unread count, and voice link and length. Its
 * serialVersionUID has the same value as MessageDto's, which is allowed per class.
 */
package net.quatenex.szxy.android.entity.message;

import java.io.Serializable;

import net.quatenex.szxy.android.entity.user.LoginedUser;

public class MessageParamsDto implements Serializable {

	private static final long serialVersionUID = -4023502082089908271L;

	private LoginedUser loginedUser;
    private String messageId; // 消息ID
    private int msgType; // 消息类型
    private String sendTime; // 发送时间
    private String senderName; // 发送姓名

    private String realContent;
    private String picUrl;

    private String receiverName; // 接收人姓名
    private int unReadMsgCount; // 未读消息条数

    private String voiceUrl; // 语音地址
    private int voiceLength; // 语音长度
}
