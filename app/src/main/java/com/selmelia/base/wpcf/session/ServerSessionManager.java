/*
 * Keeps every live connection in memory, keyed by an id, plus a map from user name to the id of
 * that user's current connection. A connection is registered on accept and bound to a user name at
 * login; a second login by the same user retires the earlier connection. Retired connections go
 * into a shared list together with their removal time. A background thread closes them after a
 * grace period and drops them once closed or timed out. A helper task starts that thread and
 * restarts it within about ten seconds whenever it stops.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理所有会话连接，session不做持久化，只在内存中存在
 */
public class ServerSessionManager {

    /**
     * id to session entry; the source of truth for which connections are live.
     */
    private ConcurrentMap<String, UserSession> sessions = null;

    /**
     * userName - uuid映射
     */
    private ConcurrentMap<String, String> userSessionMap = null;

    /**
     * Synchronized list, written by request threads and drained by ManagerThread under its own
     * lock.
     */
    private List<UserSession> removedSessions = null;

    /**
     * Set by ManagerThread while it loops and cleared in its finally block; the helper checks it
     * to decide whether to start a new one.
     */
    private volatile boolean managerThreadRunning = false;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only set through setLastSession; nothing else in this class reads or updates these two
     * fields.
     */
    private String lastSessionName = null;

    private IoSession lastSession = null;

    private final ExecutorService taskExecutorForRemoveSessions;

    public ServerSessionManager() {
        super();
        this.sessions = new ConcurrentHashMap<String, UserSession>();
        this.userSessionMap = new ConcurrentHashMap<String, String>();
        this.removedSessions = Collections.synchronizedList(new ArrayList<UserSession>());

        taskExecutorForRemoveSessions = Executors.newSingleThreadExecutor();
        // The single-thread executor runs the helper's run method as a plain task, so the helper's
        // loop occupies that executor for the life of the process.
        taskExecutorForRemoveSessions.submit(new ManagerHelpThread());
    }

    /**
     * The id is stored on the IoSession so later calls that only hold the connection, such as
     * modifySession, can find the entry.
     */
    public void addSession(String uuid, IoSession session) {
        // 方便销毁session时，查找uuid
        session.setAttribute("sessionName", uuid);

        UserSession userSession = new UserSession();
        userSession.setSession(session);
        userSession.setUuid(uuid);
        this.sessions.put(uuid, userSession);
    }

    /**
     * 登录成功后绑定用户名，并移除该用户之前的会话
     * 
     * @param session
     * @param commUser
     */
    public void modifySession(IoSession session, CommUser commUser) {
        // Requires addSession to have run for this connection; otherwise the lookup finds nothing
        // and the login is not bound.
        String uuid = (String) session.getAttribute("sessionName");
        UserSession userSession = this.sessions.get(uuid);
        if (userSession != null) {
            userSession.setUserName(commUser.getName());

            // putIfAbsent either binds a first login atomically or returns the id already bound to
            // that name.
            String oldUuid = this.userSessionMap.putIfAbsent(commUser.getName(), uuid);

            if (oldUuid != null) {
                // Example: user "a" is bound to u1 and logs in again on u2. putIfAbsent returns
                // u1, the old binding is removed, u1's entry is moved to the removal queue, and
                // then "a" is mapped to u2.
                this.userSessionMap.remove(commUser.getName());

                // If the same connection logs in twice, nothing is retired and the binding is
                // simply restored.
                if (!oldUuid.equals(uuid)) {
                    UserSession oldUserSession = this.sessions.get(oldUuid);
                    // 移除上次session
                    this.sessions.remove(oldUuid);

                    if (oldUserSession != null) {
                        oldUserSession.setRemovedTimeMillis();
                        this.removedSessions.add(oldUserSession);
                    }
                }

                this.userSessionMap.put(commUser.getName(), uuid);
            }

        }
    }

    public IoSession getSession(String sessionName) {
        // The name must be registered; a missing entry makes get return null and this call throws
        // NullPointerException.
        return this.sessions.get(sessionName).getSession();
    }

    /**
     * 
     * @param session
     * @param uuid
     *            session在sessionManager中的唯一标识
     */
    public void removeSession(IoSession session, String uuid) {
        // Removing by id first means a second call for the same id finds nothing and does no
        // further work.
        UserSession userSession = this.sessions.remove(uuid);
        if (userSession != null) {

            String userName = userSession.getUserName();
            if (userName != null) {
                // The two-argument remove unbinds only if the name still points to this id. After
                // a re-login the name maps to the newer id, so the newer binding survives and the
                // warning is logged.
                boolean unbound = userSessionMap.remove(userName, uuid);
                if (!unbound) {
                    logger.warn("userSessionMap.remove() failed,removedUuid:{},userName:{}", uuid, userName);
                }
            }
            userSession.setUserName(null);

            userSession.setRemovedTimeMillis();
            this.removedSessions.add(userSession);
        }
    }

    public String getLastSessionName() {
        return lastSessionName;
    }

    public String getFirstSessionName() {
        // Returns whichever key the concurrent map's iterator yields first, which is not tied to
        // insertion order, or null when the map is empty.
        return this.sessions.entrySet().iterator().hasNext() ? this.sessions.keySet().iterator().next() : null;
    }

    public IoSession getLastSession() {
        return lastSession;
    }

    public void setLastSession(String lastSessionName, IoSession lastSession) {
        this.lastSessionName = lastSessionName;
        this.lastSession = lastSession;
    }

    public int getSize() {
        return sessions.size();
    }

