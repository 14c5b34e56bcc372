// Stand-in for the metering agent's counting measure (the maker's metering product): one a measurement.
package com.zallador.metering.agent.measures;

import com.zallador.metering.agent.Measure;

public class CountMeasure extends Measure {

    public CountMeasure(String name) {
        super(name);
    }

    protected long begin() {
        return 0;
    }

    protected long end(long begin) {
        return 1;
    }
}
