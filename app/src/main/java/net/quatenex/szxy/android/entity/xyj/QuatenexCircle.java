/*
 * Mutable bean with a getter and setter per field and no logic; a new instance has null strings
 * and a null list until the setters run.
 */
package net.quatenex.szxy.android.entity.xyj;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable summary of one circle. The int counts default to 0 when unset.
 */
public class QuatenexCircle implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized circles fail to deserialize.
     */
    private static final long serialVersionUID = 3817587720423862943L;

    private String circleId;

    private String circleName;

    private String imageUrl;

    private int userCount;

    private int todayReplySendCount;

    /**
     * The list's runtime class must also be Serializable, or serializing the circle throws
     * NotSerializableException.
     */
    private List<String> headImageUrls;

    private String newReplyTitle;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getTodayReplySendCount() {
        return todayReplySendCount;
    }

    public void setTodayReplySendCount(int todayReplySendCount) {
        this.todayReplySendCount = todayReplySendCount;
    }

    /**
     * Returns the stored reference itself, which is null until setHeadImageUrls runs.
     */
    public List<String> getHeadImageUrls() {
        return headImageUrls;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getHeadImageUrls.
     */
    public void setHeadImageUrls(List<String> headImageUrls) {
        this.headImageUrls = headImageUrls;
    }

    public String getNewReplyTitle() {
        return newReplyTitle;
    }

    public void setNewReplyTitle(String newReplyTitle) {
        this.newReplyTitle = newReplyTitle;
    }
}
