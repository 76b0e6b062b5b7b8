/*
 * Adds two string ids, operId and cid, and a long callId to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class VoiceChannelRespModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    String operId;

    String cid;

    long callId;


    public String getOperId() {
        return operId;
    }

    public String getCid() {
        return cid;
    }

    public long getCallId() {
        return callId;
    }
}
