/*
 * Runs real WpcfClient connections against a fresh ChatServer for each test, talking to it the way
 * the app does. Each client has a Recorder that collects what the server pushes (splitted parts
 * put back together) and stores replies by message id. send() gives each outgoing message one new
 * id, splits it if it is too big, and waits for every write. The tests cover delivery to offline
 * accounts, groups, class sharing with praise and friend requests, and login and connection
 * failures.
 */
package standin.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The app's chat socket client (WpcfClient + the weixinserver messages) against the chat server stand-in.
 */
public class ChatServerTest {

	/**
	 * Used both to encode the Chinese text bodies and to decode what arrives, so the round trip
	 * can be compared exactly.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Three different 32-character account ids; client() makes each account's token from its own
	 * id with SecurityUtils.encodeByMD5.
	 */
	private static final String A = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	private static final String B = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
	private static final String C = "cccccccccccccccccccccccccccccccc";

	/**
	 * A new server each time: set in startServer before every test and stopped in stopServer after
	 * it.
	 */
	private ChatServer server;

	/** Collects what the server sends; split messages are put back together as the app does. */
	static class Recorder implements WpcfClientHandler {
		/**
		 * Pushed messages in the order they are complete; a splitted message goes in only once its
		 * last part is in.
		 */
		final BlockingQueue<AbstractMessage> messages = new LinkedBlockingQueue<AbstractMessage>();
		/**
		 * Replies keyed by the msgId of the request, so response() can wait for one request in
		 * particular; a second reply with the same id replaces the first.
		 */
		final Map<String, AbstractMessage> responses = new ConcurrentHashMap<String, AbstractMessage>();
		/**
		 * Parts still waiting, keyed by msgId and then by sequence; a part whose sequence is
		 * already there replaces it and does not count twice.
		 */
		final Map<String, Map<Integer, SplitedMessage>> parts = new ConcurrentHashMap<String, Map<Integer, SplitedMessage>>();
		/**
		 * Released once, the first time the server kicks this client out.
		 */
		final CountDownLatch kicked = new CountDownLatch(1);

		@Override
		public void receivedMessage(IoSession ioSession, String fromId, String msgId, int command, byte[] bytes, byte msgVersion) {
			AbstractMessage m = AbstractMessage.fromBytes(command, bytes, msgVersion);
			if (m instanceof SplitedMessage) {
				SplitedMessage part = (SplitedMessage) m;
				if (!parts.containsKey(msgId)) {
					parts.put(msgId, new ConcurrentHashMap<Integer, SplitedMessage>());
				}
				parts.get(msgId).put(part.getSequence(), part);
				// Returns until the count of distinct sequences reaches getSplitedNum; with 3
				// parts, the first two return here and the third goes on to assemble.
				if (parts.get(msgId).size() < part.getSplitedNum()) {
					return;
				}
				// Removing the entry means a later message with the same id starts with no parts.
				m = SplitedMessage.assemble(parts.remove(msgId).values());
			}
			messages.add(m);
		}

		@Override
		public void messageResponsed(String fromId, String msgId, int command, byte[] bytes, byte msgVersion) {
			responses.put(msgId, AbstractMessage.fromBytes(command, bytes, msgVersion));
		}

		@Override
		public void kickedOutByServer() {
			kicked.countDown();
		}

		AbstractMessage next() throws InterruptedException {
			// Waits up to 5 seconds and fails the test with "nothing received" if nothing has
			// come.
			AbstractMessage m = messages.poll(5, TimeUnit.SECONDS);
			assertNotNull("nothing received", m);
			return m;
		}

		AbstractMessage response(String msgId) throws InterruptedException {
			// Checks every 50 ms, at most 100 times, so it gives up after about 5 seconds.
			for (int i = 0; i < 100 && !responses.containsKey(msgId); i++) {
				Thread.sleep(50);
			}
			assertTrue("no response to " + msgId, responses.containsKey(msgId));
			return responses.get(msgId);
		}
	}

	@Before
	public void startServer() {
		server = ChatServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private WpcfClient client(String accountId, Recorder recorder, int heartbeat) {
		WpcfClient client = new WpcfClient("weixinserver", "127.0.0.1", server.getPort(), accountId, "", recorder,
				heartbeat, 3, "");
		// The token is taken from the client's own account id; badTokenNoConnectionDropAndKickOut
		// swaps in B's token to make A's login fail.
		client.setToken(SecurityUtils.encodeByMD5(accountId));
		return client;
	}

	private WpcfClient connected(String accountId, Recorder recorder) throws Exception {
		WpcfClient client = client(accountId, recorder, 30);
		// Stops the help thread before connecting, so these clients do not log in again by
		// themselves after a dropped link.
		client.stopHelpThread();
		assertTrue(client.connect());
		return client;
	}

	/** Sends the message whole or as SplitedMessage parts under one id, as MessageClient.sendForResponse does. */
	private static String send(WpcfClient client, AbstractMessage message) {
		// Every part shares this one id, which is how Recorder on the other end puts them together
		// again.
		String msgId = UUIDUtils.createId();
		for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
			// awaitUninterruptibly blocks until the write is finished, so each part is confirmed
			// written before the next one is sent.
			assertTrue(client.sendMessage(msgId, part.getCommand(), part.getBytes(), null).awaitUninterruptibly().isWritten());
		}
		return msgId;
	}

