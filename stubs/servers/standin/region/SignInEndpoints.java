/*
 * Stand-in for the region server: sign-in endpoints (login by password or SMS code, verify codes,
 * password recovery and reset, stored-login validation, tokens, accounts sharing a phone).
 * Formats follow the app's parsers: login.LoginAppTask, login.LoginByVerifyCodeTask,
 * task.verify.*, login.ResetPasswordTask, login.ValidateUserInfoTask, task.TokenTask,
 * task.SameAccountUsersTask; the experience mode of the older login screen (login.LoginVerifyActivity
 * with asynctask.ty.GetLoginYzmTask / CheckLoginVerifyTask, model.LoginModel.loginVerify and
 * config.AutoLoginTask); the invitation screen's experience account of a class, invitation texts and
 * invitation SMS (task.RegisterExperienceUserTask, task.ClientInviteTask, b.sms.SendSmsTask). Codes and
 * "SMS" texts stay in memory for tests to read.
 */
package standin.region;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;
import standin.region.Seed.ClassInfo;

public final class SignInEndpoints {

	/** A code stays valid for ten minutes and for one use. */
	static final long CODE_TTL_MS = 10 * 60 * 1000L;
	/** TokenTask adds expireTime (ms) to the current time. */
	static final long TOKEN_TTL_MS = 2 * 60 * 60 * 1000L;
	/** An experience account may use the service for seven days from its first login. */
	static final int EXPERIENCE_DAYS = 7;

	private static final class Code {
		final String code;
		final long issuedAt;
		boolean used;

		Code(String code, long issuedAt) {
			this.code = code;
			this.issuedAt = issuedAt;
		}
	}

	private static final class Token {
		final String userId;
		final long expiresAt;

		Token(String userId, long expiresAt) {
			this.userId = userId;
			this.expiresAt = expiresAt;
		}
	}

	private final RegionServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
	private final Map<String, List<String>> sms = new ConcurrentHashMap<String, List<String>>();
	private final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	/** accountId of each experience account to the time it was made. */
	private final Map<String, Long> experienceStarts = new ConcurrentHashMap<String, Long>();
	/** The experience account of each class or invitation group, by its id; its login name (and phone) is the invitation code. */
	private final Map<String, Account> invitations = new ConcurrentHashMap<String, Account>();

	SignInEndpoints(RegionServer server) {
		this.server = server;
		server.route("/api/loginApp.htm", r -> loginApp(r));
		server.route("/api/loginByYzm.htm", r -> loginByCode(r));
		RegionServer.Endpoint sendCode = r -> sendCode(r);
		server.route("/api/sendPhoneVerifyCode.htm", sendCode);
		server.route("/api/sendVerifyCode.htm", sendCode);
		server.route("/android/getPasswordByVerifyPhone.htm", r -> passwordBySms(r));
		server.route("/api/modifyPasswordByVerifyCode.htm", r -> resetPassword(r));
		server.route("/api/validateUserInfo.htm", r -> validateUserInfo(r));
		server.route("/api/getToken.htm", r -> token(r));
		server.route("/user/querySameAccountsByAccountId.htm", r -> sameAccounts(r));
		server.route("/api/sendVerifyCodeByPhone.htm", r -> sendLoginCode(r));
		server.route("/api/checkLoginVerify.htm", r -> checkLoginCode(r));
		server.route("/api/loginVerify.htm", r -> loginVerify(r));
		server.route("/user/registerExperienceUser.htm", r -> registerExperienceUser(r));
		server.route("/api/getClientInvite.htm", r -> clientInvite(r));
		server.route("/android/inviteSxOpenSendSms.htm", r -> inviteBySms(r));
	}

	// ---- for tests ----

	/** The newest unused code sent to the phone, or null. */
	public String verifyCode(String phone) {
		Code code = codes.get(phone);
		return code == null || code.used ? null : code.code;
	}

	/** Texts the stand-in "sent" to the phone (codes, recovered passwords), oldest first. */
	public List<String> smsTo(String phone) {
		List<String> texts = sms.get(phone);
		return texts == null ? Collections.<String>emptyList() : new ArrayList<String>(texts);
	}

	/** Whether an invitation SMS (its link ending in the account's id) went to the account's phone. */
	public boolean invited(Account a) {
		for (String text : smsTo(a.phone)) {
			if (text.endsWith("toAccountId=" + a.accountId)) {
				return true;
			}
		}
		return false;
	}

