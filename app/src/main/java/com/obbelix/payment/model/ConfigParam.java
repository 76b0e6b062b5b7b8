/*
 * Carries configuration as a map from a string key to a list of ConfigContent entries. Each entry
 * pairs an id with content text and a public checked flag that callers can toggle.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 配置参数
 */
public class ConfigParam extends BBObject {
    
    private static final long serialVersionUID = 8521736339884431102L;
    
    /**
     * This field has no initializer, so it is null until something assigns it.
     */
    private HashMap<String, List<ConfigContent>> kvList;
    
    public static class ConfigContent implements Serializable {
        private static final long serialVersionUID = -772314546261120810L;
        
        private String content;
        private String id;
        
        public String getContent() {
            return content;
        }
        
        // 辅助字段，用于标记当前项是否被点击
        public boolean haschecked;
        
        /**
         * Returns the content, so a list that renders items through toString shows the content
         * text.
         */
        @Override
        public String toString() {
            return getContent();
        }
    }
}
