/*
 * Holds deployment-wide settings as a serializable bean: names, logo paths, card naming, feature
 * flags and an e-school version string. The id decides the edition, since each edition check
 * compares it with one fixed literal ending in "etoh". Grouping methods such as isExtEdition,
 * isJxqEdition and isShanxiTelcomMode OR several checks together, and getRegionId picks a
 * six-digit code from the same checks. Card length and the card-type test depend on cardName
 * instead of id, and the version tests look only at the prefix of eschoolVersion.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 系统基本信息实体类
 */
public class SystemInfo implements Serializable {
	
	private static final long serialVersionUID = 3196493263577173520L;
	
	private String id;
	private String name;
	private String fullName;
	private String logoPic;//首页logo图标
	private String logoFlash;//首页logo动画
	private String supportLogoPic;
	private String description;
	private String cardName;
	private boolean cardSystemUnique;
	private boolean isAdcServiceEnable;
	private boolean isAdcParentImportEnable;
	private boolean isSubDatabaseUsed;
	private boolean isMessageSignatureVisible;
	private boolean contextMenuForbid;
	private boolean isPayPhoneUsed;//是否使用付款手机号
	private boolean isHomeWorkEndDateVisible;//是否允许作业添加截止时间
	private String eschoolVersion;//电子校园版本 1.0,2.0
	
	private boolean isSmsContentUnvisible;
	private boolean isStudentNameModifyLimit;//学生姓名、身份证等基本信息是否禁止修改
	private boolean isPhoneVerifyCodeUsed;
	
	private boolean isTeacherAddLimit;
	
	/**
	 * 是否虚拟中心
	 */
	private boolean virtualCenter;
	
