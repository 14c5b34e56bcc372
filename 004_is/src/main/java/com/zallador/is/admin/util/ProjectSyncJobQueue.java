/*
 * Holds one process-wide blocking queue of IDataMap jobs, created lazily on first request with
 * room for 20 entries.
 */
package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class ProjectSyncJobQueue {
    
    private static final int MAX_QUEUE_CAPACITY = 20;
    
    private  static BlockingQueue<IDataMap> queue = null;
   
    private ProjectSyncJobQueue() {
    }

    /**
     * Synchronized so concurrent first callers all receive the same instance.
     */
    public static synchronized BlockingQueue<IDataMap> getQueue() {
        if (queue == null) {
             queue = new LinkedBlockingDeque<IDataMap>(MAX_QUEUE_CAPACITY);
        }
        return queue;
    }

}
