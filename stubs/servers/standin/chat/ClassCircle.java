/*
 * Stand-in for the chat server ("weixinserver"), which cannot be had: the class circle part. It keeps the
 * posts, comments and praises clients send and counts, per account, the new notices (comments and praises
 * by others on its posts, replies to it) that ToClientNewNumsMessage reports.
 */
package standin.chat;

import com.google.gson.JsonObject;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

public class ClassCircle {

	/** topId of a post that comments on nothing (ClassCircleEditActivity sends this) */
	static final String NO_TOP_ID = "00000000000000000000000000000000";

	static class Share {
		final String id;
		final String userId;
		final String words;
		final int picNum;
		final long creationTime;
		final long seq;
		final List<JsonObject> comments = new ArrayList<JsonObject>();
		final Set<String> praisers = new LinkedHashSet<String>();
		List<byte[]> pics = new ArrayList<byte[]>();
		byte[] voice;
		int voiceLength;
		int shareType;

		Share(String id, String userId, String words, int picNum, long creationTime, long seq) {
			this.id = id;
			this.userId = userId;
			this.words = words;
			this.picNum = picNum;
			this.creationTime = creationTime;
			this.seq = seq;
		}
	}

	/** What a post, comment or praise gives: the answer, and whom to tell. */
	static class Outcome {
		AbstractMessage response;
		/** accounts whose new-notice count went up */
		final List<String> newNumsFor = new ArrayList<String>();
		/** true when a new post was added */
		boolean newPost;
	}

	private final Map<String, Share> shares = new LinkedHashMap<String, Share>();

	private final Set<String> commentIds = new LinkedHashSet<String>();

	/** per account, the post of each of its new notices */
	private final Map<String, List<String>> newNums = new HashMap<String, List<String>>();

	private long seq;

	private final ChatDirectory directory;

	/** the circle of the chat stand-in started last (the region stand-in reads the posts from it) */
	private static volatile ClassCircle current;

	ClassCircle(ChatDirectory directory) {
		this.directory = directory;
		current = this;
	}

	/** The circle of the running chat stand-in, or null: the region stand-in's feed reads it. */
	public static ClassCircle current() {
		return current;
	}

	/** A post as the feed shows it; user ids are the chat accounts (accountId). */
	public static final class Post {
		public final String id;
		public final String account;
		public final String words;
		public final long creationTime;
		public final int shareType;
		public final int voiceLength;
		public final List<byte[]> pics;
		public final byte[] voice;
		/** comments as NewClassShareRespMessage gave them (id, user_id, real_name, words, ...) */
		public final List<JsonObject> comments;
		public final List<String> praisers;

		Post(Share s) {
			id = s.id;
			account = s.userId;
			words = s.words;
			creationTime = s.creationTime;
			shareType = s.shareType;
			voiceLength = s.voiceLength;
			pics = new ArrayList<byte[]>(s.pics);
			voice = s.voice;
			comments = new ArrayList<JsonObject>(s.comments);
			praisers = new ArrayList<String>(s.praisers);
		}
	}

	/** All posts, newest first. */
	public synchronized List<Post> posts() {
		List<Post> posts = new ArrayList<Post>();
		for (Share s : shares.values()) {
			posts.add(0, new Post(s));
		}
		return posts;
	}

	private static String clean(String id) {
		if (id == null) {
			return null;
		}
		String s = id.replace("\0", "").trim();
		return s.length() == 0 ? null : s;
	}

