package net.quatenex.szxy.android.entity.xyj;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable summary of one circle. The int counts default to 0 when unset.
 */
public class QuatenexCircle implements Serializable {

    private static final long serialVersionUID = 3817587720423862943L;

    private String circleId;

    private String circleName;

    private String imageUrl;

    private int userCount;

    private int todayReplySendCount;

    private List<String> headImageUrls;

    private String newReplyTitle;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getTodayReplySendCount() {
        return todayReplySendCount;
    }

    public List<String> getHeadImageUrls() {
        return headImageUrls;
    }

    public String getNewReplyTitle() {
        return newReplyTitle;
    }
}
