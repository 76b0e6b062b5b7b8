/*
 * Plain mutable holder with no logic: until its setters run, the code is null and the existence
 * flag is false.
 */
package net.quatenex.szxy.android.entity.ty;

/**
 * 申请登录验证码的结果：验证码及该手机号是否已是用户
 */
public class VerifyUser {

	private String verifyCode;

	private boolean hasExistInEbUser;

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public boolean isHasExistInEbUser() {
		return hasExistInEbUser;
	}

	public void setHasExistInEbUser(boolean hasExistInEbUser) {
		this.hasExistInEbUser = hasExistInEbUser;
	}
}
