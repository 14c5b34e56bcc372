/*
 * Limits how many JSON iterator requests run at once with one shared semaphore, sized by a server
 * property read once at class load.
 */
package com.wm.app.b2b.client.json;

import com.wm.util.Config;

import java.util.concurrent.Semaphore;

public class JsonIteratorSemaphore {
	
	private static int maxConcurrentRequests = Config.getIntProperty(0, 
			"watt.server.json.iterator.maxConcurrentRequests");
	/**
	 * A limit of zero or less leaves sem null, so acquire and release do nothing and requests are
	 * unlimited.
	 */
	private static Semaphore sem = (maxConcurrentRequests > 0) ? new Semaphore(maxConcurrentRequests) : null;
	
	public static void acquire() throws InterruptedException {
		if (sem != null)
			sem.acquire();
	}

    public static void release() {
        if (sem != null)
            sem.release();
    }
    
}
