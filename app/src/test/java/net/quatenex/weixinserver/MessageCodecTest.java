/*
 * Checks AbstractMessage's byte codec on the plain JVM. A message is encoded with getBytes and
 * decoded with fromBytes, which takes its command and version. A message larger than
 * MAX_BODY_LENGTH is cut by splitBigMessage into SplitedMessage parts; each part goes through the
 * codec, and SplitedMessage.assemble joins them again. The refusal tests check that assemble
 * returns null when a part's body or MD5 is altered or a part is missing.
 */
package net.quatenex.weixinserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;

import org.junit.Test;

/**
 * Plain JVM tests of the chat wire messages: round trip, splitting and reassembly.
 */
public class MessageCodecTest {

	/**
	 * 32-character hex strings used as account, group and message ids; MSG_ID also serves as a
	 * member hash and a member account id below.
	 */
	private static final String ACCOUNT = "0123456789abcdef0123456789abcdef";
	private static final String GROUP = "fedcba9876543210fedcba9876543210";
	private static final String MSG_ID = "11112222333344445555666677778888";

	@Test
	public void toClientMsgSurvivesGetBytesAndFromBytes() {
		byte[] content = "你好，班级".getBytes(java.nio.charset.Charset.forName("UTF-8"));
		// A time with a non-zero millisecond part, so the Date equality below also checks that
		// milliseconds survive encoding.
		Date sent = new Date(1700000000123L);
		ToClientMsgMessage original = new ToClientMsgMessage(ACCOUNT, ACCOUNT, ToType.GROUP.getValue(), GROUP, GROUP,
				MsgType.IMAGE.getValue(), content, "jpg", sent, MSG_ID);

		// Decodes with the original's own version, which is checked again at the end.
		AbstractMessage back = AbstractMessage.fromBytes(original.getCommand(), original.getBytes(), original.getMsgVersion());

		assertTrue(back instanceof ToClientMsgMessage);
		ToClientMsgMessage m = (ToClientMsgMessage) back;
		assertEquals(ACCOUNT, m.getFromAccountId());
		assertEquals(ToType.GROUP.getValue(), m.getToType());
		assertEquals(GROUP, m.getGroupId());
		assertEquals(GROUP, m.getGroupMemberHash());
		assertEquals(MsgType.IMAGE.getValue(), m.getMsgType());
		assertArrayEquals(content, m.getContent());
		assertEquals("jpg", m.getFileFormat());
		assertEquals(sent, m.getSendTime());
		assertEquals(MSG_ID, m.getMsgId());
		assertEquals(ACCOUNT, m.getToAccountId());
		assertEquals(original.getMsgVersion(), m.getMsgVersion());
	}

	@Test
	public void groupDetailRespSurvivesGetBytesAndFromBytes() {
		GroupDetailRespMessage original = new GroupDetailRespMessage(GROUP, MSG_ID, "三年级二班",
				Arrays.asList(ACCOUNT, MSG_ID));

		// The version is given as 1 here; the cast throws if the command decodes to another class.
		GroupDetailRespMessage m = (GroupDetailRespMessage) AbstractMessage.fromBytes(original.getCommand(),
				original.getBytes(), (byte) 1);

		assertEquals(GROUP, m.getGroupId());
		assertEquals(MSG_ID, m.getGroupMemberHash());
		assertEquals("三年级二班", m.getGroupName());
		assertEquals(Arrays.asList(ACCOUNT, MSG_ID), m.getMemberAccountIds());
	}

	@Test
	public void unknownCommandGivesNull() {
		// An unknown command with an empty body yields null rather than an exception.
		assertNull(AbstractMessage.fromBytes(0x7fff, new byte[0], (byte) 1));
	}

	@Test
	public void smallMessageIsNotSplit() {
		// Ten bytes of content is far under MAX_BODY_LENGTH; assertSame proves splitting returns
		// the message itself, not a copy.
		FromClientMsgMessage m = new FromClientMsgMessage(ACCOUNT, ToType.USER, ACCOUNT, MsgType.TEXT, new byte[10], "");
		AbstractMessage[] parts = AbstractMessage.splitBigMessage(m);
		assertEquals(1, parts.length);
		assertSame(m, parts[0]);
	}

