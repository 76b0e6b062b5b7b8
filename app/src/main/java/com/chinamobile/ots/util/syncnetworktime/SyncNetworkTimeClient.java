/*
 * Asks an NTP server for the time with one UDP request and reply. requestTime writes the local
 * send time into a 48-byte packet, reads the server's timestamps from the reply in the same
 * buffer, and stores the local time corrected by the measured clock offset for getNtpTime.
 * Timestamps are converted between milliseconds since 1970 and NTP seconds since 1900 with a
 * 32-bit binary fraction.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client (RFC 4330)
 */
public class SyncNetworkTimeClient {
	/**
	 * Byte offsets of the originate, receive and transmit timestamps in the packet. Each is 8
	 * bytes, 4 of seconds and 4 of fraction.
	 */
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;
	// seconds between 1900 and 1970
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	/**
	 * Zero until the first successful request; a failed request leaves the previous value.
	 */
	private long ntpTime;

	/**
	 * @return true if the time was received; then getNtpTime gives it
	 */
	public boolean requestTime(String host, int timeout, int port) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);
			// 3 | (3 << 3) = 27, which sets leap indicator 0, version 3 and mode 3 (client).
			buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
			long requestTime = System.currentTimeMillis();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTime = System.currentTimeMillis();

			// The server copies the request's transmit time into the originate field, so this is
			// the local send time T1.
			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// With T1=1000, T2=1600, T3=1700 and T4=1200, offset = (600 + 500) / 2 = 550, so
			// ntpTime = 1200 + 550 = 1750.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + clockOffset;
			return true;
		} catch (Exception e) {
			// Any failure, including a receive timeout, returns false and leaves ntpTime
			// unchanged.
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	private long read32(byte[] buffer, int offset) {
		long b0 = buffer[offset] & 0xFF;
		long b1 = buffer[offset + 1] & 0xFF;
		long b2 = buffer[offset + 2] & 0xFF;
		long b3 = buffer[offset + 3] & 0xFF;
		return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
	}

	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// A fraction of 0x80000000 gives 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// The lowest fraction byte is random, so only the top three bytes carry the milliseconds.
		buffer[offset++] = (byte) (Math.random() * 255.0);
	}
}
