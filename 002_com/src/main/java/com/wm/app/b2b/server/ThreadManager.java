package com.wm.app.b2b.server;

import com.wm.util.Config;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;

/**
 * The server's thread pool, sized by watt.server.threadPoolMin and watt.server.threadPool, made
 * on first use.
 */
public final class ThreadManager {

    private static ThreadPool pool;

    private ThreadManager() {
    }

    public static synchronized ThreadPool getThreadPool() {
        if (pool == null) {
            pool = new ThreadPool(Config.getIntProperty(10, "watt.server.threadPoolMin"), Config.getIntProperty(75, "watt.server.threadPool"), "Server");
        }
        return pool;
    }

    /** Runs the target on a thread of the pool, waiting for one to be free. */
    public static void runTarget(Runnable target) {
        ((PooledThread) getThreadPool().allocate(0)).runTarget(target);
    }
}
