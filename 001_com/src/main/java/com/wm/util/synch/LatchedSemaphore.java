package com.wm.util.synch;

/**
 * A latch that waiting threads pass once it is posted; it stays open for every waiter until it is
 * reset.
 */
public class LatchedSemaphore {

    private boolean posted;

    public LatchedSemaphore(boolean posted) {
        this.posted = posted;
    }

    public synchronized void semWait() throws InterruptedException {
        while (!posted)
            wait();
    }

    public synchronized void semPost() {
        posted = true;
        notifyAll();
    }

    public synchronized void semReset() {
        posted = false;
    }
}
