package com.wm.util.pool;

import com.wm.control.ControlException;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of between min and max daemon threads. allocate gives an idle thread, starting a new one
 * while fewer than max exist; the thread comes back when the Runnable it was given returns.
 */
public class ThreadPool {

    private final String name;
    private int max;
    private int count;
    private boolean released;
    private final List<PooledThread> idle = new ArrayList<PooledThread>();

    public ThreadPool(int min, int max, String name) {
        this.name = name;
        this.max = max;
        for (int i = 0; i < min && i < max; i++) {
            idle.add(newThread());
        }
    }

    private PooledThread newThread() {
        return new PooledThread(this, name + " Thread " + (++count));
    }

    /**
     * An idle thread, or null when none frees up within timeout ms (a negative timeout does not
     * wait, zero waits without limit).
     */
    public synchronized Object allocate(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!released) {
            if (!idle.isEmpty()) {
                return idle.remove(idle.size() - 1);
            }
            if (count < max) {
                return newThread();
            }
            long left = end - System.currentTimeMillis();
            if (timeout < 0 || (timeout > 0 && left <= 0)) {
                return null;
            }
            try {
                wait(timeout == 0 ? 0 : left);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    synchronized void release(PooledThread t) {
        if (released) {
            t.stop();
            count--;
            return;
        }
        idle.add(t);
        notifyAll();
    }

    public synchronized int getMaxSize() {
        return max;
    }

    /** Threads that allocate can still give: the idle ones and those not yet started. */
    public synchronized int allocatable() {
        return idle.size() + (max - count);
    }

    /** Raises the maximum by n threads. */
    public synchronized void stepUp(int n) throws ControlException {
        if (released) {
            throw new ControlException("Thread pool " + name + " is released");
        }
        max += n;
        notifyAll();
    }

    /** Stops the idle threads; busy ones stop when their Runnable returns. */
    public synchronized void releaseAll() {
        released = true;
        for (PooledThread t : idle) {
            t.stop();
            count--;
        }
        idle.clear();
        notifyAll();
    }
}
