/*
 * MINA-based TCP client that asks an entry server where to log in, may reconnect to the server it
 * names, logs in, and then keeps the session alive with idle-driven heartbeats. connect runs on
 * the caller's thread and blocks; the IO handler runs on MINA threads and hands ENTRY_RESULT and
 * LOGIN_RESULT frames back through a blocking queue, so connect can wait for each reply with a
 * deadline. Incoming MESSAGE frames are passed to the handler in order on a single dispatcher
 * thread, while RESPONSE frames are handled on the IO thread itself. The volatile session,
 * logined, kicked-out and closed-by-user fields are shared between connect, the IO callbacks and a
 * daemon helper thread. The helper thread starts after the first login and calls connect again
 * after an unexpected drop.
 */
package com.selmelia.base.wpcf;

/*
 * 线路格式（所有整数均为大端序）
 *
 * 帧：
 *   int    length      后面所有字节的长度（不含本字段），最大 16M
 *   byte   type        帧类型，见 WpcfFrame.TYPE_*
 *   int    command     业务命令号（控制帧为 0）
 *   byte   version     消息版本
 *   byte[32] msgId     ISO-8859-1，不足补0，多余截掉
 *   short  fromIdLen   + fromId    UTF-8（发送方id，可为空）
 *   short  contextLen  + contextId UTF-8（可为空）
 *   byte[] body        剩余字节
 *
 * 控制帧的 body（字符串均为 short 长度 + UTF-8 字节）：
 *   ENTRY(1)         string serverName, string loginId
 *   ENTRY_RESULT(2)  byte code(0成功), string host, int port, string message
 *                    host 为空表示就在当前连接上登录；否则断开并连接 host:port
 *   LOGIN(3)         string loginId, string pwd, string token, string extraInfo,
 *                    int extLen + byte[] extendedInformation
 *   LOGIN_RESULT(4)  byte code(0成功), string message
 *   HEARTBEAT(5)     空，客户端写空闲 heartbeatInterval 秒时发送；服务器回 HEARTBEAT_ACK(6)
 *   KICKOUT(9)       空，服务器随后关闭连接
 * 业务帧：
 *   MESSAGE(7)       双向；服务器发来的交给 handler.receivedMessage
 *   RESPONSE(8)      服务器对某条 MESSAGE 的响应，msgId 与请求相同，交给 handler.messageResponsed
 *
 * 连接过程：连接 ip:port（入口服务器，失败抛 EntryServerConnectionException）→ ENTRY →
 * ENTRY_RESULT（超时或失败抛 EntryServerException）→ 必要时连接业务服务器 → LOGIN →
 * LOGIN_RESULT（连接失败、超时或失败抛 WpcfException）。
 * 读空闲超过 heartbeatInterval + timeout 秒视为连接已断。
 */

import com.selmelia.base.wpcf.codec.WpcfCodecFactory;
import com.selmelia.base.wpcf.codec.WpcfFrame;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;

import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天长连接客户端（基于 MINA）
 */
public class WpcfClient {

    /**
     * Used for every length-prefixed string in frame bodies.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Version byte sent on control frames and on messages sent without an explicit version.
     */
    private static final byte DEFAULT_MSG_VERSION = 1;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Sent as serverName in ENTRY and used in login error messages.
     */
    private final String server;

    private final String ip;

    private final int port;

    /**
     * Sent as fromId on every outgoing frame and as the first string in ENTRY and LOGIN.
     */
    private final String loginId;

    private final String pwd;

    private final WpcfClientHandler handler;

    /**
     * 心跳间隔（秒）
     */
    private final int heartbeatInterval;

    /**
     * 连接、等待应答的超时（秒）
     */
    private final int timeout;

    private final String extraInfo;

    /**
     * Read only when connect builds the LOGIN body, so it must be set before connect to take
     * effect.
     */
    private String token;

    /**
     * Sent after the login strings with an int length prefix; null is sent as length 0.
     */
    private byte[] extendedInformation;

