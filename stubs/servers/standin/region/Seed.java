/*
 * Stand-in for the region server: its starting data, read with gson from seed.json (one school of
 * region 140000: a teacher, a parent with a child, a class, subjects, the home layout, CPs, the
 * app version). The stand-in keeps it in memory and changes it as the app posts (passwords ...).
 */
package standin.region;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Seed {

	public Region region;
	public AppVersion app;
	public School school;
	public List<ClassInfo> classes = new ArrayList<ClassInfo>();
	public List<Subject> subjects = new ArrayList<Subject>();
	public List<Account> accounts = new ArrayList<Account>();
	/** Home layout: module key (m1v2, m1v3, m1v5 ...) to its columns. */
	public Map<String, List<Column>> layout;
	public String cpOrder = "1";
	public List<Cp> cps = new ArrayList<Cp>();
	/** Invitation SMS texts (task.ClientInviteTask, the invitation screen). */
	public List<InviteText> inviteTexts = new ArrayList<InviteText>();
	/** Service opening, plans, orders and usage (OrderEndpoints). */
	public SxSeed sx = new SxSeed();

	public static final class Region {
		public String regionId;
		public String regionName;
		public String verifyKey = "";
		public int serverId = 1;
		/** host:port of the message (socket) server, the weixin_server_url column. */
		public String messageServer;
	}

	public static final class AppVersion {
		public int versionCode;
		public String versionName;
		public int secondaryVersionCode;
		public String updateTime;
		public String updateText;
	}

	public static final class School {
		public String id;
		public String name;
		public String realRegionId;
		/** school section, "ss" */
		public int ss = 1;
	}

	public static final class ClassInfo {
		public String id;
		public String name;
		public String gradeId;
		public String gradeNum;
	}

	public static final class Subject {
		public String id;
		public String name;
	}

	public static final class Account {
		public String accountId;
		public String userId;
		public String username;
		public String password;
		public String phone;
		public String name;
		/** 2 teacher, 3 parent (the app's UserType) */
		public int ownerType;
		public String ownerId;
		/** subscribed ("hjy") user */
		public boolean hjyUser;
		public boolean openUser;
		public String service = "";
		public boolean schoolAdmin;
		public boolean gradeChargeTeacher;
		public boolean allowReplySms;
		public boolean allowSendTeacherSms;
		public boolean faceRecognitionUser;
		/** audits the orders activated into the class in charge */
		public boolean auditor;
		public boolean classInviteEnabled;
		/** the class-group chat (a class notice may be copied to it) */
		public boolean weixinGroupEnabled;
		/** the group invitations go to, "" when none */
		public String inviteGroupId = "";
		/** teacher: classes taught */
		public List<String> classIds = new ArrayList<String>();
		/** teacher: the class in charge of, "" when none */
		public String chargeClassId = "";
		/** teacher: subjects taught */
		public List<String> subjectIds = new ArrayList<String>();
		/** teacher: the teacher groups (教研组, 年级组) belonged to */
		public List<String> teacherGroups = new ArrayList<String>();
		/** parent: relation code (51 father, 52 mother, 60, 70, 97 other) */
		public String relation;
		/** parent: the child */
		public Child child;

		public boolean isTeacher() {
			return ownerType == 2;
		}

		public boolean isParent() {
			return ownerType == 3;
		}

		/** The classes this account belongs to: taught ones, or the child's. */
		public List<String> memberClassIds() {
			List<String> ids = new ArrayList<String>();
			if (isParent()) {
				if (child != null && child.classId != null) {
					ids.add(child.classId);
				}
			} else {
				ids.addAll(classIds);
			}
			return ids;
		}
	}

	public static final class Child {
		public String id;
		public String name;
		public String classId;
	}

	public static final class Column {
		public String id;
		public int order;
		public String title;
		public String nickname;
		/** absolute, or starting with "/" for a page of this stand-in */
		public String url;
		public String cpid = "";
		/** picture path(s) under the layout prefix; "a.png" or "a.png,b.png" */
		public String pic;
		public int openType;
		public int click;
		public String startTime = "";
		public String endTime = "";
		public String content = "";
		/** the city codes (CityUtils, e.g. "1401") an activity column is held in */
		public String source = "";
		/** shown only in the logged-in layout */
		public boolean loginOnly;
	}

	public static final class Cp {
		public String id;
		public String code;
		public String name;
		public String title;
		public int cpType;
		public String description;
		public String logo;
		public String sections = "";
		public int needToken;
		/** absolute, or starting with "/" for a page of this stand-in */
		public String pageUrl;
		public int displayOrder;
		public int thirdPartType;
		public String typeName;
		public String serviceIds = "";
		public int freeStatus;
		public int clickCount;
	}

	public static final class InviteText {
		/** "1" the one-to-one invitation, "2" the one to many that carries the invitation code */
		public String type;
		/** the city, e.g. "140100" */
		public String regionId;
		public String text;
	}

	// ---- lookups ----

	/** The invitation text of a type in a city, or null. */
	public String inviteText(String type, String regionId) {
		for (InviteText t : inviteTexts) {
			if (t.type.equals(type) && t.regionId.equals(regionId)) {
				return t.text;
			}
		}
		return null;
	}

	public Account accountById(String accountId) {
		for (Account a : accounts) {
			if (a.accountId.equals(accountId)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByUserId(String userId) {
		for (Account a : accounts) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/** Accounts whose username or phone is the given login name. */
	public List<Account> accountsByLoginName(String loginName) {
		List<Account> result = new ArrayList<Account>();
		for (Account a : accounts) {
			if (loginName != null && (loginName.equals(a.username) || loginName.equals(a.phone))) {
				result.add(a);
			}
		}
		return result;
	}

	public List<Account> accountsByPhone(String phone) {
		List<Account> result = new ArrayList<Account>();
		for (Account a : accounts) {
			if (phone != null && phone.equals(a.phone)) {
				result.add(a);
			}
		}
		return result;
	}

	public ClassInfo classById(String classId) {
		for (ClassInfo c : classes) {
			if (c.id.equals(classId)) {
				return c;
			}
		}
		return null;
	}

	/** Accounts that belong to a class (its teachers and the parents of its pupils). */
	public List<Account> classMembers(String classId) {
		List<Account> result = new ArrayList<Account>();
		for (Account a : accounts) {
			if (a.memberClassIds().contains(classId)) {
				result.add(a);
			}
		}
		return result;
	}

	// ---- loading ----

	/**
	 * Reads the seed: the file named by system property "standin.region.seed", else the classpath
	 * resource standin/region/seed.json, else stubs/servers/standin/region/seed.json under the working
	 * directory or its parent.
	 */
	public static Seed load() {
		String prop = System.getProperty("standin.region.seed");
		if (prop != null) {
			return load(new File(prop));
		}
		InputStream in = Seed.class.getResourceAsStream("/standin/region/seed.json");
		if (in != null) {
			return read(in);
		}
		String[] candidates = { "stubs/servers/standin/region/seed.json", "../stubs/servers/standin/region/seed.json" };
		for (String candidate : candidates) {
			File f = new File(candidate);
			if (f.isFile()) {
				return load(f);
			}
		}
		throw new IllegalStateException("region stand-in: seed.json not found (set -Dstandin.region.seed=FILE)");
	}

	public static Seed load(File file) {
		try {
			return read(new FileInputStream(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Seed read(InputStream in) {
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			try {
				return RegionServer.GSON.fromJson(reader, Seed.class);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
