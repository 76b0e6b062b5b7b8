/*
 * Wraps the question and answer in div elements with classes question and answer, in that order,
 * and skips whichever is null, so two nulls give an empty string.
 */
package com.obbelix.common.utils;

/**
 * 答案页HTML片段拼装
 */
public class HtmlUtil {

    /**
     * 题目在前、答案在后；题目为空时只有答案
     */
    public static String buildBody(String question, String answer) {
        StringBuilder sb = new StringBuilder();
        if (question != null) {
            sb.append("<div class=\"question\">").append(question).append("</div>");
        }
        if (answer != null) {
            sb.append("<div class=\"answer\">").append(answer).append("</div>");
        }
        return sb.toString();
    }
}
