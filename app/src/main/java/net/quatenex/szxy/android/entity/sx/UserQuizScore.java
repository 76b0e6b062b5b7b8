/*
 * One ranking row holding a user's name, class name and total score.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 答题积分排名
 */
public class UserQuizScore implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Defaults to 0, so a row whose score was never set reads as zero.
     */
    private int totalScore;
    private String className;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
