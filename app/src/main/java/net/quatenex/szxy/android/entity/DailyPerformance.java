/*
 * Holds the state of a daily-performance message being composed: the chosen recipients, SMS
 * signature, content and save-as-template flag, plus per-class selection state recording whether
 * each class is fully selected and which parents in it are chosen. Only getters and setters are
 * present, so the flat receiver list and the per-class maps are independent fields, and nothing
 * here derives one from another.
 */
package net.quatenex.szxy.android.entity;

import java.util.List;
import java.util.Map;
import net.quatenex.szxy.android.entity.user.EtohUser;

public class DailyPerformance {
    /**
     * Set directly by callers; it is not rebuilt from the per-class parent map below.
     */
    private List<EtohUser> selectedReceiverList;// 选中的需要发送的对象
    /**
     * Starts non-null, unlike content and the collections, which are null until set.
     */
    private String smsSign = "";// 短信签名
    private String content;// 保存内容
    private boolean isSaveTemplate;// 是否保存模版

    public List<EtohUser> getSelectedReceiverList() {
        return selectedReceiverList;
    }

    /**
     * Keeps the passed list itself rather than a copy.
     */
    public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
        this.selectedReceiverList = selectedReceiverList;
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

    // 处理gridview的数据选择状态
    private Map<String, Boolean> classId2IsAllSelectedMap;// 是全选吗？
    /**
     * Uses the same class id keys as the flag map above, mapping each class to the parents chosen
     * in it.
     */
    private Map<String, List<EtohUser>> classId2SelectedParentMap;// 班级所选家长

    public Map<String, Boolean> getClassId2IsAllSelectedMap() {
        return classId2IsAllSelectedMap;
    }

    public void setClassId2IsAllSelectedMap(Map<String, Boolean> classId2IsAllSelectedMap) {
        this.classId2IsAllSelectedMap = classId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getClassId2SelectedParentMap() {
        return classId2SelectedParentMap;
    }

    /**
     * Stores the caller's map itself, so changes made through either reference are seen by both.
     */
    public void setClassId2SelectedParentMap(Map<String, List<EtohUser>> classId2SelectedParentMap) {
        this.classId2SelectedParentMap = classId2SelectedParentMap;
    }
}
