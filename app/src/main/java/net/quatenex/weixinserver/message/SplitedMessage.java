package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Command 0x1000. One part of a message whose body is longer than
 * AbstractMessage.MAX_BODY_LENGTH. The body is splitedNum int, sequence int (0-based),
 * originalLength int, originalCommand int, msgVersion byte, the MD5 of the whole original body as
 * 32 ISO-8859-1 bytes (lower-case hex), then the part length int and the part bytes. All parts of
 * one message are sent under the same msgId.
 */
public class SplitedMessage extends AbstractMessage {

	private int splitedNum;
	private int sequence;
	private int originalLength;
	private int originalCommand;
	private String md5;
	private byte[] body;

	public SplitedMessage() {
	}

	public SplitedMessage(int splitedNum, int sequence, int originalLength, int originalCommand, byte msgVersion,
			String md5, byte[] body) {
		this.splitedNum = splitedNum;
		this.sequence = sequence;
		this.originalLength = originalLength;
		this.originalCommand = originalCommand;
		setMsgVersion(msgVersion);
		this.md5 = md5;
		this.body = body;
	}

	@Override
	public int getCommand() {
		return 0x1000;
	}

	@Override
	public byte[] getBytes() {
		int bodyLength = body == null ? 0 : body.length;
		ByteBuffer buf = ByteBuffer.allocate(4 + 4 + 4 + 4 + 1 + 32 + 4 + bodyLength);
		buf.putInt(splitedNum);
		buf.putInt(sequence);
		buf.putInt(originalLength);
		buf.putInt(originalCommand);
		buf.put(getMsgVersion());
		buf.put(StringUtils.getBytes(md5, "iso8859-1"));
		buf.putInt(bodyLength);
		if (body != null) {
			buf.put(body);
		}
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		splitedNum = buf.getInt();
		sequence = buf.getInt();
		originalLength = buf.getInt();
		originalCommand = buf.getInt();
		setMsgVersion(buf.get());
		md5 = getString(buf, 32);
		int bodyLength = buf.getInt();
		body = getBytes(buf, bodyLength);
		return this;
	}

	/**
	 * Puts the parts of one message back together. Returns null when parts are missing or
	 * repeated, the lengths do not add up, or the MD5 of the joined body differs from the one the
	 * parts carry.
	 */
	public static AbstractMessage assemble(Collection<SplitedMessage> parts) {
		if (parts == null || parts.isEmpty()) {
			return null;
		}
		List<SplitedMessage> list = new ArrayList<SplitedMessage>(parts);
		Collections.sort(list, new Comparator<SplitedMessage>() {
			@Override
			public int compare(SplitedMessage m1, SplitedMessage m2) {
				return m1.getSequence() < m2.getSequence() ? -1 : (m1.getSequence() == m2.getSequence() ? 0 : 1);
			}
		});
		SplitedMessage first = list.get(0);
		if (first.getSplitedNum() != list.size() || first.getOriginalLength() < 0) {
			return null;
		}
		long total = 0;
		for (int i = 0; i < list.size(); i++) {
			SplitedMessage m = list.get(i);
			if (m.getSequence() != i || m.getBody() == null) {
				return null;
			}
			total += m.getBody().length;
		}
		if (total != first.getOriginalLength()) {
			log.error("splited length mismatch");
			return null;
		}
		ByteBuffer buf = ByteBuffer.allocate(first.getOriginalLength());
		for (SplitedMessage m : list) {
			buf.put(m.getBody());
		}
		byte[] original = buf.array();
		if (!SecurityUtils.encodeByMD5(original).equals(first.getMd5())) {
			log.error("splited md5 mismatch");
			return null;
		}
		return fromBytes(first.getOriginalCommand(), original, first.getMsgVersion());
	}

	public int getSplitedNum() {
		return splitedNum;
	}

	public int getSequence() {
		return sequence;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	public int getOriginalCommand() {
		return originalCommand;
	}

	public String getMd5() {
		return md5;
	}

	public byte[] getBody() {
		return body;
	}
}
