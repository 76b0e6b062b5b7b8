/*
 * Serializable push record holding only a push id; the four named type codes are constants, with
 * no type field here.
 */
package com.obbelix.live.ui.model;

import java.io.Serializable;

public class PushBean implements Serializable {

    private static final long serialVersionUID = 307386817533890889L;
    public static final int TYPE_MESSAGE = 1;

    public static final int TYPE_NOTIFY = 3;

    //獨立站內信
    public static final int TYPE_INNER_MESSAGE = 4;

    //獨立紅點
    public static final int TYPE_RED_POINT_MESSAGE = 5;

    private int pushId;
}