	/** The current password of the account with that username, or null. */
	public String password(String username) {
		for (Account a : server.seed().accounts) {
			if (a.username.equals(username)) {
				return a.password;
			}
		}
		return null;
	}

	/** The userId a token was issued to, or null when unknown or expired. */
	public String tokenUserId(String token) {
		Token t = token == null ? null : tokens.get(token);
		if (t == null || t.expiresAt < System.currentTimeMillis()) {
			return null;
		}
		return t.userId;
	}

	// ---- endpoints ----

	/** POST fromAndroid, auth=md5(loginName+password), isEncode, username (Base64 when isEncode). */
	Reply loginApp(Request r) {
		String loginName = loginName(r);
		String auth = r.param("auth");
		if (loginName == null || auth == null) {
			return RegionServer.failure("用户名或密码不能为空");
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Account a : server.seed().accountsByLoginName(loginName)) {
			if (auth.equalsIgnoreCase(RegionServer.md5Hex(loginName + a.password))) {
				users.add(userJson(a, "username"));
			}
		}
		if (users.isEmpty()) {
			return RegionServer.failure("用户名或密码错误");
		}
		Map<String, Object> body = RegionServer.successBody("prefix", filePrefix(), "users", users);
		return server.signedJson(body);
	}

	/** POST verifyCode, isEncode, username (the phone, Base64 when isEncode). */
	Reply loginByCode(Request r) {
		String phone = loginName(r);
		List<Account> accounts = server.seed().accountsByLoginName(phone);
		if (accounts.isEmpty()) {
			return RegionServer.failure("该手机号未绑定账号");
		}
		String error = useCode(accounts.get(0).phone, r.param("verifyCode"));
		if (error != null) {
			return RegionServer.failure(error);
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Account a : accounts) {
			Map<String, Object> user = userJson(a, "userName");
			user.put("experienceLimitDay", 0);
			users.add(user);
		}
		Map<String, Object> body = RegionServer.successBody("prefix", filePrefix(), "users", users);
		return server.signedJson(body);
	}

