/*
 * One quiz question with four option texts, the correct answer, an explanation and the answer the
 * user picked. Every field is a plain get and set pair with no checks, so comparing userAnswer
 * with correct is left to the caller.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 答题题目
 */
public class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until setQuestionSequence runs.
     */
    private int questionSequence;
    private String content;
    private String itemA;
    private String itemB;
    private String itemC;
    private String itemD;
    /**
     * correct and userAnswer are both Strings, so a match test compares their text.
     */
    private String correct;
    private String description;
    /**
     * Null until setUserAnswer runs.
     */
    private String userAnswer;

    public int getQuestionSequence() {
        return questionSequence;
    }

    public void setQuestionSequence(int questionSequence) {
        this.questionSequence = questionSequence;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getItemA() {
        return itemA;
    }

    public void setItemA(String itemA) {
        this.itemA = itemA;
    }

    public String getItemB() {
        return itemB;
    }

    public void setItemB(String itemB) {
        this.itemB = itemB;
    }

    public String getItemC() {
        return itemC;
    }

    public void setItemC(String itemC) {
        this.itemC = itemC;
    }

    public String getItemD() {
        return itemD;
    }

    public void setItemD(String itemD) {
        this.itemD = itemD;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * Can be called repeatedly, and each call overwrites the previous answer.
     */
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
