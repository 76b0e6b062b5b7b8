/*
 * Stand-in for the region server: system groups. /api/initSystemGroup.htm answers the class groups
 * of an account, computed from the seed's classes and members, in the format of
 * b.group.InitSystemGroupTask (classGroupArray of groupId, groupName, memberHash, accountIds);
 * /group/getMpGroupById.htm one of them as b.group.GroupInfoTask reads it.
 */
package standin.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.chat.ChatServer;
import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;
import standin.region.Seed.ClassInfo;

public final class GroupEndpoints {

	private final RegionServer server;

	GroupEndpoints(RegionServer server) {
		this.server = server;
		server.route("/api/initSystemGroup.htm", r -> initSystemGroup(r));
		server.route("/group/getMpGroupById.htm", r -> groupById(r));
	}

	/** The group id of a class group: the class id (chat messages carry group ids as 32 bytes). */
	public static String classGroupId(String classId) {
		return classId;
	}

	/** POST accountId, signed with it. */
	Reply initSystemGroup(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Account account = server.seed().accountById(accountId);
		if (account == null) {
			return RegionServer.failure("账号不存在");
		}
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (String classId : account.memberClassIds()) {
			ClassInfo c = server.seed().classById(classId);
			if (c == null) {
				continue;
			}
			String accountIds = memberIds(classId);
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("groupId", classGroupId(classId));
			group.put("groupName", c.name);
			group.put("memberHash", RegionServer.md5Hex(accountIds));
			group.put("accountIds", accountIds);
			groups.add(group);
		}
		return RegionServer.success("classGroupArray", groups);
	}

	/** The class's member account ids, sorted and comma-joined. */
	private String memberIds(String classId) {
		List<String> ids = new ArrayList<String>();
		for (Account member : server.seed().classMembers(classId)) {
			ids.add(member.accountId);
		}
		Collections.sort(ids);
		return SignInEndpoints.join(ids);
	}

	/**
	 * POST accountId, groupId, signed with accountId: a class group of the account (name, memberhash, type 1 the
	 * app's class group, isMuzzled 1 while the linked chat stand-in has the class's discussion closed).
	 */
	Reply groupById(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Account account = server.seed().accountById(accountId);
		if (account == null) {
			return RegionServer.failure("账号不存在");
		}
		ChatServer chat = server.chat().linked();
		for (String classId : account.memberClassIds()) {
			ClassInfo c = server.seed().classById(classId);
			if (c != null && classGroupId(classId).equals(r.param("groupId"))) {
				return RegionServer.success("name", c.name, "memberhash", RegionServer.md5Hex(memberIds(classId)), "type", 1,
						"isMuzzled", chat != null && chat.isMuzzled(classGroupId(classId)) ? 1 : 0);
			}
		}
		return RegionServer.failure("群组不存在");
	}
}