    /**
     * 用户名对应的session是否已经登录
     * 
     * @param userName
     */
    public boolean isUserAlreadyLogin(String userName) {
        boolean loggedIn = false;
        // Besides answering the question, this lookup prunes stale state: a name whose id has no
        // entry is unbound, and an entry without a connection is dropped. Only an entry with a
        // connection that is not closing counts as logged in.
        String uuid = this.userSessionMap.get(userName);
        if (uuid != null) {
            UserSession userSession = this.sessions.get(uuid);
            if (userSession == null) {
                this.sessions.remove(uuid);
                this.userSessionMap.remove(userName);
            } else {
                if (userSession.getSession() == null) {
                    this.sessions.remove(uuid);
                } else if (!userSession.getSession().isClosing()) {
                    loggedIn = true;
                }
            }
        }

        return loggedIn;
    }

    public IoSession getSessionByUserName(String userName) {
        IoSession session;
        String uuid = this.userSessionMap.get(userName);
        if (uuid != null) {
            UserSession us = sessions.get(uuid);
            // Assumes the id from the name map still has an entry in sessions.
            session = us.getSession();
        } else {
            session = null;
        }

        return session;
    }

    public void processCommonMessageSent(String sentUserName) {
        // Adds one to the sent counter of the user's current connection and prunes stale entries
        // the same way as isUserAlreadyLogin.
        String uuid = this.userSessionMap.get(sentUserName);
        if (uuid == null) {
            this.userSessionMap.remove(sentUserName);
        } else {
            UserSession userSession = this.sessions.get(uuid);
            if (userSession == null) {
                this.userSessionMap.remove(sentUserName);
                this.sessions.remove(uuid);
            } else {
                if (userSession.getSession() == null) {
                    this.sessions.remove(uuid);
                } else {
                    userSession.addSendCount(1);
                }

            }
        }
    }

    /**
     * Mirrors processCommonMessageSent but increments the receive counter.
     */
    public void processCommonMessageReceived(String receiveUserName) {
        String uuid = this.userSessionMap.get(receiveUserName);
        if (uuid == null) {
            this.userSessionMap.remove(receiveUserName);
        } else {
            UserSession userSession = this.sessions.get(uuid);
            if (userSession == null) {
                this.userSessionMap.remove(receiveUserName);
                this.sessions.remove(uuid);
            } else {
                if (userSession.getSession() == null) {
                    this.sessions.remove(uuid);
                } else {
                    userSession.addReceiveCount(1);
                }

            }
        }
    }

    /**
     * 启动 ManagerThread(管理线程)的助手线程
     */
    class ManagerHelpThread extends Thread {

        @Override
        public void run() {
            // Checks every 10 seconds and starts a new ManagerThread only when the flag shows none
            // is running; exceptions are logged so the loop keeps going.
            for (;;) {
                try {
                    Thread.sleep(10000);
                    if (!managerThreadRunning) {
                        ManagerThread managerThread = new ManagerThread();
                        managerThread.start();
                    }
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

    }

    /**
     * 管理已删除的session，负责关闭session，并在关闭后删除
     */
    class ManagerThread extends Thread {
        @Override
        public void run() {
            // The first size log appears after more than 30 seconds, and later ones at least 30
            // seconds apart, checked once per pass.
            long oldSct = System.currentTimeMillis();
            try {
                managerThreadRunning = true;
                for (;;) {
                    long sct = System.currentTimeMillis();
                    if (sct - oldSct > 30000) {
                        logger.info("serverSessionMap size : {}", sessions.size());
                        oldSct = sct;
                    }
                    // Iterating a synchronized list requires holding its lock, which also keeps
                    // request threads from adding entries during the scan.
                    synchronized (removedSessions) {
                    for (Iterator<UserSession> it = removedSessions.iterator(); it.hasNext();) {
                        long sct1 = System.currentTimeMillis();
                        UserSession u = it.next();
                        IoSession session = u.getSession();

                        long ms = sct1 - u.getRemovedTimeMillis();
                        // Entries younger than 3 seconds are left alone. Example: removed at t=0;
                        // a pass at t=3.5s finds the connection still connected and closes it; a
                        // later pass finds the close future done and drops the entry.
                        if (ms > 3000) {
                            // 主动关闭会话
                            if (session.isConnected()) {
                                // close(true) asks MINA to close at once without flushing pending
                                // writes; the entry stays queued until a later pass sees it
                                // closed.
                                session.close(true);
                            } else {
                                CloseFuture closeFuture = session.getCloseFuture();

                                if (closeFuture.isClosed()) {
                                    it.remove();
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("closed session is removed,uuid:{},userName:{}", u.getUuid(), u.getUserName());
                                    }

                                    u.dispose();
                                    // Skips the timeout check, since the entry has already been
                                    // removed from the iterator.
                                    continue;

                                } else if (session.isClosing()) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("closing session,uuid:{},userName:{}", u.getUuid(), u.getUserName());
                                    }
                                }

                                // 超时，直接删除
                                if (ms > 20000) {
                                    // Past 20 seconds a disconnected entry whose close has not
                                    // completed is dropped anyway, so one stuck connection cannot
                                    // stay queued forever.
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("closing session timeout,removed!uuid:{},userName:{}", u.getUuid(), u.getUserName());
                                    }

                                    u.dispose();

                                    it.remove();
                                }

                            }
                        }
                    }
                    }

                    // Waits one second between passes, after releasing the list lock so request
                    // threads can enqueue.
                    Thread.sleep(1000);
                }
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
            } finally {
                // Clearing the flag lets the helper start a replacement thread on its next check.
                managerThreadRunning = false;
                logger.error("managerThread is stoped!");
            }
        }
    }

}
