/*
 * Encodes and decodes a message delivered to a client. The body holds the sender id, an int
 * toType, the group id, and a 32-byte member hash only for GROUP targets. It continues with an int
 * message type, an int length and the content, and then a two-byte length and file format only for
 * non-TEXT types. It ends with the send time as epoch milliseconds, the message id and the
 * recipient id. getBytes writes this from the fields, using contentLength and fileFormatLength to
 * size its buffer, and valueOf reads it back into this instance in the same order.
 */
package net.quatenex.weixinserver.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class ToClientMsgMessage extends AbstractMessage {

    private String fromAccountId;//32
    private int toType;//4
    private String groupId;//32
    private String groupMemberHash;//32
    private int msgType;//4
    private int contentLength;//4
    private byte[] content;//dynamic
    private short fileFormatLength;//2
    private String fileFormat;
    private Date sendTime;//8
    private String msgId;//32
    private String toAccountId;

    /**
     * The recipient comes first here but is written last. contentLength is 0 for null content, and
     * a null or empty fileFormat becomes an empty string, so getBytes can size its buffer and the
     * format length is never taken from null.
     */
    public ToClientMsgMessage(String toAccountId, String fromAccountId, int toType, String groupId, String groupMemberHash,int msgType,
            byte[] content, String fileFormat, Date sendTime, String msgId) {
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.groupId = groupId;
        this.groupMemberHash = groupMemberHash;
        this.msgType = msgType;
        if(content==null){
            contentLength = 0;
        }else{
            contentLength = content.length;
        }
        this.content = content;
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short)this.fileFormat.length();
        this.sendTime = sendTime;
        this.msgId = msgId;
        this.toAccountId = toAccountId;
    }

    public ToClientMsgMessage() {

    }

    @Override
    public int getCommand() {
        return 4608;
    }

    @Override
    public byte[] getBytes() {
        // 148 covers the three 32-byte ids that are always written, the member hash, the three
        // ints and the 8-byte time, and the extra 32 is the recipient id. For 10 content bytes and
        // format "jpg" the size is 148 + 10 + 32 + 5 = 195. Shorter layouts leave spare room that
        // flip trims.
        ByteBuffer buf = ByteBuffer.allocate(148 + contentLength + 32+ (2+fileFormatLength) );
        buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
        buf.putInt(toType);
        // The group id is written for every toType; only the member hash depends on GROUP.
        buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupId, "iso8859-1"));
        if (toType == ToType.GROUP.getValue()) {
            buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupMemberHash, "iso8859-1"));
        }
        buf.putInt(msgType);
        buf.putInt(contentLength);
        if(contentLength>0){
            buf.put(content);
        }
        if(msgType!=MsgType.TEXT.getValue()){//文本类消息无扩展名
            // The length is the char count, which equals the byte count under single-byte
            // ISO-8859-1.
            buf.putShort((short)fileFormat.length());
            buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
        }
        buf.putLong(sendTime.getTime());
        buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(msgId, "iso8859-1"));
        buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toAccountId, "iso8859-1"));
        buf.flip();
        byte[] b = new byte[buf.remaining()];
        buf.get(b);
        return b;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        fromAccountId = getString(buf, 32);
        toType = buf.getInt();
        groupId = getString(buf, 32);
        // On a reused instance, a non-GROUP body leaves the previous member hash in place.
        if(toType==ToType.GROUP.getValue()){
            groupMemberHash = getString(buf, 32);
        }
        msgType = buf.getInt();
        contentLength = buf.getInt();
        // With a zero or negative length no content is read, and the field keeps its previous
        // value.
        if(contentLength>0){
            // Checked before allocating, so a declared length larger than the remaining body fails
            // without creating the array.
            if(contentLength>buf.remaining()){
                throw new BufferUnderflowException();
            }
            byte[] b = new byte[contentLength];
            buf.get(b);
            content = b;
        }
        if(msgType!=MsgType.TEXT.getValue()){//文本类消息无扩展名
            fileFormatLength = buf.getShort();
            fileFormat = getString(buf, fileFormatLength);
        }
        long time = buf.getLong();
        this.sendTime = new Date(time);
        msgId = getString(buf, 32);
        toAccountId = getString(buf, 32);
        return this;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public void setGroupMemberHash(String groupMemberHash) {
        this.groupMemberHash = groupMemberHash;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * getBytes sizes its buffer and writes the length field from contentLength, not from this
     * array, so set both together.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public short getFileFormatLength() {
        return fileFormatLength;
    }

    public void setFileFormatLength(short fileFormatLength) {
        this.fileFormatLength = fileFormatLength;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * The buffer size uses fileFormatLength while the written length uses this string, so keep the
     * two matching.
     */
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

}