    /**
     * Called on a new thread each time, only when a logged-in current session closes without
     * close() having been called.
     */
    private DisconnectedListener disconnectedListener;

    /**
     * A new connector is built by each openSession call and disposed by closeSession or after a
     * failed connect.
     */
    private NioSocketConnector connector;

    /**
     * The session sessionClosed compares against; a closed session that is no longer this one is
     * ignored.
     */
    private volatile IoSession session;

    /**
     * Set only after a successful LOGIN_RESULT; cleared by closeSession, by a kickout and when the
     * current session closes.
     */
    private volatile boolean logined = false;

    /**
     * Set by a KICKOUT frame to keep the helper thread from reconnecting; connect clears it again.
     */
    private volatile boolean kickedOutByServer = false;

    /**
     * 主动关闭（close）时为true，此时断开不回调 DisconnectedListener
     */
    private volatile boolean closedByUser = false;

    /**
     * 连接过程中收到的 ENTRY_RESULT / LOGIN_RESULT
     */
    private final BlockingQueue<WpcfFrame> controlFrames = new LinkedBlockingQueue<WpcfFrame>();

    /**
     * 推送消息按顺序在这个线程里交给 handler，避免处理消息时等待响应而阻塞 IO 线程
     */
    private final ThreadPoolExecutor dispatcher = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Nothing sets this back to true, so once stopHelpThread runs no helper thread is started
     * again.
     */
    private volatile boolean helpThreadEnabled = true;

    /**
     * Guarded by this: both startHelpThread and stopHelpThread are synchronized.
     */
    private Thread helpThread;

    public WpcfClient(String server, String ip, int port, String loginId, String pwd, WpcfClientHandler handler,
            int heartbeatInterval, int timeout, String extraInfo) {
        this.server = server;
        this.ip = ip;
        this.port = port;
        this.loginId = loginId;
        this.pwd = pwd;
        this.handler = handler;
        this.heartbeatInterval = heartbeatInterval;
        this.timeout = timeout;
        this.extraInfo = extraInfo;
        // Lets the single dispatcher thread end after 30 s without messages; a new one is created
        // on the next message.
        dispatcher.allowCoreThreadTimeOut(true);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this.disconnectedListener = disconnectedListener;
    }

    /**
     * 停止自动重连的助手线程（由调用方自己负责重连）
     */
    public synchronized void stopHelpThread() {
        helpThreadEnabled = false;
        if (helpThread != null) {
            // Interrupting wakes the helper from its sleep, and it returns.
            helpThread.interrupt();
            helpThread = null;
        }
    }

    public boolean isLogined() {
        // The volatile field is read once so the null check and isConnected apply to the same
        // session.
        IoSession s = session;
        return logined && s != null && s.isConnected();
    }

    public boolean isKickedOutByServer() {
        return kickedOutByServer;
    }

