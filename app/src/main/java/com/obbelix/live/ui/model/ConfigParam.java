/*
 * Maps string keys to lists of config entries. Each entry carries content, an id and a public
 * checked flag.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ConfigParam extends BBObject {
    private static final long serialVersionUID = 8521736339884431102L;

    private HashMap<String, List<ConfigContent>> kvList;

    public static class ConfigContent implements Serializable {
        private static final long serialVersionUID = -772314546261120810L;
        private String content;
        /**
         * Public and mutable, unlike the other fields, so callers can toggle it directly.
         */
        public boolean haschecked;
        private String id;

        public String getContent() {
            return content;
        }

        @Override
        public String toString() {
            // String conversion of an entry yields just its content text.
            return getContent();
        }
    }
}
