/*
 * Maps the integer type codes 1, 2 and 3 to the image, video and text constants and back, and
 * exposes each code as an int or as a string.
 */
package net.quatenex.szxy.android.enums;

public enum ClassPhotoEnum {
    IAMGE(1), 
    VIDEO(2), 
    TEXT(3),
    UNKOWN(0);

    private int value;

    private ClassPhotoEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getStringValue() {
        return String.valueOf(value);
    }
    
    public static ClassPhotoEnum valueOf(int type){
        ClassPhotoEnum cpe;
        switch(type){
        case 1:
            cpe=IAMGE;
            break;
        case 2:
            cpe=VIDEO;
            break;
        case 3:
            cpe=TEXT;
            break;
        // Any other code, including negatives, resolves to UNKOWN (0), so this lookup never
        // returns null.
        default:
            cpe=UNKOWN;
            break;
        }
        return cpe;
    }

}