	private boolean isOpenPlatFromEnable;
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	/**
	 * Drops the last four characters, the length of the "etoh" suffix that every edition literal
	 * here ends with, so "xjetoh" gives "xj". The suffix itself is not checked: an id shorter than
	 * four characters throws StringIndexOutOfBoundsException, and a null id throws
	 * NullPointerException.
	 */
	public String getShortId(){
		return id.substring(0, id.length() - "etoh".length());
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getFullName(){
		return fullName;
	}
	
	public void setFullName(String fullName){
		this.fullName = fullName;
	}
	
	public String getLogoPic() {
        return logoPic;
    }

    public void setLogoPic(String logoPic) {
        this.logoPic = logoPic;
    }

    public String getLogoFlash() {
        return logoFlash;
    }

    public void setLogoFlash(String logoFlash) {
        this.logoFlash = logoFlash;
    }

    public String getSupportLogoPic() {
        return supportLogoPic;
    }

    public void setSupportLogoPic(String supportLogoPic) {
        this.supportLogoPic = supportLogoPic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public boolean isCardSystemUnique() {
		return cardSystemUnique;
	}

	public void setCardSystemUnique(boolean cardSystemUnique) {
		this.cardSystemUnique = cardSystemUnique;
	}
	
	/**
	 * Gives 18 only when cardName is exactly "平安卡", and 20 for any other name, including null.
	 */
	public int getCardLength(){
		return isUsingFujianCard() ? 18 : 20;
	}
	
	public boolean isUsingFujianCard(){
		// Literal-first equals, so a null cardName gives false instead of throwing.
		return "平安卡".equals(this.cardName);
	}

	/**
	 * Like every edition check below, compares the whole id exactly with the literal first: a null
	 * id gives false, and ids that differ only in letter case do not match.
	 */
	public boolean isAspEdition(){
		return "aspetoh".equals(this.id);
	}
	
	public boolean isEtcEdition(){
		return "etcetoh".equals(this.id);
	}
	
	/**
	 * 是否新疆版本
	 */
	public boolean isXinjiangEdition(){
		return "xjetoh".equals(this.id);
	}
	
	public boolean isSxCmEdition(){
		return "sxcmetoh".equals(this.id);
	}
	
	public boolean isZjkEdition(){
		return "zjketoh".equals(this.id);
	}
	
	public boolean isFujianEdition(){
		return "fjetoh".equals(this.id);
	}
	
	public boolean isSichuanEdition(){
		return "scetoh".equals(this.id);
	}
	
	public boolean isChongqingEdition(){
		return "cqetoh".equals(this.id);
	}
	
	public boolean isNingxiaEdition(){
		return "nxetoh".equals(this.id);
	}
	
	public boolean isSxTelecomEdition(){
		return "sxtcetoh".equals(this.id);
	}
	
	public boolean isSnPlatformEdition(){
		return "snpfetoh".equals(this.id);
	}
	
	public boolean isHunanTelecomEdition(){
		return "hntcetoh".equals(this.id);
	}
	
	public boolean isHaerbinEdition(){
		return "hrbetoh".equals(this.id);
	}
	
	
	public boolean isFoshanChanChengEdition(){
		return "fsccetoh".equals(this.id);
	}
	
	public boolean isEdu88Edition(){
		return "eduetoh".equals(this.id);
	}
	
	/**
	 * Not included in isExtEdition or getRegionId, so this id gets false there and the default
	 * "000000".
	 */
	public boolean isGdQyEdition() {
		return "gdyqetoh".equals(this.id);
	}
	
	/**
	 * True for any of the three 139 ids. isExtEdition takes in all three through this call, while
	 * getRegionId lists only the zj and yn ids, so the demo id falls through to "000000".
	 */
	public boolean is139Edition() {
		return is139zjEdition() || is139ynEdition() || is139demoEdition();
	}
	
	
	public boolean is139zjEdition() {
		return "139zjetoh".equals(this.id);
	}
	
	public boolean is139ynEdition() {
		return "139ynetoh".equals(this.id);
	}
	
	public boolean is139demoEdition() {
		return "139demoetoh".equals(this.id);
	}

	public boolean isHubeiEdition() {
		return "hbetoh".equals(this.id);
	}

	/**
	 * ORs fourteen checks; the sxcm, fj, sc and gdyq ids are left out and return false here, even
	 * though getRegionId maps the first three.
	 */
	public boolean isExtEdition(){
		return isAspEdition()
			|| isEtcEdition() 
			|| isXinjiangEdition()
			|| isZjkEdition()
    		|| isSxTelecomEdition()
    		|| isNingxiaEdition()
    		|| isHunanTelecomEdition()
    		|| isHaerbinEdition()
    		|| isFoshanChanChengEdition()
    		|| isChongqingEdition()
    		|| isEdu88Edition()
    		|| is139Edition()
    		|| isHubeiEdition()
    		|| isSnPlatformEdition();
	}
	
	/**
	 * 是否接入区的版本
	 */
	public boolean isJxqEdition(){
		// Shares the etc and zjk ids with isExtEdition but adds the sc id, which isExtEdition does
		// not include.
		return isEtcEdition() || isZjkEdition() || isSichuanEdition();
	}
	
	/**
	 * 接入区多省版本
	 */
	public boolean isJxqMultiProvinceEdition() {
		// Only the sc id qualifies, so every multi-province edition is also a Jxq edition.
		return isSichuanEdition();
	}
	
	/**
	 * 是否虚拟中心
	 */
	public boolean isVirtualCenter() {
		return virtualCenter;
	}

	public void setVirtualCenter(boolean virtualCenter) {
		this.virtualCenter = virtualCenter;
	}
	
	public String getEschoolVersion() {
		return eschoolVersion;
	}
	
	/**
	 * Prefix tests on the raw text: "2.0" and "2.5" both satisfy isEschoolV2, and a null version
	 * makes all four checks false.
	 */
	public boolean isEschoolV1() {
		return eschoolVersion != null && eschoolVersion.startsWith("1.");
	}
	
	public boolean isEschoolV2() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.");
	}
	
	/**
	 * Three-character prefix: "2.0" and "2.05" pass while "2.1" fails, though "2.1" still passes
	 * isEschoolV2; isEschoolV25 applies the same rule to "2.5".
	 */
	public boolean isEschoolV20() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.0");
	}
	
