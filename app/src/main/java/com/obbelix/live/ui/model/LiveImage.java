/*
 * Describes one question item, either an image or text, fixed by the constructor used. The image
 * constructor sets type 11 and stores fid and path; the text constructor sets type 10 and stores
 * aid, question and domain. A single status field carries both upload codes 0–3 and download codes
 * 4–6, and FeedTitleFragment reads type and status to choose what to show.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.UploadImageTask;

import java.io.Serializable;

public class LiveImage implements Serializable {

    private static final long serialVersionUID = -4605194167668206782L;
    public final static int QUESTION_TYPE_IMG = 11;
    public final static int QUESTION_TYPE_TEXT = 10;

    private int type;
    private String imgPath;
    /**
     * Upload and download states share this one field, so which constants apply depends on the
     * item's type.
     */
    private int status;//0成功，1失败，2上传中, 3上传异常,4下载中，5下载失败，6下载成功
    /**
     * Upload task tied to this item, stored and returned without being read here.
     */
    private UploadImageTask uploadTask;
    private String fid;

    public final static int UPLOAD_SUCCESS = 0;
    public final static int UPLOAD_FAILE = 1;
    public final static int UPLOAD_ING = 2;
    public final static int UPLOAD_EXCEPTION = 3;
    public final static int DOWNLOAD_ING = 4;
    public final static int DOWNLOAD_FAILE = 5;
    public final static int DOWNLOAD_SUCCESS = 6;

    private String aid;
    private String question;

    private String domain;

    /**
     * Leaves type at 0, which matches neither question type, so FeedTitleFragment's refreshView
     * draws nothing for such an item until fields are filled elsewhere.
     */
    public LiveImage() {
    }

    //图片
    public LiveImage(String fid, String imgPath, int status) {
        // Image form: aid, question and domain stay null.
        this.type = QUESTION_TYPE_IMG;

        this.fid = fid;
        this.imgPath = imgPath;
        this.status = status;
    }

    //文字
    public LiveImage(String aid, String question, String domain, int status) {
        // Text form: fid and imgPath stay null.
        this.type = QUESTION_TYPE_TEXT;

        this.aid = aid;
        this.question = question;
        this.domain = domain;
        this.status = status;
    }

    public UploadImageTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadImageTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public String getFid() {
        return fid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; a value outside 0–6 matches no branch in FeedTitleFragment's status
     * helpers, so the views stay unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAid() {
        return aid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getType() {
        return type;
    }
}
