package com.wm.app.b2b.server.util.metering;

import com.zallador.metering.agent.Measure;

/**
 * Counts the server's transactions: a metered service run is one transaction for each started
 * period of txnTimer seconds it takes (at least one; exactly one when the period is 0).
 */
public class ISTransactionMeasure extends Measure {

    private final int txnTimer;

    public ISTransactionMeasure(int txnTimer) {
        super("Transactions");
        this.txnTimer = txnTimer;
    }

    protected long begin() {
        return System.currentTimeMillis();
    }

    protected long end(long begin) {
        long period = txnTimer * 1000L;
        long took = System.currentTimeMillis() - begin;
        return period <= 0 ? 1 : Math.max(1, (took + period - 1) / period);
    }
}