	public boolean isEschoolV25() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.5");
	}
	
	/**
	 * 是否电信模式的版本
	 */
	public boolean isShanxiTelcomMode() {
		// True for the sxtc, nx, hntc, hb and snpf ids; all five are also covered by isExtEdition.
		return isSxTelecomEdition() || isNingxiaEdition() || isHunanTelecomEdition() || isHubeiEdition() || isSnPlatformEdition();
	}
	
	public void setEschoolVersion(String eschoolVersion) {
		this.eschoolVersion = eschoolVersion;
	}

	public boolean isAdcServiceEnable() {
		return isAdcServiceEnable;
	}

	public void setAdcServiceEnable(boolean isAdcServiceEnable) {
		this.isAdcServiceEnable = isAdcServiceEnable;
	}

	public boolean isHomeWorkEndDateVisible() {
		return isHomeWorkEndDateVisible;
	}

	public void setHomeWorkEndDateVisible(boolean isHomeWorkEndDateVisible) {
		this.isHomeWorkEndDateVisible = isHomeWorkEndDateVisible;
	}

	public boolean isAdcParentImportEnable() {
		return isAdcParentImportEnable;
	}
	
	public void setAdcPrarentImportEnable(boolean isAdcParentImportEnable) {
		this.isAdcParentImportEnable = isAdcParentImportEnable;
	}

	public boolean isSubDatabaseUsed() {
		return isSubDatabaseUsed;
	}

	public void setSubDatabaseUsed(boolean isSubDatabaseUsed) {
		this.isSubDatabaseUsed = isSubDatabaseUsed;
	}

	public boolean isPayPhoneUsed() {
		return isPayPhoneUsed;
	}
	
	public void setPayPhoneUsed(boolean isPayPhoneUsed) {
		this.isPayPhoneUsed = isPayPhoneUsed;
	}
	
	public boolean isSmsContentUnvisible() {
		return isSmsContentUnvisible;
	}
	
	public void setSmsContentUnvisible(boolean isSmsContentUnvisible) {
		this.isSmsContentUnvisible = isSmsContentUnvisible;
	}

	public boolean isStudentNameModifyLimit() {
		return isStudentNameModifyLimit;
	}
	
	public void setStudentNameModifyLimit(boolean isStudentNameModifyLimit) {
		this.isStudentNameModifyLimit = isStudentNameModifyLimit;
	}

	public boolean isMessageSignatureVisible() {
		return isMessageSignatureVisible;
	}

	public void setMessageSignatureVisible(boolean isMessageSignatureVisible) {
		this.isMessageSignatureVisible = isMessageSignatureVisible;
	}

	public boolean isContextMenuForbid() {
		return contextMenuForbid;
	}

	public void setContextMenuForbid(boolean contextMenuForbid) {
		this.contextMenuForbid = contextMenuForbid;
	}

	public boolean isPhoneVerifyCodeUsed() {
		return isPhoneVerifyCodeUsed;
	}

	public void setPhoneVerifyCodeUsed(boolean isPhoneVerifyCodeUsed) {
		this.isPhoneVerifyCodeUsed = isPhoneVerifyCodeUsed;
	}

	public boolean isTeacherAddLimit() {
		return isTeacherAddLimit;
	}

	public void setTeacherAddLimit(boolean isTeacherAddLimit) {
		this.isTeacherAddLimit = isTeacherAddLimit;
	}

	/**
	 * Each test is exact equality on a distinct literal, so at most one matches and reordering the
	 * chain does not change the result. asp, edu and 139zj share "330000", sxtc and snpf share
	 * "610000", and any other id, null included, gets "000000".
	 */
	public String getRegionId(){
		return isAspEdition() ? "330000" :
			 isEtcEdition() ? "370000" :
			 isXinjiangEdition() ? "650000" :
			 isSxCmEdition() ? "140000" :
			 isZjkEdition() ? "130000" :
			 isFujianEdition() ? "350000" :
			 isSichuanEdition() ? "510000" :
			 isChongqingEdition() ? "500000" :
			 isNingxiaEdition() ? "640000" :
			 isSxTelecomEdition() ? "610000" :
			 isHunanTelecomEdition() ? "430000" :
			 isHaerbinEdition() ? "230000" :
		     isFoshanChanChengEdition()?"440000":
		     isEdu88Edition()? "330000":
		     is139zjEdition() ? "330000":
		     is139ynEdition() ? "530000":
		     isHubeiEdition() ? "420000":
		     isSnPlatformEdition() ? "610000" : "000000";
	}

	public boolean isOpenPlatFromEnable() {
		return isOpenPlatFromEnable;
	}

	public void setOpenPlatFromEnable(boolean isOpenPlatFromEnable) {
		this.isOpenPlatFromEnable = isOpenPlatFromEnable;
	}
}
