/*
 * Plain value holder of integer counters and flags with no accessors or behavior.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

public class ScoreAndSecBean extends BBObject {

    private static final long serialVersionUID = -3752132125900113210L;

    private int scoreNum;

    private int secNum;

    private int pCardStatus;

    private int pCardDays;

    private int freeDays;

    private int isOverflow;

    private int ticketNum;
}
