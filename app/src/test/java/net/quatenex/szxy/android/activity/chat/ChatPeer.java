/*
 * Acts as a second chat client in tests. It uses the app's own WpcfClient against the local chat
 * server on the given port, with the MD5 of its account id as token. receivedMessage decodes
 * incoming messages, collects split ones by message id until every part has arrived and then
 * assembles them, and puts whole messages into a blocking queue that next() polls. send splits big
 * messages through AbstractMessage and waits for each part to be written. upload posts a file with
 * signed fields to the region server's uploadFile page, as the app does before the chat message
 * that refers to it.
 */
package net.quatenex.szxy.android.activity.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.SplitedMessage;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

import standin.region.RegionServer;

/** The other end of a chat: a second account on the chat stand-in through the app's own socket client. */
public class ChatPeer implements WpcfClientHandler {

	/**
	 * Fixed account ids that tests use for the sender and receiver on both ends.
	 */
	public static final String TEACHER = "43d0bbc1f17e62523186cc4b9bf5e859";
	public static final String PARENT = "8c346a52740c523ef9476d187a2df26c";

	/**
	 * Filled by the client's receive callback and drained by the test thread through poll.
	 */
	private final BlockingQueue<AbstractMessage> messages = new LinkedBlockingQueue<AbstractMessage>();
	/**
	 * Message id to its parts, keyed by sequence number; an entry lives only until all parts are
	 * in.
	 */
	private final Map<String, Map<Integer, SplitedMessage>> parts = new ConcurrentHashMap<String, Map<Integer, SplitedMessage>>();
	private final WpcfClient client;
	private final String accountId;

	public ChatPeer(String accountId, int port) throws Exception {
		this.accountId = accountId;
		client = new WpcfClient("weixinserver", "127.0.0.1", port, accountId, "", this, 30, 3, "");
		// The token is set before connect, which fails the test if it cannot connect.
		client.setToken(SecurityUtils.encodeByMD5(accountId));
		client.stopHelpThread();
		assertTrue(client.connect());
	}

	/** Sends the message (in parts when big) and gives its id. */
	public String send(AbstractMessage message) {
		// One id for every part, so the receiver can group them under it.
		String msgId = UUIDUtils.createId();
		for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
			// Blocks until each write completes and fails the test on any part that was not
			// written.
			assertTrue(client.sendMessage(msgId, part.getCommand(), part.getBytes(), null).awaitUninterruptibly().isWritten());
		}
		return msgId;
	}

	/** The next message of the given class pushed to this account (others are skipped). */
	@SuppressWarnings("unchecked")
	public <T extends AbstractMessage> T next(Class<T> type) throws InterruptedException {
		// Ten-second deadline. Polling in 200 ms steps rechecks it; messages of another class are
		// dropped, not put back.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			AbstractMessage m = messages.poll(200, TimeUnit.MILLISECONDS);
			// An empty poll gives null, which isInstance rejects.
			if (type.isInstance(m)) {
				return (T) m;
			}
		}
		// assertNotNull on null always fails here; the return only satisfies the compiler.
		assertNotNull("nothing received of " + type.getSimpleName(), null);
		return null;
	}

	/** Puts a video / file up on the region server as the app does before its chat message (uploadFile). */
	public void upload(RegionServer region, String fileId, String format, MsgType msgType, byte[] content) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("accountId", accountId);
		fields.put("fileId", fileId);
		fields.put("fileFormat", format);
		fields.put("msgType", "" + msgType.getValue());
		fields.put("classId", "");
		RequestParams params = new RequestParams(fields);
		// The signature covers the text fields, keyed with the account id, and is added before the
		// file part.
		params.put("securyKey", RegionServer.signParams(fields, accountId));
		params.put("fileItem", new ByteArrayInputStream(content), fileId + "." + format);
		final String[] answer = new String[1];
		// SyncHttpClient runs the handler before post returns, so answer is set by the next line.
		new SyncHttpClient().post(region.baseUrl() + "/user/uploadFile.htm", params, new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answer[0] = responseString;
			}

			// The body is kept on failure as well, so the assertion message shows what the server
			// said.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				answer[0] = responseString;
			}
		});
		try {
			// Only a JSON reply whose success field is "1" passes.
			assertTrue("upload: " + answer[0], "1".equals(new JSONObject(answer[0]).getString("success")));
		} catch (JSONException e) {
			// A reply that is not JSON also fails, with the raw body in the message.
			throw new AssertionError("upload: " + answer[0]);
		}
	}

	public void close() {
		client.close();
	}

	@Override
	public void receivedMessage(IoSession ioSession, String fromId, String msgId, int command, byte[] bytes, byte msgVersion) {
		AbstractMessage m = AbstractMessage.fromBytes(command, bytes, msgVersion);
		if (m instanceof SplitedMessage) {
			SplitedMessage part = (SplitedMessage) m;
			if (!parts.containsKey(msgId)) {
				parts.put(msgId, new ConcurrentHashMap<Integer, SplitedMessage>());
			}
			parts.get(msgId).put(part.getSequence(), part);
			// Waits until the map holds splitedNum parts; a repeated sequence number overwrites
			// its entry, so it is never counted twice.
			if (parts.get(msgId).size() < part.getSplitedNum()) {
				return;
			}
			// Removing the entry frees the id, so a later message with the same id starts with no
			// parts.
			m = SplitedMessage.assemble(parts.remove(msgId).values());
		}
		messages.add(m);
	}

	/**
	 * Server replies to sent messages are ignored.
	 */
	@Override
	public void messageResponsed(String fromId, String msgId, int command, byte[] bytes, byte msgVersion) {
	}

	/**
	 * Being kicked out is ignored; no state changes.
	 */
	@Override
	public void kickedOutByServer() {
	}
}
