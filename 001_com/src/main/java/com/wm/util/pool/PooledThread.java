/*
 * Runs each Runnable that runTarget hands over on its own daemon thread, started in the
 * constructor, then gives itself back to the pool through release. run waits on this object's
 * monitor until a target arrives or stop is called, and an interrupt while waiting counts as a
 * stop.
 */
package com.wm.util.pool;

/**
 * A thread of a ThreadPool. runTarget hands it one Runnable; when that returns, the thread goes
 * back to its pool and waits for the next one.
 */
public class PooledThread implements Runnable {

    private final ThreadPool pool;
    private final Thread thread;
    private Runnable target;
    private boolean stopped;

    PooledThread(ThreadPool pool, String name) {
        this.pool = pool;
        this.thread = new Thread(this, name);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public Thread getThread() {
        return thread;
    }

    public synchronized void runTarget(Runnable r) {
        target = r;
        notifyAll();
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable r;
            synchronized (this) {
                while (target == null && !stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        stopped = true;
                    }
                }
                // A stop outranks a target that is already set, so that Runnable never runs.
                if (stopped) {
                    return;
                }
                r = target;
                // Cleared under the lock, so one handover runs only once.
                target = null;
            }
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Reached even when the Runnable threw, because the Throwable is caught above.
            pool.release(this);
        }
    }
}
