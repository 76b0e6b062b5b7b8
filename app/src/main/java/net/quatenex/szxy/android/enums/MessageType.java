/*
 * Maps integer message codes to message kinds and renders each kind as a Chinese label through
 * toString. valueOf and toString switch on the codes separately, so a new code needs a case in
 * each.
 */
package net.quatenex.szxy.android.enums;

public enum MessageType {
	MESSAGE(1), NOTICE(2), HOMEWORK(3), COMMENT(4), EXAM(5),TEACHERMESSAGE(11),TOPARENTMESSAGE(12),TOTEACHERMESSAGE(13),ALL(-1);

	private int value;

	MessageType(int type) {
		this.value=type;
	}

	public int getValue() {
	  return this.value;
	}

	/**
	 * Any unmatched code, for example 7, resolves to ALL instead of null.
	 */
	public static MessageType valueOf(int messageType) {
		MessageType type;
		switch (messageType) {
		case 1:
			type = MESSAGE;
			break;
		case 2:
			type = NOTICE;
			break;
		case 3:
			type = HOMEWORK;
			break;
		case 4:
			type = COMMENT;
			break;
		case 5:
			type = EXAM;
			break;
		case 11:
			type = TEACHERMESSAGE;
			break;
		case 12:
            type = TOPARENTMESSAGE;
            break;
		case 13:
			type =TOTEACHERMESSAGE;
			break;	
		default:
			type = ALL;
			break;
		}
		return type;
	}
	
	public String toString(){
        String str;
        switch (value) {
        case 1:
            str = "留言";
            break;
        case 2:
            str = "通知";
            break;
        case 3:
            str = "家庭作业";
            break;
        case 4:
            str = "评语";
            break;
        case 5:
            str = "成绩";
            break;
        case 11:
            str = "同事留言";
            break;
        // Codes 12, 13 and -1 have no case here, so each of them prints 全部.
        default:
            str = "全部";
            break;
        }
        return str;
	}
}