	@Test
	public void bigMessageSurvivesSplitAndReassembly() {
		// More than three bodies' worth of content, so the split is expected to give four parts.
		byte[] content = randomBytes(AbstractMessage.MAX_BODY_LENGTH * 3 + 123);
		FromClientMsgMessage original = new FromClientMsgMessage(ACCOUNT, ToType.GROUP, GROUP, MsgType.IMAGE, content, "png");

		List<SplitedMessage> received = sendAndReceive(AbstractMessage.splitBigMessage(original));
		assertEquals(4, received.size());
		// parts may arrive in any order
		Collections.reverse(received);

		// assemble returns null on any failure, hence the null check before the cast.
		AbstractMessage back = SplitedMessage.assemble(received);
		assertNotNull(back);
		FromClientMsgMessage m = (FromClientMsgMessage) back;
		assertEquals(ToType.GROUP, m.getToType());
		assertEquals(GROUP, m.getToId());
		assertEquals(MsgType.IMAGE, m.getMsgType());
		assertArrayEquals(content, m.getContent());
		assertEquals("png", m.getFileFormat());
		assertEquals(ACCOUNT, m.getFromAccountId());
	}

	@Test
	public void wrongMd5IsRefused() {
		// More than two bodies' worth, so the split gives at least three parts and indexes 1 and 2
		// used in these tests exist.
		byte[] content = randomBytes(AbstractMessage.MAX_BODY_LENGTH * 2 + 1);
		FromClientMsgMessage original = new FromClientMsgMessage(ACCOUNT, ToType.USER, ACCOUNT, MsgType.FILE, content, "zip");
		List<SplitedMessage> received = sendAndReceive(AbstractMessage.splitBigMessage(original));

		// one byte of one part changed on the way: same lengths, different MD5
		SplitedMessage p = received.get(1);
		// The altered copy is wrapped in a new part with every other field unchanged, so only the
		// body differs.
		byte[] body = p.getBody().clone();
		// XOR with 0x55 flips four bits of the middle byte, keeping every length, so only the MD5
		// check can catch it.
		body[body.length / 2] ^= 0x55;
		received.set(1, new SplitedMessage(p.getSplitedNum(), p.getSequence(), p.getOriginalLength(),
				p.getOriginalCommand(), p.getMsgVersion(), p.getMd5(), body));
		assertNull(SplitedMessage.assemble(received));

		// a part that carries another MD5
		received = sendAndReceive(AbstractMessage.splitBigMessage(original));
		SplitedMessage q = received.get(0);
		received.set(0, new SplitedMessage(q.getSplitedNum(), q.getSequence(), q.getOriginalLength(),
				q.getOriginalCommand(), q.getMsgVersion(), "00000000000000000000000000000000", q.getBody()));
		assertNull(SplitedMessage.assemble(received));
	}

	@Test
	public void missingPartIsRefused() {
		byte[] content = randomBytes(AbstractMessage.MAX_BODY_LENGTH * 2 + 1);
		FromClientMsgMessage original = new FromClientMsgMessage(ACCOUNT, ToType.USER, ACCOUNT, MsgType.FILE, content, "zip");
		List<SplitedMessage> received = sendAndReceive(AbstractMessage.splitBigMessage(original));
		// Drops the third part; counts and lengths no longer add up.
		received.remove(2);
		assertNull(SplitedMessage.assemble(received));
	}

	/** Each part goes through getBytes / fromBytes as it would on the wire. */
	private static List<SplitedMessage> sendAndReceive(AbstractMessage[] parts) {
		List<SplitedMessage> list = new ArrayList<SplitedMessage>();
		for (AbstractMessage part : parts) {
			// Each encoded part must fit within the body limit plus 64 bytes.
			assertTrue(part.getBytes().length <= AbstractMessage.MAX_BODY_LENGTH + 64);
			AbstractMessage back = AbstractMessage.fromBytes(part.getCommand(), part.getBytes(), part.getMsgVersion());
			// The cast throws if any part does not decode back as a SplitedMessage.
			list.add((SplitedMessage) back);
		}
		return list;
	}

	private static byte[] randomBytes(int n) {
		byte[] bs = new byte[n];
		// A fixed seed of 42 gives the same bytes on every run, so a failure reproduces.
		new Random(42).nextBytes(bs);
		return bs;
	}
}