	@Test
	public void chatToAnOfflineAccountArrivesWhenItConnects_bigOnesSplitBothWays() throws Exception {
		Recorder ra = new Recorder();
		WpcfClient a = connected(A, ra);
		// 2 * MAX_BODY_LENGTH + 100 bytes is more than one body holds, so splitBigMessage has to
		// split it; the fixed seed 7 makes the bytes the same on every run.
		byte[] image = new byte[AbstractMessage.MAX_BODY_LENGTH * 2 + 100];
		new Random(7).nextBytes(image);

		String textId = send(a, new FromClientMsgMessage(A, ToType.USER, B, MsgType.TEXT, "你好".getBytes(UTF8), ""));
		String imageId = send(a, new FromClientMsgMessage(A, ToType.USER, B, MsgType.IMAGE, image, "jpg"));
		// The test expects type 1 in the reply to each send and the image id echoed back as the
		// message.
		FromClientMsgRespMessage resp = (FromClientMsgRespMessage) ra.response(imageId);
		assertEquals(1, resp.getType());
		assertEquals(imageId, resp.getMessage());
		assertEquals(1, ((FromClientMsgRespMessage) ra.response(textId)).getType());
		// B has not connected yet, so the test expects both messages held for it.
		assertEquals(2, server.pending(B).size());

		Recorder rb = new Recorder();
		WpcfClient b = connected(B, rb);
		// On connect, B gets them in the order A sent them, text first, and the image comes whole
		// after reassembly.
		ToClientMsgMessage text = (ToClientMsgMessage) rb.next();
		assertEquals(A, text.getFromAccountId());
		assertEquals("你好", new String(text.getContent(), UTF8));
		ToClientMsgMessage big = (ToClientMsgMessage) rb.next();
		assertEquals(imageId, big.getMsgId());
		assertArrayEquals(image, big.getContent());
		assertTrue(server.pending(B).isEmpty());

		// the full image again, fetched by its message id
		send(b, new ImageMessage(ToType.USER, imageId));
		// The image comes back as a push, so it is read with next() and not with response().
		ImageRespMessage fetched = (ImageRespMessage) rb.next();
		assertArrayEquals(image, fetched.getImgBytes());
		a.close();
		b.close();
	}

	@Test
	public void groupCreateDetailAndGroupChat() throws Exception {
		Recorder ra = new Recorder();
		Recorder rb = new Recorder();
		WpcfClient a = connected(A, ra);
		WpcfClient b = connected(B, rb);

		// Created by A with B and C as members; C never connects in this test.
		String createId = send(a, new GroupCreateMessage(true, "", Arrays.asList(B, C), "三年级"));
		GroupCreateRespMessage created = (GroupCreateRespMessage) ra.response(createId);
		assertTrue(created.isSuccess());
		String detailId = send(b, new GroupDetailMessage(created.getGroupId()));
		GroupDetailRespMessage detail = (GroupDetailRespMessage) rb.response(detailId);
		// The creator is expected first, then the members in the order they were given.
		assertEquals(Arrays.asList(A, B, C), detail.getMemberAccountIds());
		assertEquals("三年级", detail.getGroupName());
		assertEquals(created.getGroupMemberHash(), detail.getGroupMemberHash());

		send(a, new FromClientMsgMessage(A, ToType.GROUP, created.getGroupId(), MsgType.TEXT, "作业".getBytes(UTF8), ""));
		// B is online and gets the push; offline C is expected to keep one pending message, and
		// sender A none.
		ToClientMsgMessage got = (ToClientMsgMessage) rb.next();
		assertEquals(ToType.GROUP.getValue(), got.getToType());
		assertEquals(created.getGroupId(), got.getGroupId());
		assertEquals(created.getGroupMemberHash(), got.getGroupMemberHash());
		assertEquals(1, server.pending(C).size());
		assertTrue(server.pending(A).isEmpty());
		a.close();
		b.close();
	}