	/** POST phone, signed with the phone. Issues a six-digit code to a phone that has an account. */
	Reply sendCode(Request r) {
		String phone = r.param("phone");
		if (!server.checkSignature(r, phone)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountsByPhone(phone).isEmpty()) {
			return RegionServer.failure("该手机号未绑定账号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, System.currentTimeMillis()));
		text(phone, "您的验证码是" + code + "，10分钟内有效。");
		return RegionServer.success("message", "验证码已发送");
	}

	/** POST phone, verifyCode, signed with the phone. Texts the account passwords to the phone. */
	Reply passwordBySms(Request r) {
		String phone = r.param("phone");
		if (!server.checkSignature(r, phone)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Account> accounts = server.seed().accountsByPhone(phone);
		if (accounts.isEmpty()) {
			return RegionServer.failure("该手机号未绑定账号");
		}
		String error = useCode(phone, r.param("verifyCode"));
		if (error != null) {
			return RegionServer.failure(error);
		}
		StringBuilder text = new StringBuilder();
		for (Account a : accounts) {
			text.append("账号").append(a.username).append("的密码是").append(a.password).append("。");
		}
		text(phone, text.toString());
		return RegionServer.success("message", "密码已发送到您的手机，请注意查收");
	}

	/** POST accountId, newPassword, verifyCode, signed with the accountId. */
	Reply resetPassword(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Account a = server.seed().accountById(accountId);
		if (a == null) {
			return RegionServer.failure("账号不存在");
		}
		String newPassword = r.param("newPassword");
		if (newPassword == null || newPassword.length() == 0) {
			return RegionServer.failure("新密码不能为空");
		}
		if (isEasyPassword(newPassword)) {
			return RegionServer.failure("新密码不符合密码规则");
		}
		String error = useCode(a.phone, r.param("verifyCode"));
		if (error != null) {
			return RegionServer.failure(error);
		}
		a.password = newPassword;
		return RegionServer.success("message", "密码修改成功");
	}

	/**
	 * POST accountId, auth=md5(username+password), isVerifyLogin; signed with the accountId.
	 * A stale password gives userInfo.passwordChanged; a code login (isVerifyLogin) skips it.
	 */
	Reply validateUserInfo(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Account a = server.seed().accountById(accountId);
		if (a == null) {
			return RegionServer.failure("账号不存在");
		}
		boolean verifyLogin = "true".equals(r.param("isVerifyLogin"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		if (!verifyLogin && !RegionServer.md5Hex(a.username + a.password).equalsIgnoreCase(r.param("auth"))) {
			info.put("passwordChanged", true);
			return RegionServer.success("userInfo", info);
		}
		Map<String, Object> user = userJson(a, "username");
		info.put("passwordChanged", false);
		String[] copied = { "schoolId", "name", "phone", "ownerType", "relation", "classId", "className",
				"studentName", "isGradeChargeTeacher", "isClassChargeTeacher", "isCourseChargeTeacher",
				"isNormalTeacher", "isAllowSendTeacherSms", "isAllowReplySms", "chargeClassId", "service",
				"isHjyUser", "isEasyPwd", "isFaceRecognitionUser", "isAuditor", "isClassInviteEnabled",
				"isInviteGroupEnabled", "inviteGroupId", "isWeixinGroupEnabled" };
		for (String key : copied) {
			info.put(key, user.get(key));
		}
		info.put("regionId", user.get("realRegionId"));
		info.put("isOpenUser", a.openUser);
		return RegionServer.success("userInfo", info);
	}

	/** POST userId, appVersion, appPlatform. Failures are read from "error". */
	Reply token(Request r) {
		Account a = server.seed().accountByUserId(r.param("userId"));
		if (a == null) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("success", "0");
			body.put("error", "用户不存在");
			return Reply.json(body);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Token(a.userId, System.currentTimeMillis() + TOKEN_TTL_MS));
		return RegionServer.success("token", token, "expireTime", TOKEN_TTL_MS);
	}

	/** POST accountId, signed with it: the accounts sharing this account's phone. */
	Reply sameAccounts(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Account me = server.seed().accountById(accountId);
		if (me == null) {
			return RegionServer.failure("账号不存在");
		}
		List<Account> same = me.phone == null || me.phone.length() == 0
				? Collections.singletonList(me) : server.seed().accountsByPhone(me.phone);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Account a : same) {
			Map<String, Object> user = userJson(a, "username");
			// this list names the owner type "userType"; its password is read back as sent
			user.put("userType", a.ownerType);
			user.put("password", a.password);
			user.put("fileUrlPrefix", filePrefix());
			user.put("isOpenUser", a.openUser);
			users.add(user);
		}
		return RegionServer.success("users", users);
	}

	// ---- experience mode ----

	/**
	 * POST username: a login name or, for the experience mode, any mobile number. The code goes to
	 * the account's phone (or the number) by SMS and back in the reply, which the older login
	 * screen compares on the phone; hasExistInEbUser tells whether an account has that login name.
	 */
	Reply sendLoginCode(Request r) {
		String name = r.param("username") == null ? "" : r.param("username").trim();
		List<Account> accounts = server.seed().accountsByLoginName(name);
		String phone = accounts.isEmpty() ? name : accounts.get(0).phone;
		if (!isMobile(phone)) {
			return RegionServer.failure("请输入正确的手机号码");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, System.currentTimeMillis()));
		text(phone, "您的验证码是" + code + "，10分钟内有效。");
		return RegionServer.success("message", "验证码已发送", "verifyCode", code, "hasExistInEbUser", !accounts.isEmpty());
	}

	/** username, verifyCode: checks the code of a number without an account; the code stays usable for the login. */
	Reply checkLoginCode(Request r) {
		String phone = phoneOf(r.param("username"));
		Code code = phone == null ? null : codes.get(phone);
		if (code == null || code.used) {
			return RegionServer.failure("请先获取验证码");
		}
		if (System.currentTimeMillis() - code.issuedAt > CODE_TTL_MS) {
			return RegionServer.failure("验证码已过期，请重新获取");
		}
		if (!code.code.equals(r.param("verifyCode"))) {
			return RegionServer.failure("验证码错误");
		}
		return RegionServer.success("message", "验证码正确");
	}

	/**
	 * GET fromAndroid, username, verifyCode. The accounts of the login name; a number without one
	 * that took an experience appointment (OrderEndpoints) becomes a parent account of the child
	 * and class it named, with the days of experience left.
	 */
	Reply loginVerify(Request r) {
		String name = r.param("username") == null ? "" : r.param("username").trim();
		List<Account> accounts = server.seed().accountsByLoginName(name);
		Map<String, String> appointment = accounts.isEmpty() ? experienceAppointment(name) : null;
		if (accounts.isEmpty() && appointment == null) {
			return RegionServer.failure("该手机号未绑定账号");
		}
		String error = useCode(accounts.isEmpty() ? name : accounts.get(0).phone, r.param("verifyCode"));
		if (error != null) {
			return RegionServer.failure(error);
		}
		if (accounts.isEmpty()) {
			accounts = Collections.singletonList(experienceAccount(name, appointment));
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Account a : accounts) {
			Map<String, Object> user = userJson(a, "username");
			Long start = experienceStarts.get(a.accountId);
			int left = 0;
			if (start != null) {
				left = Math.max(0, EXPERIENCE_DAYS - (int) ((System.currentTimeMillis() - start) / (24 * 60 * 60 * 1000L)));
			}
			user.put("experienceLimitDay", left);
			users.add(user);
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		return RegionServer.success("sessionId", sessionId, "prefix", filePrefix(), "users", users);
	}

	/** The newest experience appointment taken for the phone, or null. */
	private Map<String, String> experienceAppointment(String phone) {
		Map<String, String> found = null;
		for (Map<String, String> a : server.orders().appointments()) {
			if ("experience".equals(a.get("kind")) && phone.equals(a.get("phone"))) {
				found = a;
			}
		}
		return found;
	}

	private Account experienceAccount(String phone, Map<String, String> appointment) {
		Seed.Child child = new Seed.Child();
		child.id = UUID.randomUUID().toString().replace("-", "");
		child.name = appointment.get("studentName");
		child.classId = appointment.get("classId");
		Account a = new Account();
		a.accountId = UUID.randomUUID().toString().replace("-", "");
		a.userId = "exp" + phone;
		a.username = phone;
		a.password = UUID.randomUUID().toString();
		a.phone = phone;
		String parent = appointment.get("parentName");
		a.name = parent == null || parent.length() == 0 ? phone : parent;
		a.ownerType = 3;
		a.ownerId = "exppar" + phone;
		a.relation = appointment.get("relation") == null || appointment.get("relation").length() == 0 ? "97"
				: appointment.get("relation");
		a.child = child;
		synchronized (server.seed().accounts) {
			server.seed().accounts.add(a);
		}
		experienceStarts.put(a.accountId, System.currentTimeMillis());
		return a;
	}

	/**
	 * POST accountId, classId (a class or the invitation group), signed with the accountId: the
	 * class's experience account, made on the first call with a new invitation code as its login
	 * name, and the seed's invitation texts of the inviter's region.
	 */
	Reply registerExperienceUser(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		Account a = invitations.computeIfAbsent(r.param("classId"), classId -> {
			Map<String, String> tie = new LinkedHashMap<String, String>();
			tie.put("classId", classId);
			return experienceAccount(inviteCode(), tie);
		});
		String regionId = server.seed().school.realRegionId.substring(0, 4) + "00";
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("userId", a.userId);
		message.put("username", a.username);
		message.put("password", a.password);
		message.put("inventCode", a.username);
		message.put("oneToOneInventText", server.seed().inviteText("1", regionId));
		message.put("moreInventText", server.seed().inviteText("2", regionId));
		return RegionServer.success("message", message);
	}

	/** POST accountId, regionId (the city, "140100"), type, signed with the accountId: the seed's invitation text. */
	Reply clientInvite(Request r) {
		if (!server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名校验失败");
		}
		String text = server.seed().inviteText(r.param("type"), r.param("regionId"));
		return text == null ? RegionServer.failure("暂无邀请内容") : RegionServer.success("content", text);
	}

	/**
	 * POST accountId (the inviter), phoneStrs and toAccountIdStr (comma-terminated, in step), sendContent
	 * (its link ends in "toAccountId="), signed with the accountId: each phone is texted the content
	 * completed with its account's id.
	 */
	Reply inviteBySms(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		String[] phones = r.param("phoneStrs").split(",");
		String[] toAccountIds = r.param("toAccountIdStr").split(",");
		for (int i = 0; i < phones.length; i++) {
			text(phones[i], r.param("sendContent") + toAccountIds[i]);
		}
		return RegionServer.success("message", "已向" + phones.length + "位用户发送邀请短信");
	}

	/** Six digits that are no account's login name yet. */
	private String inviteCode() {
		String code;
		do {
			code = String.format("%06d", random.nextInt(1000000));
		} while (!server.seed().accountsByLoginName(code).isEmpty());
		return code;
	}

	private String phoneOf(String loginName) {
		String name = loginName == null ? "" : loginName.trim();
		List<Account> accounts = server.seed().accountsByLoginName(name);
		return accounts.isEmpty() ? name : accounts.get(0).phone;
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	// ---- helpers ----

	/** The user object of the login replies, computed from the account, its class and school. */
	Map<String, Object> userJson(Account a, String usernameKey) {
		Seed seed = server.seed();
		List<String> classIds = a.memberClassIds();
		List<String> classNames = new ArrayList<String>();
		ClassInfo first = null;
		for (String id : classIds) {
			ClassInfo c = seed.classById(id);
			if (c != null) {
				classNames.add(c.name);
				if (first == null) {
					first = c;
				}
			}
		}
		boolean teacher = a.isTeacher();
		boolean classCharge = teacher && a.chargeClassId != null && a.chargeClassId.length() > 0;
		boolean courseCharge = teacher && !a.subjectIds.isEmpty();

		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", a.userId);
		user.put(usernameKey, a.username);
		user.put("accountId", a.accountId);
		user.put("ownerType", a.ownerType);
		user.put("ownerId", a.ownerId);
		user.put("name", a.name);
		user.put("phone", a.phone);
		user.put("schoolId", seed.school.id);
		user.put("schoolName", seed.school.name);
		user.put("realRegionId", seed.school.realRegionId);
		user.put("ss", seed.school.ss);
		user.put("classId", join(classIds));
		user.put("className", join(classNames));
		user.put("gradeId", first == null ? "" : first.gradeId);
		user.put("gradeNum", first == null ? "1" : first.gradeNum);
		user.put("relation", a.isParent() && a.relation != null ? a.relation : "97");
		user.put("studentName", a.isParent() && a.child != null ? a.child.name : "");
		user.put("isSchoolAdmin", a.schoolAdmin);
		user.put("isGradeChargeTeacher", teacher && a.gradeChargeTeacher);
		user.put("isClassChargeTeacher", classCharge);
		user.put("isCourseChargeTeacher", courseCharge);
		user.put("isNormalTeacher", teacher && !classCharge && !a.gradeChargeTeacher);
		user.put("chargeClassId", teacher ? a.chargeClassId : "");
		user.put("isAllowReplySms", a.allowReplySms);
		user.put("isAllowSendTeacherSms", a.allowSendTeacherSms);
		user.put("isZkUser", false);
		user.put("userType", a.hjyUser ? 1 : 3);
		user.put("service", a.service == null ? "" : a.service);
		user.put("isHjyUser", a.hjyUser);
		user.put("isEasyPwd", isEasyPassword(a.password));
		user.put("isFaceRecognitionUser", a.faceRecognitionUser);
		user.put("isAuditor", a.auditor);
		user.put("isClassInviteEnabled", a.classInviteEnabled);
		user.put("isInviteGroupEnabled", a.inviteGroupId.length() > 0);
		user.put("inviteGroupId", a.inviteGroupId);
		user.put("isWeixinGroupEnabled", a.weixinGroupEnabled);
		return user;
	}

	/**
	 * The app's password rule (ModifyPasswordActivity): 8-18 characters with at least three of
	 * upper-case letters, lower-case letters, digits and other characters. A password that breaks
	 * it (an initial one such as 123456) is "easy" and must be changed after sign-in.
	 */
	static boolean isEasyPassword(String password) {
		if (password == null || password.length() < 8 || password.length() > 18) {
			return true;
		}
		boolean upper = false;
		boolean lower = false;
		boolean digit = false;
		boolean other = false;
		for (char c : password.toCharArray()) {
			if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else {
				other = true;
			}
		}
		return (upper ? 1 : 0) + (lower ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0) < 3;
	}

	private String useCode(String phone, String given) {
		Code code = codes.get(phone);
		if (code == null || code.used) {
			return "请先获取验证码";
		}
		if (System.currentTimeMillis() - code.issuedAt > CODE_TTL_MS) {
			return "验证码已过期，请重新获取";
		}
		if (!code.code.equals(given)) {
			return "验证码错误";
		}
		code.used = true;
		return null;
	}

	private void text(String phone, String text) {
		List<String> texts = sms.get(phone);
		if (texts == null) {
			texts = Collections.synchronizedList(new ArrayList<String>());
			sms.put(phone, texts);
		}
		texts.add(text);
	}

	private static String loginName(Request r) {
		String username = r.param("username");
		if (username == null) {
			return null;
		}
		if ("true".equals(r.param("isEncode"))) {
			try {
				return new String(java.util.Base64.getMimeDecoder().decode(username.trim()), "UTF-8").trim();
			} catch (Exception e) {
				return null;
			}
		}
		return username.trim();
	}

	/** The "prefix" of login replies: where head icons and files live. */
	private String filePrefix() {
		return server.baseUrl() + "/files";
	}

	static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
