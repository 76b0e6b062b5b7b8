/*
 * Stand-in for the region server: service opening, order activation, plans and usage endpoints.
 * Formats follow the app's own parsers (task.verify.*, task.school.*, task.AddAppointmentTask,
 * task.appointment.ExperienceAppointmentTask, task.order.*, task.CalledMinutesTask,
 * task.UnsubscribeGroupMemberTask, request.misc.ClazzBySchoolTask, asynctask.sx.*, asynctask.mms.*CpMmsSettingsTask); answers are
 * computed from the seed ("sx" in seed.json, see SxSeed) and from what the app sent. Codes and
 * "SMS" texts stay in memory for tests to read; they come from the service number 10657061, whose
 * texts the app's SMS observer reads (a code is the four-digit group of the text).
 */
package standin.region;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;
import standin.region.Seed.ClassInfo;
import standin.region.SxSeed.Area;
import standin.region.SxSeed.HallsOrder;
import standin.region.SxSeed.Meal;
import standin.region.SxSeed.Subscription;
import standin.region.SxSeed.Usage;

public final class OrderEndpoints {

	/** The number the service texts come from. */
	public static final String SERVICE_NUMBER = "10657061";

	private static final String[] DIGITS = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	private final RegionServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> sms = new ConcurrentHashMap<String, List<String>>();
	private final List<Map<String, String>> appointments = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> activations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Set<String> activatedOrders = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, Set<Integer>> rejects = new ConcurrentHashMap<String, Set<Integer>>();
	private final Map<String, Integer> paperRejects = new ConcurrentHashMap<String, Integer>();

	OrderEndpoints(RegionServer server) {
		this.server = server;
		server.route("/sx/sendVerifyCodeByPhone.htm", r -> sendCode(r));
		server.route("/sx/checkVerifyCodeByPhone.htm", r -> checkCode(r));
		server.route("/sx/getProvinceRegions.htm", r -> provinces());
		server.route("/sx/getSchoolByRegionIdBySchoolName.htm", r -> schools(r));
		server.route("/sx/getGradesBySchoolId.htm", r -> grades(r));
		server.route("/sx/getClazzByGradeId.htm", r -> classes(r, r.param("gradeId")));
		server.route("/sx/getClazzBySchoolId.htm", r -> classes(r, null));
		server.route("/sx/getSxFeeServiceList.htm", r -> meals());
		server.route("/sx/addAppointment.htm", r -> appointment(r, true));
		server.route("/sx/addExpericeAppointment.htm", r -> appointment(r, false));
		server.route("/sx/getHallsOrderByPhone.htm", r -> hallsOrders(r));
		server.route("/sx/addHallsOrder.htm", r -> activate(r));
		server.route("/sx/getBusinessPaln.htm", r -> businessPlan(r));
		server.route("/sx/unsubscribeGroupMember.htm", r -> unsubscribe(r));
		server.route("/sx/getCalledMinutes.htm", r -> calledMinutes(r));
		server.route("/sx/getTypeForReject.htm", r -> rejectTypes(r));
		server.route("/sx/rejectUser.htm", r -> saveRejects(r));
		server.route("/cp/getPaperRejectType.htm", r -> paperRejectType(r));
		server.route("/cp/operateRejectUser.htm", r -> savePaperReject(r));
		server.route("/act/getUnAuditCount.htm", r -> unAuditCount(r));
	}

	// ---- for tests ----

	/** Texts the service number sent to the phone, oldest first. */
	public List<String> smsTo(String phone) {
		List<String> texts = sms.get(phone);
		return texts == null ? Collections.<String>emptyList() : new ArrayList<String>(texts);
	}

	/** The appointments taken (opening and experience), oldest first: the posted fields plus "kind". */
	public List<Map<String, String>> appointments() {
		synchronized (appointments) {
			return new ArrayList<Map<String, String>>(appointments);
		}
	}

	/** The shop orders activated, oldest first: orderId, phone, serviceId, classId, studentName. */
	public List<Map<String, String>> activations() {
		synchronized (activations) {
			return new ArrayList<Map<String, String>>(activations);
		}
	}

