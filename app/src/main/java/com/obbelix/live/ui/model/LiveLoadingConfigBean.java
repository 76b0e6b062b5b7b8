/*
 * Loading-screen settings: one image config, which has no fields, and a list of text strings.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

import java.util.List;

public class LiveLoadingConfigBean extends BBObject {

    private LoadingImageConfig img;

    private List<String> text;

    public static class LoadingImageConfig {

    }
}