	/** A new post (topId all zeros) or a comment on the post topId. */
	synchronized Outcome share(String account, NewClassShareMessage m) {
		Outcome outcome = new Outcome();
		String topId = clean(m.getTopId());
		String id = clean(m.getShareId());
		long now = System.currentTimeMillis();
		String words = m.getTextContent() == null ? "" : m.getTextContent();
		JsonObject json = new JsonObject();
		if (topId == null || NO_TOP_ID.equals(topId)) {
			if (id == null) {
				id = UUIDUtils.createId();
			}
			if (shares.containsKey(id)) {
				outcome.response = new NewClassShareRespMessage(6, "已分享过同一条");
				return outcome;
			}
			Share share = new Share(id, account, words, m.getPicNum(), now, ++seq);
			if (m.getPicList() != null) {
				share.pics.addAll(m.getPicList());
			}
			share.voice = m.getVoiceContent();
			share.voiceLength = m.getVoiceLength();
			share.shareType = m.getClassShareType();
			shares.put(id, share);
			json.addProperty("id", id);
			json.addProperty("user_id", directory.userId(account));
			json.addProperty("real_name", directory.name(account));
			json.addProperty("creation_time", now);
			json.addProperty("words", words);
			json.addProperty("pic_num", share.picNum);
			json.addProperty("voice_length", m.getVoiceLength());
			outcome.newPost = true;
		} else {
			Share top = shares.get(topId);
			if (top == null) {
				outcome.response = new NewClassShareRespMessage(2, "分享不存在");
				return outcome;
			}
			// the app sends its user id or a fresh id here; comments get their own id when it repeats
			if (id == null || commentIds.contains(id) || shares.containsKey(id)) {
				id = UUIDUtils.createId();
			}
			commentIds.add(id);
			json.addProperty("id", id);
			json.addProperty("real_name", directory.name(account));
			json.addProperty("creation_time", now);
			// the app names whom it replies to by user id; the circle keeps accounts
			String replyAccount = directory.account(clean(m.getReplyUserId()));
			if (replyAccount != null) {
				json.addProperty("reply_user_id", replyAccount);
				json.addProperty("reply_name", directory.name(replyAccount));
			}
			json.addProperty("top_id", topId);
			json.addProperty("user_id", account);
			json.addProperty("words", words);
			top.comments.add(json);
			if (!top.userId.equals(account)) {
				countNew(top.userId, topId, outcome);
			}
			if (replyAccount != null && !replyAccount.equals(account) && !replyAccount.equals(top.userId)) {
				countNew(replyAccount, topId, outcome);
			}
			// the answer names users by user id, as the app knows them
			json = json.deepCopy();
			json.addProperty("user_id", directory.userId(account));
			if (replyAccount != null) {
				json.addProperty("reply_user_id", directory.userId(replyAccount));
			}
		}
		outcome.response = new NewClassShareRespMessage(1, json.toString());
		return outcome;
	}

	/** Praises the post, or takes the praise back when the account had praised it already. */
	synchronized Outcome praise(String account, PraiseMessage m) {
		Outcome outcome = new Outcome();
		Share top = shares.get(clean(m.getTopId()));
		if (top == null) {
			outcome.response = new PraiseRespMessage(2, "分享不存在");
			return outcome;
		}
		if (!top.praisers.remove(account)) {
			top.praisers.add(account);
			if (!top.userId.equals(account)) {
				countNew(top.userId, top.id, outcome);
			}
		}
		StringBuilder names = new StringBuilder();
		for (String p : top.praisers) {
			if (names.length() > 0) {
				names.append(' ');
			}
			names.append(directory.name(p));
		}
		JsonObject json = new JsonObject();
		json.addProperty("praiseList", names.toString());
		outcome.response = new PraiseRespMessage(1, json.toString());
		return outcome;
	}

	private void countNew(String account, String shareId, Outcome outcome) {
		if (!newNums.containsKey(account)) {
			newNums.put(account, new ArrayList<String>());
		}
		newNums.get(account).add(shareId);
		outcome.newNumsFor.add(account);
	}

	/** The region stand-in's deletePersonalClassShare: the account's own post goes, with its comments, praises and new notices. */
	public synchronized boolean delete(String account, String shareId) {
		Share share = shares.get(clean(shareId));
		if (share == null || !share.userId.equals(account)) {
			return false;
		}
		shares.remove(share.id);
		for (List<String> notices : newNums.values()) {
			notices.removeAll(Collections.singleton(share.id));
		}
		return true;
	}

	/** The region stand-in's deletePersonalClassShare for a comment: the account's own comment goes from its post. */
	public synchronized boolean deleteComment(String account, String commentId) {
		for (Share share : shares.values()) {
			for (JsonObject c : share.comments) {
				if (c.get("id").getAsString().equals(clean(commentId)) && c.get("user_id").getAsString().equals(account)) {
					return share.comments.remove(c);
				}
			}
		}
		return false;
	}

	/** The region stand-in's clearAllNewNums: the account has no new notices any more. */
	public synchronized void clearNewNums(String account) {
		newNums.remove(account);
	}

	synchronized int newNums(String account) {
		List<String> notices = newNums.get(account);
		return notices == null ? 0 : notices.size();
	}

	/**
	 * 1 when a classmate posted after lastShareId (after nothing, if the account does not know that post),
	 * else 0.
	 */
	synchronized int hasNewShare(String account, String lastShareId) {
		Share last = shares.get(clean(lastShareId));
		long after = last == null ? 0 : last.seq;
		Set<String> classmates = directory.classmates(account);
		for (Share s : shares.values()) {
			if (s.seq > after && !s.userId.equals(account) && classmates.contains(s.userId)) {
				return 1;
			}
		}
		return 0;
	}

	synchronized List<String> shareIds() {
		return new ArrayList<String>(shares.keySet());
	}
}
