/*
 * Stand-in for the chat server ("weixinserver"), which cannot be had. A small MINA server that speaks the
 * wpcf framing of com.selmelia.base.wpcf.WpcfClient (it shares the client's codec) and the weixinserver
 * messages: it answers the entry request on the same connection, logs accounts in by their token
 * (md5 of the account id), answers heartbeats, relays chat messages to accounts and groups, keeps them for
 * accounts that are offline until they log in, reassembles split messages, answers group, image, friend
 * and class-circle requests, and pushes the new-number / new-share notices. All answers come from the seed
 * and from what clients sent. Start: java standin.chat.ChatServer [port] (default 18081).
 */
package standin.chat;

import com.selmelia.base.wpcf.codec.WpcfCodecFactory;
import com.selmelia.base.wpcf.codec.WpcfFrame;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ChatServer {

	public static final int DEFAULT_PORT = 18081;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String ACCOUNT = "standin.chat.account";

	private static final String PARTS = "standin.chat.parts";

	/** A message waiting for (or written to) an account. */
	private static class Outgoing {
		final String msgId;
		final String fromId;
		final AbstractMessage message;

		Outgoing(String msgId, String fromId, AbstractMessage message) {
			this.msgId = msgId;
			this.fromId = fromId;
			this.message = message;
		}
	}

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

	private final ChatDirectory directory = new ChatDirectory();

	private final ClassCircle circle = new ClassCircle(directory);

	/** guards online and pending */
	private final Object lock = new Object();

	private final Map<String, IoSession> online = new HashMap<String, IoSession>();

	private final Map<String, List<Outgoing>> pending = new HashMap<String, List<Outgoing>>();

	private final Map<String, List<AbstractMessage>> delivered = new ConcurrentHashMap<String, List<AbstractMessage>>();

	private final Map<String, List<AbstractMessage>> received = new ConcurrentHashMap<String, List<AbstractMessage>>();

	/** chat message id -> image bytes, for ImageMessage */
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	/** A blessing relayed to a group. */
	public static final class Blessing {
		public final String groupId;
		public final String fromAccountId;
		public final String text;
		public final Date time;

		Blessing(String groupId, String fromAccountId, String text, Date time) {
			this.groupId = groupId;
			this.fromAccountId = fromAccountId;
			this.text = text;
			this.time = time;
		}
	}

	private final List<Blessing> blessings = new CopyOnWriteArrayList<Blessing>();

	/** the groups whose discussion is closed (an OPENMUZZLE relayed to them, no CLOSEMUZZLE since) */
	private final Set<String> muzzled = ConcurrentHashMap.newKeySet();

	/** friend request id -> {to, from} */
	private final Map<String, String[]> friendRequests = new LinkedHashMap<String, String[]>();

	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();

	private int port;

	private ChatServer() {
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the region stand-in's seed, if present. */
	public static ChatServer start(int port) {
		ChatServer server = new ChatServer();
		try {
			server.directory.load(ChatDirectory.defaultSeed());
			server.acceptor.setReuseAddress(true);
			server.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WpcfCodecFactory()));
			server.acceptor.setHandler(server.new Handler());
			server.acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		} catch (IOException e) {
			server.acceptor.dispose();
			throw new UncheckedIOException(e);
		}
		server.port = ((InetSocketAddress) server.acceptor.getLocalAddress()).getPort();
		return server;
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		dropAll();
		acceptor.unbind();
		acceptor.dispose(true);
	}

	/** Closes every connection (as a network loss would); clients may reconnect. */
	public void dropAll() {
		List<IoSession> sessions = new ArrayList<IoSession>(acceptor.getManagedSessions().values());
		for (IoSession s : sessions) {
			s.closeNow().awaitUninterruptibly(2000);
		}
	}

	/** Tells the account's client it is kicked out and closes its connection; false when not online. */
	public boolean kickOut(String accountId) {
		IoSession s;
		synchronized (lock) {
			s = online.remove(accountId);
		}
		if (s == null) {
			return false;
		}
		kick(s);
		return true;
	}

	public boolean isOnline(String accountId) {
		synchronized (lock) {
			IoSession s = online.get(accountId);
			return s != null && s.isConnected();
		}
	}

	/** Messages written to the account, in order (a split message counts once). */
	public List<AbstractMessage> delivered(String accountId) {
		List<AbstractMessage> list = delivered.get(accountId);
		return list == null ? new ArrayList<AbstractMessage>() : new ArrayList<AbstractMessage>(list);
	}

	/** Messages the account sent, after reassembly. */
	public List<AbstractMessage> received(String accountId) {
		List<AbstractMessage> list = received.get(accountId);
		return list == null ? new ArrayList<AbstractMessage>() : new ArrayList<AbstractMessage>(list);
	}

	/** Messages kept for the account until it logs in. */
	public List<AbstractMessage> pending(String accountId) {
		List<AbstractMessage> result = new ArrayList<AbstractMessage>();
		synchronized (lock) {
			List<Outgoing> list = pending.get(accountId);
			if (list != null) {
				for (Outgoing o : list) {
					result.add(o.message);
				}
			}
		}
		return result;
	}

	/** The blessings sent to the groups the account is in, oldest first. */
	public List<Blessing> blessings(String accountId) {
		List<Blessing> result = new ArrayList<Blessing>();
		for (Blessing b : blessings) {
			if (directory.members(b.groupId).contains(accountId)) {
				result.add(b);
			}
		}
		return result;
	}

	/** Whether the group's discussion is closed. */
	public boolean isMuzzled(String groupId) {
		return muzzled.contains(groupId);
	}

	public List<String> groupMembers(String groupId) {
		return directory.members(groupId);
	}

	public Set<String> friendsOf(String accountId) {
		synchronized (friends) {
			Set<String> set = friends.get(accountId);
			return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(set);
		}
	}

	public List<String> shareIds() {
		return circle.shareIds();
	}

	private static void record(Map<String, List<AbstractMessage>> map, String accountId, AbstractMessage m) {
		List<AbstractMessage> list = map.get(accountId);
		if (list == null) {
			list = new CopyOnWriteArrayList<AbstractMessage>();
			List<AbstractMessage> old = map.putIfAbsent(accountId, list);
			if (old != null) {
				list = old;
			}
		}
		list.add(m);
	}

	private void kick(IoSession s) {
		s.write(new WpcfFrame(WpcfFrame.TYPE_KICKOUT, 0, AbstractMessage.DEFAULT_MSG_VERSION, null, null, null, null));
		s.closeOnFlush();
	}

	// ---- sending ----

	/** Writes the message to the account now, or keeps it until the account logs in. */
	private void deliver(final String accountId, final Outgoing o) {
		IoSession s;
		synchronized (lock) {
			s = online.get(accountId);
			if (s == null || !s.isConnected()) {
				keep(accountId, o);
				return;
			}
		}
		WriteFuture last = null;
		for (AbstractMessage part : AbstractMessage.splitBigMessage(o.message)) {
			last = s.write(new WpcfFrame(WpcfFrame.TYPE_MESSAGE, part.getCommand(), part.getMsgVersion(), o.msgId,
					o.fromId, null, part.getBytes()));
		}
		last.addListener(new IoFutureListener<WriteFuture>() {
			@Override
			public void operationComplete(WriteFuture future) {
				if (future.isWritten()) {
					record(delivered, accountId, o.message);
				} else {
					synchronized (lock) {
						keep(accountId, o);
					}
				}
			}
		});
	}

	private void keep(String accountId, Outgoing o) {
		List<Outgoing> list = pending.get(accountId);
		if (list == null) {
			list = new ArrayList<Outgoing>();
			pending.put(accountId, list);
		}
		list.add(o);
	}

	private void push(String accountId, AbstractMessage m) {
		deliver(accountId, new Outgoing(UUIDUtils.createId(), null, m));
	}

	/** Answers the request msgId: a RESPONSE frame, or MESSAGE frames of SplitedMessage parts when big. */
	private void respond(IoSession s, String msgId, AbstractMessage m) {
		AbstractMessage[] parts = AbstractMessage.splitBigMessage(m);
		byte type = parts.length == 1 ? WpcfFrame.TYPE_RESPONSE : WpcfFrame.TYPE_MESSAGE;
		for (AbstractMessage part : parts) {
			s.write(new WpcfFrame(type, part.getCommand(), part.getMsgVersion(), msgId, null, null, part.getBytes()));
		}
	}

	private static WpcfFrame control(byte type, byte[] body) {
		return new WpcfFrame(type, 0, AbstractMessage.DEFAULT_MSG_VERSION, null, null, null, body);
	}

	private static byte[] strings(String... values) {
		int total = 0;
		byte[][] bs = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			bs[i] = values[i] == null ? new byte[0] : values[i].getBytes(UTF8);
			total += 2 + bs[i].length;
		}
		ByteBuffer buf = ByteBuffer.allocate(total);
		for (byte[] b : bs) {
			buf.putShort((short) b.length);
			buf.put(b);
		}
		return buf.array();
	}

	private static String readString(ByteBuffer buf) {
		byte[] bs = new byte[buf.getShort() & 0xffff];
		buf.get(bs);
		return new String(bs, UTF8);
	}

	private static String clean(String id) {
		return id == null ? null : id.replace("\0", "").trim();
	}

	// ---- connection ----

	private void entry(IoSession s) {
		// this server is the business server too: an empty host keeps the client on this connection
		byte[] tail = strings("");
		ByteBuffer body = ByteBuffer.allocate(1 + 2 + 4 + tail.length);
		body.put((byte) 0);
		body.putShort((short) 0);
		body.putInt(0);
		body.put(tail);
		s.write(control(WpcfFrame.TYPE_ENTRY_RESULT, body.array()));
	}

	private void login(IoSession s, WpcfFrame frame) {
		ByteBuffer buf = ByteBuffer.wrap(frame.getBody());
		String loginId = readString(buf);
		readString(buf); // pwd
		String token = readString(buf);
		readString(buf); // extraInfo
		if (loginId.length() == 0 || !SecurityUtils.encodeByMD5(loginId).equals(token)) {
			s.write(result(1, "token mismatch"));
			return;
		}
		IoSession old;
		List<Outgoing> kept;
		synchronized (lock) {
			old = online.put(loginId, s);
			kept = pending.remove(loginId);
		}
		directory.addAccount(loginId);
		s.setAttribute(ACCOUNT, loginId);
		if (old != null && old != s) {
			// the same account logged in again elsewhere
			kick(old);
		}
		s.write(result(0, ""));
		if (kept != null) {
			for (Outgoing o : kept) {
				deliver(loginId, o);
			}
		}
	}

	private static WpcfFrame result(int code, String message) {
		byte[] m = strings(message);
		ByteBuffer body = ByteBuffer.allocate(1 + m.length);
		body.put((byte) code);
		body.put(m);
		return control(WpcfFrame.TYPE_LOGIN_RESULT, body.array());
	}

	// ---- messages ----

	private void message(IoSession s, String account, WpcfFrame frame) {
		AbstractMessage m = AbstractMessage.fromBytes(frame.getCommand(), frame.getBody(), frame.getVersion());
		if (m == null) {
			return;
		}
		if (m instanceof SplitedMessage) {
			m = collect(s, frame.getMsgId(), (SplitedMessage) m);
			if (m == null) {
				return;
			}
		}
		record(received, account, m);
		String msgId = frame.getMsgId();
		if (m instanceof FromClientMsgMessage) {
			FromClientMsgMessage c = (FromClientMsgMessage) m;
			String id = relay(account, clean(msgId), c.getToType(), clean(c.getToId()), c.getMsgType(), c.getContent(), c.getFileFormat());
			// a text is answered with the text as relayed (the sender keeps it as the message's content)
			String answer = c.getMsgType() == MsgType.TEXT && c.getContent() != null ? new String(c.getContent(), UTF8) : id;
			respond(s, msgId, id != null ? new FromClientMsgRespMessage(1, answer) : new FromClientMsgRespMessage(2, "no such group"));
		} else if (m instanceof FromClientMsgExtMessage) {
			FromClientMsgExtMessage c = (FromClientMsgExtMessage) m;
			String id = relay(account, clean(c.getId()), c.getToType(), clean(c.getToId()), c.getMsgType(), c.getContent(), c.getFileFormat());
			respond(s, msgId, id != null ? new FromClientMsgRespMessage(1, id) : new FromClientMsgRespMessage(2, "no such group"));
		} else if (m instanceof GroupCreateMessage) {
			GroupCreateMessage g = (GroupCreateMessage) m;
			List<String> ids = new ArrayList<String>();
			for (String id : g.getMemberAccountIds()) {
				ids.add(clean(id));
			}
			if (g.isNew()) {
				String groupId = directory.createGroup(account, ids, g.getGroupName());
				respond(s, msgId, new GroupCreateRespMessage(true, groupId, directory.memberHash(groupId)));
			} else if (directory.addMembers(clean(g.getGroupId()), ids)) {
				String groupId = clean(g.getGroupId());
				respond(s, msgId, new GroupCreateRespMessage(true, groupId, directory.memberHash(groupId)));
			} else {
				respond(s, msgId, new GroupCreateRespMessage(false, null, null));
			}
		} else if (m instanceof GroupDetailMessage) {
			String groupId = clean(((GroupDetailMessage) m).getGroupId());
			respond(s, msgId, new GroupDetailRespMessage(groupId, directory.memberHash(groupId),
					directory.groupName(groupId), directory.members(groupId)));
		} else if (m instanceof GroupExitMessage) {
			GroupExitMessage g = (GroupExitMessage) m;
			directory.removeMember(clean(g.getGroupId()), clean(g.getAccountId()));
		} else if (m instanceof ImageMessage) {
			String id = ((ImageMessage) m).getMsgId();
			respond(s, msgId, new ImageRespMessage(id, images.get(clean(id))));
		} else if (m instanceof FromRequestFriendMessage) {
			FromRequestFriendMessage f = (FromRequestFriendMessage) m;
			String id = UUIDUtils.createId();
			String to = clean(f.getToAccoutId());
			synchronized (friends) {
				friendRequests.put(id, new String[] { to, account });
			}
			deliver(to, new Outgoing(id, account, new ToRequestFriendMessage(id, to, account, new Date(), f.getVerifyMessage())));
		} else if (m instanceof FromHandleFriendRequestMessage) {
			FromHandleFriendRequestMessage f = (FromHandleFriendRequestMessage) m;
			if (f.getHandleCode() == FriendRequestStateType.AGREE.getValue()) {
				befriend(clean(f.getAccountId()), clean(f.getFromAccountId()));
			}
		} else if (m instanceof NewClassShareMessage) {
			ClassCircle.Outcome outcome = circle.share(account, (NewClassShareMessage) m);
			respond(s, msgId, outcome.response);
			tell(account, outcome);
		} else if (m instanceof PraiseMessage) {
			ClassCircle.Outcome outcome = circle.praise(account, (PraiseMessage) m);
			respond(s, msgId, outcome.response);
			tell(account, outcome);
		} else if (m instanceof FromClientGetNewNumMessage) {
			push(account, new ToClientNewNumsMessage(circle.newNums(account), account));
		} else if (m instanceof FromClientGetNewShareMessage) {
			String last = ((FromClientGetNewShareMessage) m).getLastShareId();
			push(account, new ToClientNewShareMessage(circle.hasNewShare(account, last)));
		}
		// ReadyMessage, ToClientMsgRespMessage and ToRequestFriendRespMessage (receipts) are only recorded
	}

	/** Puts the parts of msgId together once all have come; null until then or when the MD5 fails. */
	@SuppressWarnings("unchecked")
	private AbstractMessage collect(IoSession s, String msgId, SplitedMessage part) {
		Map<String, Map<Integer, SplitedMessage>> all = (Map<String, Map<Integer, SplitedMessage>>) s.getAttribute(PARTS);
		if (all == null) {
			all = new ConcurrentHashMap<String, Map<Integer, SplitedMessage>>();
			s.setAttribute(PARTS, all);
		}
		Map<Integer, SplitedMessage> parts = all.get(msgId);
		if (parts == null) {
			parts = new ConcurrentHashMap<Integer, SplitedMessage>();
			all.put(msgId, parts);
		}
		parts.put(part.getSequence(), part);
		if (parts.size() < part.getSplitedNum()) {
			return null;
		}
		all.remove(msgId);
		return SplitedMessage.assemble(parts.values());
	}

	/**
	 * Relays a chat message to one account or to every other member of a group. Returns the message id it
	 * went under, or null when the group is unknown.
	 */
	private String relay(String from, String msgId, ToType toType, String toId, MsgType msgType, byte[] content, String format) {
		if (msgId == null || msgId.length() != 32) {
			msgId = UUIDUtils.createId();
		}
		// a video or file went up by HTTP under its id first and is named "<fileId>.<ext>": the message goes
		// under the file's id (the receivers build the file's address from it) with the extension as its format
		if ((msgType == MsgType.VIDEO || msgType == MsgType.FILE) && format != null && format.indexOf('.') == 32) {
			msgId = format.substring(0, 32);
			format = format.substring(33);
		}
		if (msgType == MsgType.IMAGE && content != null) {
			images.put(msgId, content);
		}
		Date now = new Date();
		if (toType == ToType.GROUP) {
			if (!directory.hasGroup(toId)) {
				return null;
			}
			if (msgType == MsgType.BLESS) {
				blessings.add(new Blessing(toId, from, content == null ? "" : new String(content, UTF8), now));
			}
			if (msgType == MsgType.OPENMUZZLE) {
				muzzled.add(toId);
			} else if (msgType == MsgType.CLOSEMUZZLE) {
				muzzled.remove(toId);
			}
			String hash = directory.memberHash(toId);
			for (String member : directory.members(toId)) {
				if (!member.equals(from)) {
					deliver(member, new Outgoing(msgId, from, new ToClientMsgMessage(member, from, ToType.GROUP.getValue(),
							toId, hash, msgType.getValue(), content, format, now, msgId)));
				}
			}
		} else {
			directory.addAccount(toId);
			deliver(toId, new Outgoing(msgId, from, new ToClientMsgMessage(toId, from, ToType.USER.getValue(), toId, null,
					msgType.getValue(), content, format, now, msgId)));
		}
		return msgId;
	}

	private void befriend(String a, String b) {
		synchronized (friends) {
			for (String[] pair : new String[][] { { a, b }, { b, a } }) {
				Set<String> set = friends.get(pair[0]);
				if (set == null) {
					set = new LinkedHashSet<String>();
					friends.put(pair[0], set);
				}
				set.add(pair[1]);
			}
		}
	}

	/** Pushes the new-notice counts, and the new-share point to the poster's classmates. */
	private void tell(String account, ClassCircle.Outcome outcome) {
		for (String to : new LinkedHashSet<String>(outcome.newNumsFor)) {
			push(to, new ToClientNewNumsMessage(circle.newNums(to), to));
		}
		if (outcome.newPost) {
			for (String mate : directory.classmates(account)) {
				if (!mate.equals(account) && isOnline(mate)) {
					push(mate, new ToClientNewShareMessage(1));
				}
			}
		}
	}

	private class Handler extends IoHandlerAdapter {

		@Override
		public void messageReceived(IoSession s, Object message) {
			WpcfFrame frame = (WpcfFrame) message;
			String account = (String) s.getAttribute(ACCOUNT);
			switch (frame.getType()) {
			case WpcfFrame.TYPE_ENTRY:
				entry(s);
				break;
			case WpcfFrame.TYPE_LOGIN:
				login(s, frame);
				break;
			case WpcfFrame.TYPE_HEARTBEAT:
				s.write(control(WpcfFrame.TYPE_HEARTBEAT_ACK, null));
				break;
			case WpcfFrame.TYPE_MESSAGE:
				if (account != null) {
					message(s, account, frame);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void sessionClosed(IoSession s) {
			String account = (String) s.getAttribute(ACCOUNT);
			if (account == null) {
				return;
			}
			synchronized (lock) {
				if (online.get(account) == s) {
					online.remove(account);
				}
			}
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			s.closeNow();
		}
	}

	/** java -cp <app classpath> standin.chat.ChatServer [port] */
	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final ChatServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("chat stand-in on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
