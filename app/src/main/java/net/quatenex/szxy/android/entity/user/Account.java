/*
 * Holds one app-center account's profile as a serializable bean: callers fill it through setters
 * and read back a few fields through getters. Gender is kept as an int and is exposed only as a
 * text label through getSexText. Static constants give a table name and column names for storing
 * accounts, but no method here reads or writes rows with them.
 */
package net.quatenex.szxy.android.entity.user;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 应用中心账号信息
 */
public class Account implements Serializable {
	
	/**
	 * A fixed serial id keeps serialized Account objects readable across builds while the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 5623966937259712248L;
	
	private String accountId; //accountId

	private String name;		//用户名称
	 
	private String nickname;	//用户昵称
	 
	private String numberId;	//用户编号

	private String realName;	//真实姓名

	private String unitname;	//单位名称

	private String msn;			//msn

	/**
	 * Read only through getSexText, which treats 1 and 2 as known codes.
	 */
	private int sex;			//性别 

	private String phone;		//移动电话

	private String email;		//邮件地址

	private String qq;			//qq

	private String homepage;	//主页

	private String username;  //用户名
	
	private String password;	//密码
	
	private String photoUrl;	//头像url
	
	private Date updateTime;	//更新时间
	
	
	

	
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Maps the code with a switch: 1 gives 男, 2 gives 女, and 0 or any other value, such as 3 or
	 * -1, falls back to 未知.
	 */
	public String getSexText() {
		switch (sex) {
		case 0:
			return "未知";
		case 1:
			return "男";
		case 2:
			return "女";
		default:
			break;
		}
		return "未知";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNumberId(String numberId) {
		this.numberId = numberId;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * These column names cover only a subset of the fields; keep them in step with any schema that
	 * uses them.
	 */
	public static final String TABLE_NAME = "account_user";
	
	// appCenter账号ID
	public static final String ACCOUNT_ID = "account_id"; 
	
	// username
	public static final String USERNAME = "username";
	
	// name
	public static final String NAME = "name";
	
	//  sex:	//性别 
	public static final String SEX = "sex";
	
	// phone	//移动电话
	public static final String PHONE = "phone";
	
	// qq	//个人qq
	public static final String QQ = "qq";
	
	// unitname	//个人单位
	public static final String UNITNAME = "unitname";

	// photoUrl	//头像照片url
	public static final String PHOTO_URL = "photo_url";

	// update_time	//更新时间
	public static final String UPDATE_TIME = "update_time";

	
	
	
}
