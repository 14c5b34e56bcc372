// Stand-in for the metering agent's wall-clock measure (the maker's metering product): milliseconds.
package com.zallador.metering.agent.measures;

import com.zallador.metering.agent.Measure;

public class TimeMeasure extends Measure {

    public TimeMeasure() {
        this("Duration");
    }

    public TimeMeasure(String name) {
        super(name);
    }

    protected long begin() {
        return System.nanoTime();
    }

    protected long end(long begin) {
        return (System.nanoTime() - begin) / 1_000_000L;
    }
}
