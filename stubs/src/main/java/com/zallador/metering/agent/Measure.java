// Stand-in for the measure type of the maker's metering agent (another product): a named quantity
// that is started and completed per tenant on the calling thread, its completed values summed per
// tenant.
package com.zallador.metering.agent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Measure {

    private final String name;
    private final ThreadLocal<Map<String, Long>> begun = ThreadLocal.withInitial(HashMap::new);
    private final Map<String, Long> totals = new ConcurrentHashMap<>();

    protected Measure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The reading taken when a measurement starts. */
    protected abstract long begin();

    /** The value of a measurement that started with the given reading. */
    protected abstract long end(long begin);

    public void start(String tenant) {
        begun.get().put(String.valueOf(tenant), begin());
    }

    /** Completes the measurement this thread started for the tenant; 0 when none was started. */
    public long complete(String tenant) {
        Long b = begun.get().remove(String.valueOf(tenant));
        if (b == null)
            return 0;
        long v = end(b);
        totals.merge(String.valueOf(tenant), v, Long::sum);
        return v;
    }

    public long getTotal(String tenant) {
        return totals.getOrDefault(String.valueOf(tenant), 0L);
    }
}
