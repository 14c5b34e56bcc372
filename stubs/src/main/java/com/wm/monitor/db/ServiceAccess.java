// Stand-in for the service log reader of the separate monitor package (WmMonitor, com.wm.monitor.db),
// which reads service audit records from its database and which no registry serves.
package com.wm.monitor.db;

import com.wm.app.b2b.server.stats.Statistics;

import java.util.GregorianCalendar;

/**
 * The records read are the server's own record of the service runs it ended (Statistics); each is
 * a completed or a failed run.
 */
public class ServiceAccess {

    private static final int STATUS_COMPLETED = 0x2;
    private static final int STATUS_FAILED = 0x4;

    /**
     * How many service runs have one of the status bits and ended from fromDate to toDate (ms since
     * the epoch less the zone offset, as the monitor keeps them). The other filters (by service,
     * server, user, custom context and the like) are not narrowed here: the server keeps no such
     * details of its runs.
     */
    public int getWsListCount(String serviceName, String serverId, String userId, int[] status, String errorMessage,
        long fromDate, long toDate, boolean filterOnLast, String contextId, String rootContextId,
        String parentContextId, String customContextId, String auditedParentId, String businessContext,
        boolean resubmittable, boolean isAnd, String sortColumn) {
        long offset = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis());
        int count = 0;
        for (int s : status) {
            if ((s & STATUS_COMPLETED) != 0)
                count += Statistics.countServiceRuns(fromDate + offset, toDate + offset, false);
            if ((s & STATUS_FAILED) != 0)
                count += Statistics.countServiceRuns(fromDate + offset, toDate + offset, true);
        }
        return count;
    }
}
