/*
 * Implements IAudioLive over a plain TCP socket. connect opens the link and logs in on a
 * background thread. call sends the call request on another thread, and an OK reply starts two
 * streaming threads: one writes microphone PCM to the socket, the other plays the bytes it
 * receives. connect must finish first, because sendLine fails with "not connected" until the
 * socket is set. pause mutes both directions without stopping the threads, and destroy ends the
 * loops and closes the socket.
 */
package com.obbelix.rtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.obbelix.live.IAudioLive;
import com.obbelix.live.LiveLog;
import com.obbelix.live.NetworkMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * 一对一语音会话：TCP 连接语音服务器（address 为 host[:port]），
 * 文本行完成登录和呼叫（"LOGIN name pwd" / "CALL id"，应答 "OK ..." 表示成功），
 * 之后双向传输 16kHz 单声道 PCM。
 */
public class RtcSession implements IAudioLive {

    /**
     * Used when the address carries no ":port" part.
     */
    private static final int DEFAULT_PORT = 18083;
    private static final int SAMPLE_RATE = 16000;

    private final Context context;
    /**
     * Each user copies this into a local before the null check, so a concurrent destroy clearing
     * it cannot null it between check and call.
     */
    private volatile NetworkMonitor.Listener listener;
    private volatile Socket socket;
    /**
     * Line reader over the socket input, used by sendLine to read each handshake reply.
     */
    private BufferedReader reader;
    /**
     * While set, recorded audio is discarded and received audio is not played, but the worker
     * loops keep running.
     */
    private volatile boolean paused = false;
    private volatile boolean running = false;
    /**
     * bytesSent is added to only by the send thread and bytesReceived only by the receive thread.
     * getStatistics reads both.
     */
    private long bytesSent = 0;
    private long bytesReceived = 0;
    /**
     * Stays 0 until startStreaming runs, which getStatistics uses to report zero elapsed time.
     */
    private long startTime = 0;

