/*
 * Question stem with its text and domain, both read through getters; the class carries a
 * BeanOption annotation keyed on question.
 */
package com.obbelix.live.ui.model;

import com.annotation.BeanOption;
import com.obbelix.common.model.BBObject;

@BeanOption(key = "question", enabled = true)
public class StemBean extends BBObject {

    private static final long serialVersionUID = -4721543659138710403L;

    private String question;

    private String domain;

    public String getQuestion() {
        return question;
    }

    public String getDomain() {
        return domain;
    }
}
