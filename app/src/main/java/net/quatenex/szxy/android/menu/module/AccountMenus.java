/*
 * Builds the two fixed menu lists of the account area: a profile menu whose first entry depends on
 * the user's role flags, and a settings menu of four entries. Each entry pairs a drawable, a label
 * and an int, and both methods build a new list on every call.
 */
package net.quatenex.szxy.android.menu.module;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;

public class AccountMenus {

	public static List<EtohShowModule> getProfileMenu(LoginedUser user) {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		// The 班级二维码 entry is added only for an isHjyUser user who is either a class-charge teacher
		// or a parent who is not isZkRegisterShoolUser. For example, a Hjy parent who is a Zk
		// register user gets only the four fixed entries below.
		if(user.isHjyUser()&&(user.isClassChargeTeacher()||(user.isParent()&&!user.isZkRegisterShoolUser())))
			menus.add(new EtohShowModule(R.drawable.icon_bjewm,"班级二维码",2));
		menus.add(new EtohShowModule(R.drawable.icon_user_infro, "个人信息",3));
		menus.add(new EtohShowModule(R.drawable.icon_qhzh, "切换账号",5));
		menus.add(new EtohShowModule(R.drawable.icon_khd_share, "客户端分享",6));
		menus.add(new EtohShowModule(R.drawable.icon_set, "设置",7));
		return menus;
	}

	public static List<EtohShowModule> getSettingsMenu() {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.icon_yjfk, "意见反馈",1));
		menus.add(new EtohShowModule(R.drawable.icon_qlhc, "清理缓存",2));
		menus.add(new EtohShowModule(R.drawable.icon_bbxx, "版本信息",3));
		menus.add(new EtohShowModule(R.drawable.icon_privacy, "隐私权政策",4));
		return menus;
	}
}