	/** The kinds of message the account refuses (1 school messages, 2 safety texts). */
	public Set<Integer> refusedTypes(String accountId) {
		Set<Integer> refused = rejectsOf(accountId);
		synchronized (refused) {
			return new HashSet<Integer>(refused);
		}
	}

	// ---- codes ----

	/** POST phone, signed with it. Texts a four-digit code to any phone (registration). */
	Reply sendCode(Request r) {
		String phone = r.param("phone");
		if (!server.checkSignature(r, phone)) {
			return RegionServer.failure("签名校验失败");
		}
		if (!isPhone(phone)) {
			return RegionServer.failure("请输入正确的手机号码");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		text(phone, "【和教育】您的验证码是" + code + "，请勿告诉他人。");
		return RegionServer.success("message", "验证码已发送");
	}

	/** POST phone, verifyCode, signed with the phone. A code serves one check. */
	Reply checkCode(Request r) {
		String phone = r.param("phone");
		if (!server.checkSignature(r, phone)) {
			return RegionServer.failure("签名校验失败");
		}
		String code = codes.get(phone);
		if (code == null) {
			return RegionServer.failure("请先获取验证码");
		}
		if (!code.equals(r.param("verifyCode"))) {
			return RegionServer.failure("验证码错误");
		}
		codes.remove(phone);
		return RegionServer.success("message", "验证成功");
	}

	// ---- school, grade, class, plan ----

	Reply provinces() {
		List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
		for (Area p : sx().provinces) {
			List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
			for (Area c : p.children) {
				List<Map<String, Object>> counties = new ArrayList<Map<String, Object>>();
				for (Area county : c.children) {
					counties.add(area(county));
				}
				Map<String, Object> city = area(c);
				city.put("countyList", counties);
				cities.add(city);
			}
			Map<String, Object> province = area(p);
			province.put("cityList", cities);
			regions.add(province);
		}
		return RegionServer.success("regions", regions);
	}

	/** POST regionId (a province, city or county code), schoolName (part of the name, may be empty). */
	Reply schools(Request r) {
		String regionId = r.param("regionId");
		String name = r.param("schoolName");
		List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
		Seed.School school = server.seed().school;
		if (inRegion(school.realRegionId, regionId) && (name == null || school.name.contains(name))) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("schoolId", school.id);
			s.put("schoolName", school.name);
			schools.add(s);
		}
		return RegionServer.success("schools", schools);
	}

	/** POST schoolId: the grades that have classes. */
	Reply grades(Request r) {
		if (!server.seed().school.id.equals(r.param("schoolId"))) {
			return RegionServer.failure("学校不存在");
		}
		List<Map<String, Object>> grades = new ArrayList<Map<String, Object>>();
		Set<String> seen = new HashSet<String>();
		for (ClassInfo c : server.seed().classes) {
			if (seen.add(c.gradeId)) {
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("gradeId", c.gradeId);
				g.put("gradeName", gradeName(c.gradeNum));
				grades.add(g);
			}
		}
		return RegionServer.success("grades", grades);
	}

	/** POST schoolId and, for one grade, gradeId. */
	Reply classes(Request r, String gradeId) {
		if (!server.seed().school.id.equals(r.param("schoolId"))) {
			return RegionServer.failure("学校不存在");
		}
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		Map<String, Integer> perGrade = new LinkedHashMap<String, Integer>();
		for (ClassInfo c : server.seed().classes) {
			Integer n = perGrade.get(c.gradeId);
			n = n == null ? 1 : n + 1;
			perGrade.put(c.gradeId, n);
			if (gradeId != null && !gradeId.equals(c.gradeId)) {
				continue;
			}
			Map<String, Object> clazz = new LinkedHashMap<String, Object>();
			clazz.put("classId", c.id);
			clazz.put("className", c.name);
			clazz.put("classCode", String.format("%02d%02d", Integer.parseInt(c.gradeNum), n));
			classes.add(clazz);
		}
		return RegionServer.success("clazzArray", classes);
	}

