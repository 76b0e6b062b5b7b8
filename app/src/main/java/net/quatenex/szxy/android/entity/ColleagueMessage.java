/*
 * Holds the state of a colleague-mailbox message being composed: per-group "all selected" flags,
 * the users chosen in each group, a combined recipient list, an SMS signature, a save-as-template
 * flag and the content. It only has getters and setters, so nothing here keeps the per-group maps
 * and the combined list in step; code that changes one must update the others itself.
 */
package net.quatenex.szxy.android.entity;

import java.util.List;
import java.util.Map;
import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * 同事信箱选择收件人
 */
public class ColleagueMessage {
    // 处理gridview的数据选择状态
    private Map<String, Boolean> groupId2IsAllSelectedMap;// 是全选吗？
    /**
     * Keyed by the same group id strings as the flag map above, each value being the users chosen
     * in that group.
     */
    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap;// 群组所选收件人
    /**
     * Stored separately from the per-group map, not derived from it.
     */
    private List<EtohUser> allSelectedReceiverList;// 所有选中的收件人
    /**
     * The only field with an initializer; the collections and content stay null until set.
     */
    private String smsSign = "";// 短信签名
    private boolean isSaveTemplate;// 是否保存模版
    private String content;// 保存内容

    public Map<String, Boolean> getGroupId2IsAllSelectedMap() {
        return groupId2IsAllSelectedMap;
    }

    public void setGroupId2IsAllSelectedMap(Map<String, Boolean> groupId2IsAllSelectedMap) {
        this.groupId2IsAllSelectedMap = groupId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getGroupId2SelectedReceiverListMap() {
        return groupId2SelectedReceiverListMap;
    }

    /**
     * Stores the caller's map itself, so later changes made through either reference are seen by
     * both.
     */
    public void setGroupId2SelectedReceiverListMap(Map<String, List<EtohUser>> groupId2SelectedReceiverListMap) {
        this.groupId2SelectedReceiverListMap = groupId2SelectedReceiverListMap;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set.
     */
    public List<EtohUser> getAllSelectedReceiverList() {
        return allSelectedReceiverList;
    }

    public void setAllSelectedReceiverList(List<EtohUser> allSelectedReceiverList) {
        this.allSelectedReceiverList = allSelectedReceiverList;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSaveTemplate() {
        return isSaveTemplate;
    }

    public void setSaveTemplate(boolean isSaveTemplate) {
        this.isSaveTemplate = isSaveTemplate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
