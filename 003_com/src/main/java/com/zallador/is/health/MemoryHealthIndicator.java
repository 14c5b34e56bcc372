package com.zallador.is.health;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health.Builder;

/**
 * The "Memory" health indicator: the server JVM's used heap against its maximum. Its property
 * "threshold" is the headroom in percent; with 20 the check is down once more than 80% is used.
 */
public class MemoryHealthIndicator extends SagHealthIndicator {

    public MemoryHealthIndicator() {
        super("Memory");
        setProperty("threshold", "20");
    }

    @Override
    public void check(Builder builder) {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        long used = rt.totalMemory() - rt.freeMemory();
        long threshold = Long.parseLong(getProperty("threshold"));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("used", used);
        details.put("max", max);
        details.put("threshold", threshold);
        builder.status(used > max / 100.0 * (100 - threshold) ? "DOWN" : "UP").withDetail(getName(), details);
    }
}
