package com.wm.driver.comm.b2b.http;

import com.wm.io.comm.IMessage;

import java.util.ArrayDeque;

/**
 * The replies that a link's exchanges give, in the order they came, until they are received.
 */
class RequestStore {

    private final ArrayDeque<IMessage> messages;

    RequestStore(int initialCapacity) {
        messages = new ArrayDeque<>(initialCapacity);
    }

    synchronized boolean isMessageAvailable() {
        return !messages.isEmpty();
    }

    synchronized void putMessage(IMessage msg) {
        messages.addLast(msg);
        notifyAll();
    }

    /** The oldest message, waiting for one up to timeout ms (0: no limit); null when none came in time. */
    synchronized IMessage getMessage(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (messages.isEmpty()) {
            long wait = timeout == 0 ? 0 : end - System.currentTimeMillis();
            if (timeout != 0 && wait <= 0) {
                return null;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return messages.pollFirst();
    }
}