    /**
     * 连接入口服务器、业务服务器并登录，成功返回true
     */
    public synchronized boolean connect() throws WpcfException, EntryServerConnectionException, EntryServerException {
        // Returns at once when already logged in, so a reconnect attempt never disturbs a live
        // session.
        if (isLogined()) {
            return true;
        }
        // Drops whatever an earlier failed or broken attempt left open before the flags are reset.
        closeSession();
        closedByUser = false;
        kickedOutByServer = false;
        // Stale ENTRY_RESULT or LOGIN_RESULT frames must not answer this attempt's waits.
        controlFrames.clear();

        IoSession s;
        try {
            // Blocks for up to timeout seconds; both a thrown error and a null session count as an
            // entry-server connection failure.
            s = openSession(ip, port);
        } catch (RuntimeException e) {
            throw new EntryServerConnectionException("connect " + ip + ":" + port + " failed", e);
        }
        if (s == null) {
            throw new EntryServerConnectionException("connect " + ip + ":" + port + " failed");
        }

        // 向入口服务器询问业务服务器
        s.write(new WpcfFrame(WpcfFrame.TYPE_ENTRY, 0, DEFAULT_MSG_VERSION, null, loginId, null,
                strings(server, loginId)));
        // The write is not awaited; the reply arrives through messageReceived and the queue, and
        // null means no ENTRY_RESULT within timeout seconds.
        WpcfFrame entryResult = waitControlFrame(WpcfFrame.TYPE_ENTRY_RESULT);
        if (entryResult == null) {
            closeSession();
            throw new EntryServerException("entry server no answer");
        }
        String host;
        int hostPort;
        String message;
        byte code;
        try {
            // Fields are read in wire order; a body too short for any of them raises
            // BufferUnderflowException, which becomes EntryServerException.
            ByteBuffer buf = ByteBuffer.wrap(entryResult.getBody());
            code = buf.get();
            host = readString(buf);
            hostPort = buf.getInt();
            message = readString(buf);
        } catch (BufferUnderflowException e) {
            closeSession();
            throw new EntryServerException("bad entry result", e);
        }
        if (code != 0) {
            closeSession();
            throw new EntryServerException("entry server refused(" + code + "): " + message);
        }

        // A non-empty host means the entry server sent us elsewhere: the entry connection is
        // closed and a new one opened, and from here on failures are WpcfException rather than
        // entry exceptions.
        if (host.length() > 0) {
            closeSession();
            try {
                s = openSession(host, hostPort);
            } catch (RuntimeException e) {
                throw new WpcfException("connect " + host + ":" + hostPort + " failed", e);
            }
            if (s == null) {
                throw new WpcfException("connect " + host + ":" + hostPort + " failed");
            }
        }

        // 登录
        byte[] head = strings(loginId, pwd, token, extraInfo);
        byte[] ext = extendedInformation == null ? new byte[0] : extendedInformation;
        // Size is the strings, a 4-byte length and the extra bytes; for example loginId "u1", pwd
        // "p" and null token and extraInfo give 11 bytes of strings, and with 3 extra bytes the
        // body is 18.
        ByteBuffer loginBody = ByteBuffer.allocate(head.length + 4 + ext.length);
        loginBody.put(head);
        loginBody.putInt(ext.length);
        loginBody.put(ext);
        s.write(new WpcfFrame(WpcfFrame.TYPE_LOGIN, 0, DEFAULT_MSG_VERSION, null, loginId, null, loginBody.array()));
        // Waits on the same queue, discarding any frame that is not a LOGIN_RESULT.
        WpcfFrame loginResult = waitControlFrame(WpcfFrame.TYPE_LOGIN_RESULT);
        if (loginResult == null) {
            closeSession();
            throw new WpcfException(server + " login no answer");
        }
        try {
            ByteBuffer buf = ByteBuffer.wrap(loginResult.getBody());
            code = buf.get();
            message = readString(buf);
        } catch (BufferUnderflowException e) {
            closeSession();
            throw new WpcfException("bad login result", e);
        }
        if (code != 0) {
            closeSession();
            throw new WpcfException(server + " login refused(" + code + "): " + message);
        }
        // Marks this session as having logged in, which sessionClosed checks, so a connection that
        // drops before login does not call the DisconnectedListener.
        s.setAttribute("logined", Boolean.TRUE);
        logined = true;
        // Does nothing if the helper already runs or was stopped.
        startHelpThread();
        return true;
    }

    /**
     * 主动关闭连接，不回调 DisconnectedListener；之后仍可 connect
     */
    public void close() {
        // The flag also makes the helper thread skip reconnecting until the next connect resets
        // it.
        closedByUser = true;
        closeSession();
    }

    public WriteFuture sendMessage(String msgId, int command, byte[] body, String contextId) {
        return sendMessage(msgId, command, body, contextId, DEFAULT_MSG_VERSION);
    }

    public WriteFuture sendMessage(String msgId, int command, byte[] body, String contextId, byte msgVersion) {
        // Only the connection is checked, not login state.
        IoSession s = session;
        if (s == null || !s.isConnected()) {
            // Returns an already-failed future instead of throwing, so callers handle both cases
            // through the future.
            WriteFuture future = new DefaultWriteFuture(s);
            future.setException(new IllegalStateException("not connected"));
            return future;
        }
        return s.write(new WpcfFrame(WpcfFrame.TYPE_MESSAGE, command, msgVersion, msgId, loginId, contextId, body));
    }

