/*
 * Maps family-member roles to stored integer codes (PARENT 1, MEMBER 2, STUDENT 0) and to Chinese
 * display labels. valueOf(int) turns a stored code back into a constant, and toString returns the
 * label from getDescription.
 */
package net.quatenex.weixinserver.entity;

public enum FamilyMemberState {
	PARENT(1), MEMBER(2), STUDENT(0);

	private int value;
	private FamilyMemberState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
    
    /**
     * This overloads the built-in valueOf(String). Any code other than 0, 1 or 2 falls back to
     * PARENT instead of failing, so valueOf(7) returns PARENT.
     */
    public static FamilyMemberState valueOf(int value) {
    	FamilyMemberState fms = PARENT;
    	switch (value) {
    	case 1:
    		fms = PARENT;
    		break;
    	case 2:
    		fms = MEMBER;
    		break;
    	case 0:
    		fms = STUDENT;
    		break;
    	default:
    		fms = PARENT;
    		break;
    	}
    	return fms;
    }
    

    public String getDescription() {
    	String desc = "家长";
    	switch(this) {
    	case PARENT:
    		desc = "家长";
    		break;
    	case MEMBER:
    		desc = "成员";
    		break;
    	case STUDENT:
    		desc = "学生";
    		break;
    	default:
    		desc = "家长";
    		break;
    	}
    	
    	return desc;
    }
    
    @Override
	public String toString() {
		return this.getDescription();
	}
}
