// Stand-in for the metering agent's CPU measure (the maker's metering product): CPU milliseconds
// of the measuring thread.
package com.zallador.metering.agent.measures;

import com.zallador.metering.agent.Measure;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class CpuMeasure extends Measure {

    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

    public CpuMeasure() {
        super("Cpu");
    }

    protected long begin() {
        return THREADS.isCurrentThreadCpuTimeSupported() ? THREADS.getCurrentThreadCpuTime() : 0;
    }

    protected long end(long begin) {
        return THREADS.isCurrentThreadCpuTimeSupported() ? (THREADS.getCurrentThreadCpuTime() - begin) / 1_000_000L : 0;
    }
}