	@Test
	public void classCirclePostCommentPraiseAndFriendRequest() throws Exception {
		Recorder ra = new Recorder();
		Recorder rb = new Recorder();
		WpcfClient a = connected(A, ra);
		WpcfClient b = connected(B, rb);
		// The share id is made here, so the same id can be posted twice to test the repeat.
		String shareId = UUIDUtils.createId();

		String postId = send(a, new NewClassShareMessage("春游", 0, null, null, null, 0, 1,
				"00000000000000000000000000000000", shareId));
		assertEquals(1, ((NewClassShareRespMessage) ra.response(postId)).getType());
		String again = send(a, new NewClassShareMessage("春游", 0, null, null, null, 0, 1,
				"00000000000000000000000000000000", shareId));
		// Posting the same shareId again is expected to get type 6 instead of 1.
		assertEquals(6, ((NewClassShareRespMessage) ra.response(again)).getType());

		// a comment and a praise by B are notices for A
		String commentId = send(b, new NewClassShareMessage("好", 1, shareId, null, B));
		NewClassShareRespMessage comment = (NewClassShareRespMessage) rb.response(commentId);
		assertEquals(1, comment.getType());
		// The comment reply is JSON whose top_id is the shared post's id.
		assertTrue(comment.getMessage().contains("\"top_id\":\"" + shareId + "\""));
		// A's count of new notices goes from 1 after the comment to 2 after the praise; asking
		// with FromClientGetNewNumMessage is expected to give 2 again.
		assertEquals(1, ((ToClientNewNumsMessage) ra.next()).getNewNumsCount());
		String praiseId = send(b, new PraiseMessage(shareId, 0));
		PraiseRespMessage praise = (PraiseRespMessage) rb.response(praiseId);
		assertEquals("{\"praiseList\":\"" + B + "\"}", praise.getMessage());
		assertEquals(2, ((ToClientNewNumsMessage) ra.next()).getNewNumsCount());
		send(a, new FromClientGetNewNumMessage());
		assertEquals(2, ((ToClientNewNumsMessage) ra.next()).getNewNumsCount());

		// The request goes to B (first argument) from A (second argument), so it shows up in rb.
		send(a, new FromRequestFriendMessage(B, A, "我是王老师"));
		ToRequestFriendMessage request = (ToRequestFriendMessage) rb.next();
		assertEquals(A, request.getFromAccountId());
		assertEquals("我是王老师", request.getVerifyMessage());
		a.close();
		b.close();
	}

	@Test
	public void badTokenNoConnectionDropAndKickOut() throws Exception {
		// a wrong token is refused
		Recorder r = new Recorder();
		// Help thread still on here; connect is expected to throw WpcfException, not to return
		// false.
		WpcfClient wrong = client(A, r, 30);
		wrong.setToken(SecurityUtils.encodeByMD5(B));
		try {
			wrong.connect();
			fail("login with a wrong token succeeded");
		} catch (WpcfException expected) {
		}
		// a send with no connection is reported as failed
		WriteFuture future = wrong.sendMessage(UUIDUtils.createId(), 1, new byte[0], null);
		assertFalse(future.isWritten());
		assertNotNull(future.getException());

		// after the server drops every link, the client's help thread logs in again
		final CountDownLatch disconnected = new CountDownLatch(1);
		// Heartbeat 1 and the help thread left running, so this client can log in again on its
		// own; it shares r with the failed client.
		WpcfClient a = client(A, r, 1);
		a.setDisconnectedListener(new DisconnectedListener() {
			@Override
			public void onDisconnected() {
				disconnected.countDown();
			}
		});
		assertTrue(a.connect());
		server.dropAll();
		assertTrue(disconnected.await(5, TimeUnit.SECONDS));
		// Waits up to about 5 seconds until both sides agree: the client is logged in and the
		// server has A online.
		for (int i = 0; i < 100 && !(a.isLogined() && server.isOnline(A)); i++) {
			Thread.sleep(50);
		}
		assertTrue(a.isLogined());
		Recorder rb = new Recorder();
		WpcfClient b = connected(B, rb);
		send(b, new FromClientMsgMessage(B, ToType.USER, A, MsgType.TEXT, "again".getBytes(UTF8), ""));
		// The message coming in on r shows the new link delivers pushes.
		assertEquals("again", new String(((ToClientMsgMessage) r.next()).getContent(), UTF8));

		// the server kicks the account out: no reconnect follows
		assertTrue(server.kickOut(A));
		assertTrue(r.kicked.await(5, TimeUnit.SECONDS));
		assertTrue(a.isKickedOutByServer());
		// 1.5 seconds is longer than the 1-second heartbeat, which gives the help thread time to
		// log in again; the next line checks it did not.
		Thread.sleep(1500);
		assertFalse(a.isLogined());

		// logging in B a second time kicks the first B connection
		Recorder rb2 = new Recorder();
		// Logging in as B a second time is expected to kick out the first B, whose recorder gets
		// kickedOutByServer.
		WpcfClient b2 = connected(B, rb2);
		assertTrue(rb.kicked.await(5, TimeUnit.SECONDS));
		assertTrue(b2.isLogined());
		a.close();
		b.close();
		b2.close();
	}
}