    public RtcSession(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(NetworkMonitor.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void connect(final String loginName, final String password, final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = address;
                    int port = DEFAULT_PORT;
                    int colon = address == null ? -1 : address.lastIndexOf(':');
                    if (colon > 0) {
                        host = address.substring(0, colon);
                        // A non-numeric port throws NumberFormatException, which the catch below
                        // reports as call result 0.
                        port = Integer.parseInt(address.substring(colon + 1));
                    }
                    Socket s = new Socket();
                    // Ten-second connect timeout. The field is set only after the connection
                    // succeeds.
                    s.connect(new InetSocketAddress(host, port), 10000);
                    socket = s;
                    reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String reply = sendLine("LOGIN " + loginName + " " + password);
                    // Code 1 only when the reply line starts with "OK". A null reply, meaning the
                    // server closed the stream, counts as 0.
                    notifyCallResult(reply != null && reply.startsWith("OK") ? 1 : 0, reply);
                } catch (Exception e) {
                    LiveLog.e("RtcSession connect error: " + e);
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null.
                    notifyCallResult(0, String.valueOf(e.getMessage()));
                }
            }
        }, "RtcSession-connect").start();
    }

    @Override
    public void call(final String callId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    reply = sendLine("CALL " + callId);
                } catch (IOException e) {
                    // An IOException, including "not connected", becomes the reply text, so it
                    // fails the "OK" check below.
                    reply = String.valueOf(e.getMessage());
                }
                boolean ok = reply != null && reply.startsWith("OK");
                NetworkMonitor.Listener l = listener;
                if (l != null) {
                    l.onCallEnter(ok ? 1 : 0, reply);
                }
                if (ok) {
                    // Streaming begins only after the listener has been told the call was entered.
                    startStreaming();
                }
            }
        }, "RtcSession-call").start();
    }

    /**
     * Synchronized so the connect and call threads cannot interleave one request with another's
     * reply. Each call writes one line and then blocks for exactly one reply line.
     */
    private synchronized String sendLine(String line) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
        // readLine returns null at end of stream, which callers treat as failure.
        return reader.readLine();
    }

    private void notifyCallResult(int code, String des) {
        NetworkMonitor.Listener l = listener;
        if (l != null) {
            l.onCallResult(code, des);
        }
    }

    private void notifyError(int code, String des) {
        NetworkMonitor.Listener l = listener;
        // Errors are reported only while running. Failures caused by destroy closing the socket
        // happen after running is cleared, so they stay silent.
        if (running && l != null) {
            l.onAudioError(code, des);
        }
    }

    private void startStreaming() {
        // Set before the threads start so their loops run at all.
        running = true;
        startTime = System.currentTimeMillis();
        NetworkMonitor.Listener l = listener;
        if (l != null) {
            l.onAudioConnected();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the platform's minimum buffer for 16 kHz mono 16-bit capture, and the read
                // buffer has the same size.
                int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = null;
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                    record.startRecording();
                    byte[] buf = new byte[size];
                    OutputStream out = socket.getOutputStream();
                    // The recorder keeps being read while paused so capture keeps draining, but
                    // those bytes are not sent or counted.
                    while (running) {
                        int n = record.read(buf, 0, buf.length);
                        if (n > 0 && !paused) {
                            out.write(buf, 0, n);
                            bytesSent += n;
                        }
                    }
                } catch (Exception e) {
                    // 1004 marks socket I/O errors. Other recording failures report 1001; the
                    // receive side uses 1002.
                    notifyError(e instanceof IOException ? 1004 : 1001, String.valueOf(e.getMessage()));
                } finally {
                    if (record != null) {
                        record.release();
                    }
                }
            }
        }, "RtcSession-send").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = null;
                try {
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
                            AudioTrack.MODE_STREAM);
                    track.play();
                    byte[] buf = new byte[size];
                    InputStream in = socket.getInputStream();
                    int n;
                    // The loop ends at end of stream (-1) or when running is false. Because
                    // in.read blocks, stopping in practice relies on destroy closing the socket.
                    while (running && (n = in.read(buf)) != -1) {
                        // Counted even while paused, so the statistics reflect network traffic
                        // rather than playback.
                        bytesReceived += n;
                        if (!paused) {
                            track.write(buf, 0, n);
                        }
                    }
                    // Reached when the peer ends the stream. If destroy already cleared running,
                    // notifyError suppresses it.
                    notifyError(1004, "peer closed");
                } catch (Exception e) {
                    notifyError(e instanceof IOException ? 1004 : 1002, String.valueOf(e.getMessage()));
                } finally {
                    if (track != null) {
                        track.release();
                    }
                }
            }
        }, "RtcSession-recv").start();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void destroy() {
        // running is cleared first so the exceptions the closing socket raises in the workers are
        // not reported. Clearing listener means later callbacks find none. Nulling socket makes
        // any later sendLine fail with "not connected".
        running = false;
        listener = null;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * netQuality：按实际收到的数据量估计（0 无数据，1 低于期望的一半，2 正常）
     */
    @Override
    public HashMap<String, String> getStatistics() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Whole seconds since streaming started, or 0 before it.
        long seconds = startTime == 0 ? 0 : (System.currentTimeMillis() - startTime) / 1000;
        // Expected bytes = seconds × 16000 samples × 2 bytes per 16-bit sample, e.g. 10 s gives
        // 320,000.
        long expected = seconds * SAMPLE_RATE * 2;
        String quality = "0";
        if (bytesReceived > 0) {
            // At 10 s, 150,000 received gives 300,000 < 320,000, so "1", while 200,000 gives "2".
            // When expected is 0, any received bytes give "2".
            quality = bytesReceived * 2 < expected ? "1" : "2";
        }
        map.put("netQuality", quality);
        map.put("bytesSent", String.valueOf(bytesSent));
        map.put("bytesReceived", String.valueOf(bytesReceived));
        return map;
    }
}
