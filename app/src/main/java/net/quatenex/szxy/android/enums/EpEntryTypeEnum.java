/*
 * Enum of entry categories keyed by upload kind 1–6, with UNKNOW(-1) returned for unrecognized
 * kinds. getDisplayName and toString give each category's Chinese title.
 */
package net.quatenex.szxy.android.enums;

public enum EpEntryTypeEnum {

    ENTRY_HBXDR(1),
    ENTRY_QSSGD(2),
    ENTRY_ZRGCY(3),
    ENTRY_TCFMJ(4),
    ENTRY_CYSPX(5),
    ENTRY_ZWXNS(6),
    UNKNOW(-1);

    private int uploadKind;

    private EpEntryTypeEnum(int uploadKind) {
        this.uploadKind = uploadKind;
    }

    /**
     * Any kind outside 1–6, including 0 and -1, maps to UNKNOW, so the result is never null.
     */
    public static EpEntryTypeEnum fromUploadKind(int uploadKind) {
        switch (uploadKind) {
            case 1:
                return ENTRY_HBXDR;
            case 2:
                return ENTRY_QSSGD;
            case 3:
                return ENTRY_ZRGCY;
            case 4:
                return ENTRY_TCFMJ;
            case 5:
                return ENTRY_CYSPX;
            case 6:
                return ENTRY_ZWXNS;
        }
        return UNKNOW;
    }

    /**
     * Defaults to "未知", and only UNKNOW keeps that default, since every other constant has a case.
     */
    public String getDisplayName() {
        String displayName = "未知";
        switch (this) {
            case ENTRY_HBXDR:
                displayName = "“风信子“环保小达人";
                break;
            case ENTRY_QSSGD:
                displayName = "“鸢尾花”奇思手工帝";
                break;
            case ENTRY_ZRGCY:
                displayName = "“紫阳花”自然观察员";
                break;
            case ENTRY_TCFMJ:
                displayName = "“萱草花”天才发明家";
                break;
            case ENTRY_CYSPX:
                displayName = "“三色堇”创意视频秀";
                break;
            case ENTRY_ZWXNS:
                displayName = "“文心兰”作文小能手";
                break;
        }
        return displayName;
    }

    @Override
    public String toString() {
        return this.getDisplayName();
    }

    /**
     * UNKNOW reports -1, which fromUploadKind maps back to UNKNOW, so
     * fromUploadKind(getUploadKind()) returns the same constant for every member.
     */
    public int getUploadKind() {
        return uploadKind;
    }
}