    private IoSession openSession(String host, int p) {
        // A fresh connector, codec filter and IO handler each time; callers run closeSession
        // first, so the previous connector is already disposed.
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(timeout * 1000L);
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WpcfCodecFactory()));
        connector.setHandler(new ClientIoHandler());
        // With heartbeatInterval 30 and timeout 10, a heartbeat is sent after 30 s without writes
        // and the session is closed after 40 s without reads.
        connector.getSessionConfig().setWriterIdleTime(heartbeatInterval);
        connector.getSessionConfig().setReaderIdleTime(heartbeatInterval + timeout);
        ConnectFuture future = connector.connect(new InetSocketAddress(host, p));
        // Blocks the calling thread until the connect succeeds, fails or hits the connect timeout.
        future.awaitUninterruptibly();
        if (!future.isConnected()) {
            // Disposed here because the connector field is cleared and closeSession will no longer
            // see it.
            connector.dispose();
            connector = null;
            return null;
        }
        session = future.getSession();
        return session;
    }

    private void closeSession() {
        logined = false;
        IoSession s = session;
        // The field is cleared before closeNow, so the sessionClosed this causes sees a session
        // that is no longer current and does not fire the DisconnectedListener.
        session = null;
        if (s != null) {
            s.closeNow();
        }
        NioSocketConnector c = connector;
        connector = null;
        if (c != null) {
            // dispose(false) does not wait for the connector's threads to finish.
            c.dispose(false);
        }
    }

    private WpcfFrame waitControlFrame(byte type) {
        // A fixed deadline, so frames of the wrong type that keep arriving cannot stretch the
        // total wait past timeout seconds.
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        try {
            for (;;) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                WpcfFrame frame = controlFrames.poll(left, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    return null;
                }
                // Frames of any other type are discarded, for example a late ENTRY_RESULT while
                // waiting for LOGIN_RESULT.
                if (frame.getType() == type) {
                    return frame;
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller such as the helper thread can see it and
            // stop.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private synchronized void startHelpThread() {
        if (!helpThreadEnabled || helpThread != null) {
            return;
        }
        helpThread = new HelpThread();
        // Daemon, so this thread does not keep the process alive.
        helpThread.setDaemon(true);
        helpThread.start();
    }

    private static byte[] strings(String... values) {
        byte[][] bs = new byte[values.length][];
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            // A null value is encoded as an empty string.
            bs[i] = values[i] == null ? new byte[0] : values[i].getBytes(UTF8);
            total += 2 + bs[i].length;
        }
        ByteBuffer buf = ByteBuffer.allocate(total);
        for (byte[] b : bs) {
            // Each value becomes a 2-byte length and its UTF-8 bytes; "ab" and null give 00 02 61
            // 62 00 00.
            buf.putShort((short) b.length);
            buf.put(b);
        }
        return buf.array();
    }

    private static String readString(ByteBuffer buf) {
        // Masking reads the length as unsigned, 0 to 65535, so a length above 32767 is not read as
        // negative.
        int len = buf.getShort() & 0xffff;
        byte[] bs = new byte[len];
        buf.get(bs);
        return new String(bs, UTF8);
    }

    private void fireDisconnected() {
        // The listener is read once so a concurrent change cannot pass the null check and then
        // null it out.
        final DisconnectedListener l = disconnectedListener;
        if (l == null) {
            return;
        }
        // 监听器里可能长时间等待（重连延时），不占用 IO 线程
        new Thread() {
            @Override
            public void run() {
                l.onDisconnected();
            }
        }.start();
    }

    /**
     * 连接断开后（非主动关闭、非被踢出）每隔心跳间隔尝试重连
     */
    private class HelpThread extends Thread {
        @Override
        public void run() {
            while (helpThreadEnabled && !Thread.currentThread().isInterrupted()) {
                try {
                    TimeUnit.SECONDS.sleep(heartbeatInterval);
                } catch (InterruptedException e) {
                    return;
                }
                if (!helpThreadEnabled || closedByUser || kickedOutByServer || isLogined()) {
                    continue;
                }
                try {
                    // connect is synchronized, so a retry never overlaps a connect started by the
                    // caller; failures are logged and retried on the next wake-up.
                    connect();
                } catch (Exception e) {
                    logger.warn("reconnect failed: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Runs on MINA IO threads for whichever session is open, sorting incoming frames by type.
     */
    private class ClientIoHandler extends IoHandlerAdapter {

        @Override
        public void messageReceived(final IoSession ioSession, Object message) throws Exception {
            final WpcfFrame frame = (WpcfFrame) message;
            switch (frame.getType()) {
            case WpcfFrame.TYPE_ENTRY_RESULT:
            case WpcfFrame.TYPE_LOGIN_RESULT:
                // Hands the reply to the thread blocked in waitControlFrame; offer on the
                // unbounded queue never blocks the IO thread.
                controlFrames.offer(frame);
                break;
            case WpcfFrame.TYPE_HEARTBEAT:
                // Answers the server's heartbeat so the server sees this side as alive.
                ioSession.write(new WpcfFrame(WpcfFrame.TYPE_HEARTBEAT_ACK, 0, DEFAULT_MSG_VERSION, null, loginId, null, null));
                break;
            case WpcfFrame.TYPE_HEARTBEAT_ACK:
                break;
            case WpcfFrame.TYPE_KICKOUT:
                // The flags are set before the handler call; the session is left open for the
                // server to close, after which sessionClosed notifies the DisconnectedListener.
                kickedOutByServer = true;
                logined = false;
                handler.kickedOutByServer();
                break;
            case WpcfFrame.TYPE_RESPONSE:
                // Handled directly on the IO thread; an exception thrown by the handler reaches
                // exceptionCaught, which closes the session.
                handler.messageResponsed(frame.getFromId(), frame.getMsgId(), frame.getCommand(), frame.getBody(),
                        frame.getVersion());
                break;
            case WpcfFrame.TYPE_MESSAGE:
                // Queued to the single dispatcher thread, so a handler that blocks while waiting
                // for a response does not stall the IO thread that must deliver it.
                dispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.receivedMessage(ioSession, frame.getFromId(), frame.getMsgId(), frame.getCommand(),
                                    frame.getBody(), frame.getVersion());
                        } catch (RuntimeException e) {
                            // The error is logged and the next queued message is still delivered.
                            logger.error("deal message error", e);
                        }
                    }
                });
                break;
            default:
                logger.warn("unknown frame type {}", frame.getType());
            }
        }

        @Override
        public void sessionIdle(IoSession ioSession, IdleStatus status) throws Exception {
            if (status == IdleStatus.READER_IDLE) {
                // 心跳应答也没有收到，连接已不可用
                ioSession.closeNow();
            } else if (status == IdleStatus.WRITER_IDLE) {
                // Sent whenever nothing has been written for heartbeatInterval seconds, including
                // during entry and login.
                ioSession.write(new WpcfFrame(WpcfFrame.TYPE_HEARTBEAT, 0, DEFAULT_MSG_VERSION, null, loginId, null, null));
            }
        }

        @Override
        public void sessionClosed(IoSession ioSession) throws Exception {
            // Sessions already replaced or closed by closeSession are not current, so they leave
            // login state alone.
            boolean wasCurrent = ioSession == session;
            if (wasCurrent) {
                logined = false;
            }
            // 只有已登录的当前连接断开（意外断开或被踢出）才通知
            if (!closedByUser && wasCurrent && ioSession.getAttribute("logined") != null) {
                fireDisconnected();
            }
        }

        @Override
        public void exceptionCaught(IoSession ioSession, Throwable cause) throws Exception {
            logger.warn("session error: {}", cause.toString());
            // If this was the current logged-in session, the sessionClosed that follows calls the
            // DisconnectedListener.
            ioSession.closeNow();
        }
    }
}
