/*
 * Shows prompts one at a time on a worker thread that exists only while entries are queued.
 * enqueue drops a message whose type is already queued, appends the rest, and starts a worker if
 * none is running. The worker delivers the head, sleeps for its expire time, and then removes it.
 * When the queue drains, the worker delivers a null-content message of the last type and exits.
 * release stops delivery and clears the queue, and enqueue ignores anything that arrives
 * afterwards.
 */
package com.obbelix.live.ui;

import com.obbelix.live.ui.model.LiveMessage;

import java.util.LinkedList;

/**
 * 直播提示消息队列：逐条显示，每条显示到过期时间；同类型消息不重复排队。
 * 队列空时通知一条 content 为 null 的消息，表示清除提示。回调在队列线程。
 */
public class LiveMessageQueue {

    public interface Listener {
        void onMessage(LiveMessage message);
    }

    /**
     * Pairs a message with how long it stays shown, in milliseconds, as passed to Thread.sleep.
     */
    private static class Entry {
        final LiveMessage message;
        final long expire;

        Entry(LiveMessage message, long expire) {
            this.message = message;
            this.expire = expire;
        }
    }

    private final LinkedList<Entry> queue = new LinkedList<Entry>();
    private Listener listener;
    /**
     * Non-null while a worker thread runs; loop clears it under the lock before exiting, so
     * enqueue starts a new worker only after the old one has given up.
     */
    private Thread worker;
    /**
     * Volatile because the worker reads it outside the lock, both to stop looping and to suppress
     * delivery.
     */
    private volatile boolean released = false;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void enqueue(LiveMessage message, long expire) {
        if (released || message == null) {
            return;
        }
        // The duplicate check also covers the message on screen, because it stays at the head
        // until its time runs out; a second 1002 sent while one is pending is dropped.
        for (Entry e : queue) {
            if (e.message.getType() == message.getType()) {
                return;
            }
        }
        queue.add(new Entry(message, expire));
        // A new worker starts only when none is alive; a running worker picks up the new entry
        // after its current sleep ends.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "LiveMessageQueue");
            worker.start();
        }
        notifyAll();
    }

    private void loop() {
        while (!released) {
            Entry entry;
            synchronized (this) {
                // peek rather than poll keeps the shown message in the queue, so further messages
                // of its type stay blocked while it is on screen.
                entry = queue.peek();
                if (entry == null) {
                    worker = null;
                    break;
                }
            }
            // Delivery happens outside the lock, so a slow listener does not block enqueue calls
            // from other threads.
            deliver(entry.message);
            try {
                // A message with expire 3000, for example, stays current for three seconds before
                // the next one is shown.
                Thread.sleep(entry.expire);
            } catch (InterruptedException e) {
                // Only release interrupts the worker, and release has already cleared the queue
                // and the worker field.
                return;
            }
            synchronized (this) {
                queue.poll();
                if (queue.isEmpty()) {
                    worker = null;
                    // This clear message is sent while the lock is still held, so an enqueue from
                    // another thread waits until the clear has been delivered and is not hidden by
                    // it.
                    deliver(new LiveMessage(entry.message.getType(), null));
                    return;
                }
            }
        }
    }

    private void deliver(LiveMessage message) {
        Listener l = listener;
        // Checking released again prevents a callback after release, even when the worker is
        // partway through a cycle.
        if (l != null && !released) {
            l.onMessage(message);
        }
    }

    public synchronized void release() {
        // Setting released first makes a running loop stop at its next check, and the interrupt
        // cuts its sleep short.
        released = true;
        queue.clear();
        listener = null;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
