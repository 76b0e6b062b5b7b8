/*
 * Value-added services numbered 11 to 14, the same numbers and labels that SmsType uses for these
 * services; each constant's string form is its Chinese label.
 */
package net.quatenex.szxy.android.enums;

public enum ServiceTypeEnum {

    /**
     * 语文报 11
     */
    YW_PAPER(11),

    /**
     * 家长宝典 12
     */
    PARENT_TEACHER(12),

    /**
     * 同步课堂 13
     */
    SYC_CLASS(13),
    
    /**
     * 和你做作业 14
     */
    DO_WORK(14);

    private ServiceTypeEnum(int value) {
        this.value = value;
    }
    
    private int value;

    /**
     * Every declared constant has its own case, so the result is never null for these four
     * services.
     */
    public String getLabel() {
        String label = null;
        switch (this) {
        case YW_PAPER:
            label = "语文报";
            break;
        case PARENT_TEACHER:
            label = "家长宝典";
            break;
        case SYC_CLASS:
            label = "同步课堂";
            break;
        case DO_WORK:
            label = "和你做作业";
            break;
        default:
            label = null;
        }
        return label;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
