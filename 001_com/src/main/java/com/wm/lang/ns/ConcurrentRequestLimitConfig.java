package com.wm.lang.ns;

/**
 * How many requests a service may run at the same time, and whether that limit applies.
 */
public class ConcurrentRequestLimitConfig {

    private String serviceName;
    private boolean concurrentRequestLimitEnabled;
    private long maxConcurrentRequests;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setConcurrentRequestLimitEnabled(boolean enabled) {
        this.concurrentRequestLimitEnabled = enabled;
    }

    public void setMaxConcurrentRequests(long max) {
        this.maxConcurrentRequests = max;
    }

    @Override
    public String toString() {
        return serviceName + ": " + (concurrentRequestLimitEnabled ? "at most " + maxConcurrentRequests + " at once" : "no limit");
    }
}
