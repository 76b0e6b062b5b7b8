/*
 * Holds the state of one client connection: its MINA IoSession, an assigned id, the user name
 * bound after login, the login time, and counters of messages sent and received. The session
 * manager creates one instance per connection and fills in the user name later. When the session
 * is dropped, the manager stamps the removal time and queues the instance, then calls dispose once
 * the underlying connection is closed.
 */
package com.selmelia.base.wpcf.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

/**
 * 用户会话
 */
public class UserSession {

    /**
     * session付给用户的唯一名称
     */
    private String uuid;

    /**
     * session移除的时间
     */
    private volatile long removedTimeMillis;

    /**
     * Set once at construction, so it records when the object was created, not when the user name
     * was bound.
     */
    private final Date loginDate = new Date();

    /**
     * session对应的连接
     */
    private IoSession session;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * Atomic because counts may be added from several I/O threads at once without a lock.
     */
    private final AtomicInteger sendCount = new AtomicInteger(0);

    private final AtomicInteger receiveCount = new AtomicInteger(0);

    /**
     * @return the removedTimeMillis
     */
    public long getRemovedTimeMillis() {
        return removedTimeMillis;
    }

    /**
     * 将移除时间设为当前时间
     */
    public void setRemovedTimeMillis() {
        // The field is volatile because this is written by request threads and read by the
        // manager's cleanup thread, which compares it against the current time.
        this.removedTimeMillis = System.currentTimeMillis();
    }

    public int getSendCount() {
        return sendCount.get();
    }

    public void addSendCount(int sendCount) {
        this.sendCount.addAndGet(sendCount);
    }

    public int getReceiveCount() {
        return receiveCount.get();
    }

    public void addReceiveCount(int receiveCount) {
        this.receiveCount.addAndGet(receiveCount);
    }

    public Date getLoginDate() {
        // Returns a new Date so a caller cannot change the stored login time through the returned
        // object.
        return new Date(loginDate.getTime());
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid
     *            the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the session
     */
    public IoSession getSession() {
        return session;
    }

    /**
     * @param session
     *            the session to set
     */
    public void setSession(IoSession session) {
        this.session = session;
    }

    /**
     * Builds a fresh object from the argument, not from this instance, copying only the connection
     * and id; the user name, removal time, login date and counters start fresh.
     */
    public UserSession copy(UserSession source) {
        UserSession userSession = new UserSession();
        userSession.setSession(source.getSession());
        userSession.setUuid(source.getUuid());
        return userSession;
    }

    public void dispose() {
        // Drops references so a disposed entry no longer holds the connection; the counters and
        // login date are left as they are.
        this.session = null;
        this.userName = null;
        this.uuid = null;
    }
}