	Reply meals() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Meal m : sx().meals) {
			Map<String, Object> meal = new LinkedHashMap<String, Object>();
			meal.put("name", m.name);
			meal.put("price", m.price);
			meal.put("registerCode", m.registerCode);
			meal.put("serviceCode", m.serviceCode);
			list.add(meal);
		}
		return RegionServer.success("feeServiceArray", list);
	}

	/**
	 * POST phone, schoolId, classId, className, studentName, studentSexStr, parentName and, to open
	 * a plan, bossProduct and relation. Kept in appointments(); the phone gets the confirmation text.
	 */
	Reply appointment(Request r, boolean open) {
		String phone = r.param("phone");
		if (!isPhone(phone)) {
			return RegionServer.failure("手机号码不正确");
		}
		if (!server.seed().school.id.equals(r.param("schoolId"))) {
			return RegionServer.failure("学校不存在");
		}
		ClassInfo clazz = server.seed().classById(r.param("classId"));
		if (clazz == null) {
			return RegionServer.failure("班级不存在");
		}
		String student = r.param("studentName");
		if (student == null || student.length() == 0) {
			return RegionServer.failure("学生姓名不能为空");
		}
		Meal meal = null;
		if (open) {
			meal = sx().mealByCode(r.param("bossProduct") == null ? "" : r.param("bossProduct"));
			if (meal == null) {
				return RegionServer.failure("请选择套餐");
			}
			if (r.param("relation") == null || r.param("relation").length() == 0) {
				return RegionServer.failure("请选择亲属关系");
			}
		}
		Map<String, String> record = new LinkedHashMap<String, String>(r.params());
		record.put("kind", open ? "open" : "experience");
		appointments.add(record);
		if (open) {
			text(phone, "【和教育】您正为" + clazz.name + student + "开通" + meal.name + "（" + meal.price
					+ "元/月），回复Y确认开通。");
			return RegionServer.success("message", "开通信息已提交");
		}
		return RegionServer.success("message", "体验信息已提交");
	}

	// ---- shop orders ----

	/** POST phone, signed with it: the shop orders of the phone not activated yet. */
	Reply hallsOrders(Request r) {
		String phone = r.param("phone");
		if (!server.checkSignature(r, phone)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (HallsOrder o : sx().hallsOrders) {
			if (!o.phone.equals(phone) || activatedOrders.contains(o.id)) {
				continue;
			}
			Meal meal = sx().mealById(o.serviceId);
			List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
			for (String classId : o.classIds) {
				ClassInfo c = server.seed().classById(classId);
				if (c != null) {
					Map<String, Object> clazz = new LinkedHashMap<String, Object>();
					clazz.put("id", c.id);
					clazz.put("name", c.name);
					classList.add(clazz);
				}
			}
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("id", o.id);
			order.put("phone", o.phone);
			order.put("schoolId", server.seed().school.id);
			order.put("schoolName", server.seed().school.name);
			order.put("regionName", server.seed().region.regionName);
			order.put("serviceId", o.serviceId);
			order.put("serviceName", meal == null ? "" : meal.name);
			order.put("isCp", o.cp);
			order.put("classList", classList);
			orders.add(order);
		}
		return RegionServer.success("data", orders);
	}

	/**
	 * POST phone (Base64), serviceId, studentName and, when the order names classes, classId;
	 * signed with the phone as posted. Activates the phone's order of that plan.
	 */
	Reply activate(Request r) {
		String posted = r.param("phone");
		if (!server.checkSignature(r, posted)) {
			return RegionServer.failure("签名校验失败");
		}
		String phone;
		try {
			phone = new String(java.util.Base64.getMimeDecoder().decode(posted.trim()), "UTF-8").trim();
		} catch (Exception e) {
			return RegionServer.failure("手机号码不正确");
		}
		HallsOrder order = null;
		for (HallsOrder o : sx().hallsOrders) {
			if (o.phone.equals(phone) && String.valueOf(o.serviceId).equals(r.param("serviceId"))
					&& !activatedOrders.contains(o.id)) {
				order = o;
				break;
			}
		}
		if (order == null) {
			return RegionServer.failure("未找到待激活的订单");
		}
		String classId = r.param("classId");
		if (!order.classIds.isEmpty() && (classId == null || !order.classIds.contains(classId))) {
			return RegionServer.failure("请选择班级");
		}
		String student = r.param("studentName");
		if (student == null || student.length() == 0) {
			return RegionServer.failure("学生姓名不能为空");
		}
		activatedOrders.add(order.id);
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("orderId", order.id);
		record.put("phone", phone);
		record.put("serviceId", String.valueOf(order.serviceId));
		record.put("classId", classId == null ? "" : classId);
		record.put("studentName", student);
		activations.add(record);
		Meal meal = sx().mealById(order.serviceId);
		text(phone, "【和教育】您的" + (meal == null ? "" : meal.name) + "已激活，学生" + student + "。");
		return RegionServer.success("message", "激活成功，" + (meal == null ? "" : meal.name) + "已为" + student + "开通");
	}

	// ---- ordered plans and usage ----

	/** POST accountId, signed with it: the plans the account has ordered. */
	Reply businessPlan(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		Subscription s = sx().subscriptionOf(a.accountId);
		List<Map<String, Object>> fees = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (s != null) {
			for (int serviceId : s.serviceIds) {
				Meal m = sx().mealById(serviceId);
				if (m == null) {
					continue;
				}
				Map<String, Object> fee = new LinkedHashMap<String, Object>();
				fee.put("name", m.name);
				fee.put("price", m.price + "元/月");
				fees.add(fee);
				for (int type : m.serviceTypes) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("serviceType", type);
					items.add(item);
				}
			}
		}
		ClassInfo clazz = a.child == null ? null : server.seed().classById(a.child.classId);
		Map<String, Object> body = RegionServer.successBody();
		body.put("userPhone", a.phone);
		body.put("schoolName", server.seed().school.name);
		body.put("studentName", a.child == null ? "" : a.child.name);
		body.put("className", clazz == null ? "" : clazz.name);
		body.put("feeServiceList", fees);
		body.put("feeServiceItemList", items);
		body.put("familyGroup", s == null || fees.isEmpty() ? 2 : s.familyGroup);
		return Reply.json(body);
	}

	/** POST accountId, signed with it: gives up the account's plans. */
	Reply unsubscribe(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		Subscription s = sx().subscriptionOf(a.accountId);
		if (s == null || s.serviceIds.isEmpty()) {
			return RegionServer.failure("您没有可退订的套餐");
		}
		s.serviceIds.clear();
		s.familyGroup = 2;
		text(a.phone, "【和教育】您的退订申请已受理，次月起不再收取套餐费用。");
		return RegionServer.success();
	}

	/** POST accountId, year, month; signed with the accountId: the use in that month. */
	Reply calledMinutes(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		int year;
		int month;
		try {
			year = Integer.parseInt(r.param("year"));
			month = Integer.parseInt(r.param("month"));
		} catch (Exception e) {
			return RegionServer.failure("请选择年份和月份");
		}
		Calendar now = Calendar.getInstance();
		int monthsAgo = (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) - (year * 12 + month);
		Subscription s = sx().subscriptionOf(a.accountId);
		int etoh = 0;
		int safe = 0;
		int used = 0;
		int total = 0;
		if (s != null) {
			for (Usage u : s.usage) {
				if (u.monthsAgo == monthsAgo) {
					etoh = u.etohSms;
					safe = u.safeSms;
					used = u.familyMinutesUsed;
				}
			}
			for (int serviceId : s.serviceIds) {
				Meal m = sx().mealById(serviceId);
				if (m != null) {
					total += m.familyMinutes;
				}
			}
		}
		return RegionServer.success("messageTypeSmsCount", etoh, "stakeoutSmsCount", safe, "totalFamilyPhoneTime", total,
				"useredFamilyPhoneTime", used);
	}

	// ---- message kinds refused ----

	/** POST accountId, signed with it: the kinds of message the account refuses (1 school, 2 safety). */
	Reply rejectTypes(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		Set<Integer> refused = rejectsOf(a.accountId);
		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		synchronized (refused) {
			for (Integer type : refused) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("rejectType", type);
				types.add(t);
			}
		}
		return RegionServer.success("hasRejects", types.isEmpty() ? "0" : "1", "rejectTypeArray", types);
	}

	/** POST accountId, saveEtohState, saveSafeSignState (0 unchanged, 1 on, 2 off); signed with the accountId. */
	Reply saveRejects(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		Set<Integer> refused = rejectsOf(a.accountId);
		apply(refused, 1, r.param("saveEtohState"));
		apply(refused, 2, r.param("saveSafeSignState"));
		return RegionServer.success();
	}

	/** POST accountId, phone, signed with the accountId: whether the account takes 教辅资讯 (rejectType 1 on, 2 off). */
	Reply paperRejectType(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		Integer state = paperRejects.get(a.accountId);
		return RegionServer.success("rejectType", state == null ? 1 : state);
	}

	/** POST accountId, phone, userId, title (the 教辅资讯 state: 1 on, 2 off); signed with the accountId. */
	Reply savePaperReject(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure(r.signatureValid() ? "账号不存在" : "签名校验失败");
		}
		String state = r.param("title");
		if (!"1".equals(state) && !"2".equals(state)) {
			return RegionServer.failure("设置错误");
		}
		paperRejects.put(a.accountId, Integer.valueOf(state));
		return RegionServer.success();
	}

	// ---- helpers ----

	private SxSeed sx() {
		return server.seed().sx;
	}

	/**
	 * POST accountId, signed: the activations of the class the teacher is in charge of waiting for the
	 * teacher's audit, and all of them (the stand-in has no audit yet, so every one waits).
	 */
	Reply unAuditCount(Request r) {
		Account a = signedAccount(r);
		if (a == null) {
			return RegionServer.failure("签名校验失败");
		}
		int total = 0;
		synchronized (activations) {
			for (Map<String, String> record : activations) {
				if (a.chargeClassId.length() > 0 && a.chargeClassId.equals(record.get("classId"))
						&& !server.album().audited(record.get("orderId"))) {
					total++;
				}
			}
		}
		return RegionServer.success("unAuditCount", String.valueOf(total), "totalCount", String.valueOf(total));
	}

	private Account signedAccount(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return null;
		}
		return server.seed().accountById(accountId);
	}

	private Set<Integer> rejectsOf(String accountId) {
		Set<Integer> set = rejects.get(accountId);
		if (set == null) {
			set = Collections.synchronizedSet(new java.util.TreeSet<Integer>());
			rejects.put(accountId, set);
		}
		return set;
	}

	private static void apply(Set<Integer> refused, int type, String state) {
		if ("1".equals(state)) {
			refused.remove(type);
		} else if ("2".equals(state)) {
			refused.add(type);
		}
	}

	private static Map<String, Object> area(Area a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", a.id);
		m.put("name", a.name);
		return m;
	}

	/** 140100 lies in 140000 and in 140100; an empty region takes every school. */
	static boolean inRegion(String code, String regionId) {
		if (regionId == null || regionId.length() == 0) {
			return true;
		}
		String prefix = regionId;
		while (prefix.length() > 2 && prefix.endsWith("00")) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		return code != null && code.startsWith(prefix);
	}

	static String gradeName(String gradeNum) {
		try {
			int n = Integer.parseInt(gradeNum);
			if (n >= 1 && n < DIGITS.length) {
				return DIGITS[n] + "年级";
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		return gradeNum + "年级";
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private void text(String phone, String text) {
		List<String> texts = sms.get(phone);
		if (texts == null) {
			texts = Collections.synchronizedList(new ArrayList<String>());
			sms.put(phone, texts);
		}
		texts.add(text);
	}
}
