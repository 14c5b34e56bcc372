/*
 * Deletes alerts older than a fixed number of days when run. A shared Semaphore limits how many
 * purges run at once to its permit count. Failures are logged, not thrown.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.wm.app.b2b.server.Server;

import java.util.concurrent.Semaphore;

public class AlertEventPurger implements Runnable {

    private final Semaphore semaphore;
    private final int retentionPeriodInDays;

    public AlertEventPurger(Semaphore semaphore, int retentionPeriodInDays) {
        this.semaphore = semaphore;
        this.retentionPeriodInDays = retentionPeriodInDays;
    }

    @Override
    public void run() {
        try {
            // If interrupted while waiting, the interrupt flag is restored and the method returns
            // without purging or releasing, since no permit was taken.
            semaphore.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            Integer rowCount = AlertDAO.purge(retentionPeriodInDays);
            AlertLogger.logDebug(AlertMsgBundle.PURGED_ALERTS, new Object[]{rowCount});
        } catch (Exception e) {
            Server.logError(e);
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{e.getMessage()});
        } finally {
            semaphore.release();
        }
    }
}
