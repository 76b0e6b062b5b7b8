/*
 * Stand-in for the chat server ("weixinserver"), which cannot be had: the accounts and groups it knows.
 * They come from a small seed (the region server stand-in's seed.json, read loosely: any object with an
 * "accountId", any object in a "class..." array) and from what clients send (logins, group create / exit).
 */
package standin.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatDirectory {

	/** A chat group: a class from the seed or one a client created. */
	static class Group {
		final String id;
		String name;
		final boolean clazz;
		final Set<String> members = new LinkedHashSet<String>();

		Group(String id, String name, boolean clazz) {
			this.id = id;
			this.name = name;
			this.clazz = clazz;
		}
	}

	/** accountId -> display name */
	private final Map<String, String> accounts = new LinkedHashMap<String, String>();

	/** accountId -> userId, the id the app knows its users by */
	private final Map<String, String> userIds = new LinkedHashMap<String, String>();

	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

	/**
	 * The seed named by -Dstandin.chat.seed, else stubs/servers/standin/region/seed.json seen from the working
	 * directory or its parent; null when there is none.
	 */
	static File defaultSeed() {
		String path = System.getProperty("standin.chat.seed");
		if (path != null) {
			return new File(path);
		}
		String[] candidates = { "stubs/servers/standin/region/seed.json", "../stubs/servers/standin/region/seed.json" };
		for (String c : candidates) {
			File f = new File(c);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	/** Reads accounts and classes from the seed file, if there is one. */
	synchronized void load(File seed) throws IOException {
		if (seed == null || !seed.isFile()) {
			return;
		}
		Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), Charset.forName("UTF-8"));
		try {
			walk(new JsonParser().parse(reader), null, false);
		} finally {
			reader.close();
		}
	}

	private void walk(JsonElement e, String classId, boolean inClassArray) {
		if (e == null || e.isJsonNull() || e.isJsonPrimitive()) {
			return;
		}
		if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				walk(item, classId, inClassArray);
			}
			return;
		}
		JsonObject o = e.getAsJsonObject();
		String accountId = string(o, "accountId");
		if (inClassArray && accountId == null) {
			String id = string(o, "classId") != null ? string(o, "classId") : string(o, "id");
			if (id != null) {
				String name = first(o, "className", "name");
				group(id, name == null ? id : name, true);
				classId = id;
				for (String key : new String[] { "accountIds", "memberAccountIds", "members" }) {
					if (o.has(key) && o.get(key).isJsonArray()) {
						for (JsonElement m : o.getAsJsonArray(key)) {
							if (m.isJsonPrimitive()) {
								addMember(id, m.getAsString());
							}
						}
					}
				}
			}
		}
		if (accountId != null) {
			String name = first(o, "name", "realName", "userName", "nickName");
			if (name != null || !accounts.containsKey(accountId)) {
				accounts.put(accountId, name);
			}
			if (string(o, "userId") != null) {
				userIds.put(accountId, string(o, "userId"));
			}
			if (classId != null) {
				addMember(classId, accountId);
			}
			String own = string(o, "classId");
			if (own != null) {
				addMember(own, accountId);
			}
			if (o.has("classIds") && o.get("classIds").isJsonArray()) {
				for (JsonElement c : o.getAsJsonArray("classIds")) {
					if (c.isJsonPrimitive()) {
						addMember(c.getAsString(), accountId);
					}
				}
			}
			// a parent is in the class of the child it carries
			for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
				if (entry.getValue().isJsonObject() && string(entry.getValue().getAsJsonObject(), "classId") != null) {
					addMember(string(entry.getValue().getAsJsonObject(), "classId"), accountId);
				}
			}
		}
		for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
			boolean classArray = entry.getValue().isJsonArray() && entry.getKey().toLowerCase().startsWith("class")
					|| entry.getValue().isJsonArray() && entry.getKey().toLowerCase().startsWith("clazz");
			walk(entry.getValue(), classId, classArray);
		}
	}

	private static String string(JsonObject o, String key) {
		JsonElement v = o.get(key);
		if (v == null || !v.isJsonPrimitive()) {
			return null;
		}
		String s = v.getAsString();
		return s.length() == 0 ? null : s;
	}

	private static String first(JsonObject o, String... keys) {
		for (String k : keys) {
			String s = string(o, k);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private Group group(String id, String name, boolean clazz) {
		Group g = groups.get(id);
		if (g == null) {
			g = new Group(id, name, clazz);
			groups.put(id, g);
		}
		return g;
	}

	private void addMember(String groupId, String accountId) {
		Group g = groups.get(groupId);
		if (g == null) {
			// a class named only by its members
			g = group(groupId, groupId, true);
		}
		g.members.add(accountId);
		if (!accounts.containsKey(accountId)) {
			accounts.put(accountId, null);
		}
	}

	synchronized void addAccount(String accountId) {
		if (!accounts.containsKey(accountId)) {
			accounts.put(accountId, null);
		}
	}

	/** The account's name from the seed, else its id. */
	synchronized String name(String accountId) {
		String name = accounts.get(accountId);
		return name == null ? accountId : name;
	}

	/** The account's user id from the seed, else its id. */
	synchronized String userId(String accountId) {
		String userId = userIds.get(accountId);
		return userId == null ? accountId : userId;
	}

	/** The account of the user id from the seed, else the id itself. */
	synchronized String account(String userId) {
		for (Map.Entry<String, String> e : userIds.entrySet()) {
			if (e.getValue().equals(userId)) {
				return e.getKey();
			}
		}
		return userId;
	}

	/** A new group of the creator and the given accounts; returns its id. */
	synchronized String createGroup(String creator, List<String> memberIds, String name) {
		String id = com.selmelia.base.wpcf.util.UUIDUtils.createId();
		Group g = group(id, name, false);
		g.members.add(creator);
		g.members.addAll(memberIds);
		for (String m : g.members) {
			addAccount(m);
		}
		return id;
	}

	/** Adds accounts to an existing group; false when there is no such group. */
	synchronized boolean addMembers(String groupId, List<String> memberIds) {
		Group g = groups.get(groupId);
		if (g == null) {
			return false;
		}
		g.members.addAll(memberIds);
		for (String m : memberIds) {
			addAccount(m);
		}
		return true;
	}

	synchronized boolean removeMember(String groupId, String accountId) {
		Group g = groups.get(groupId);
		return g != null && g.members.remove(accountId);
	}

	synchronized boolean hasGroup(String groupId) {
		return groups.containsKey(groupId);
	}

	synchronized String groupName(String groupId) {
		Group g = groups.get(groupId);
		return g == null ? "" : g.name;
	}

	/** The group's members in join order; empty for an unknown group. */
	synchronized List<String> members(String groupId) {
		Group g = groups.get(groupId);
		return g == null ? new ArrayList<String>() : new ArrayList<String>(g.members);
	}

	/** MD5 of the sorted member ids joined by ","; changes whenever the members change. */
	synchronized String memberHash(String groupId) {
		List<String> ids = members(groupId);
		Collections.sort(ids);
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return SecurityUtils.encodeByMD5(sb.toString());
	}

	/** Everyone who shares a class with the account, the account included. */
	synchronized Set<String> classmates(String accountId) {
		Set<String> result = new LinkedHashSet<String>();
		for (Group g : groups.values()) {
			if (g.clazz && g.members.contains(accountId)) {
				result.addAll(g.members);
			}
		}
		return result;
	}
}
