/*
 * Holds the criteria for listing or counting stored alerts, built through the nested Builder. A
 * field left null does not restrict. The Builder's with methods each overwrite one value and
 * return the builder for chaining. build copies the current values into a new filter that has no
 * setters.
 */
package com.zallador.is.alert;

import java.util.Set;

/**
 * Which stored alerts a list or count takes, and their order. An unset field does not filter;
 * severity is a cutoff (ids at most it), severities and channelIds are lists of ids.
 */
public final class AlertFilter {

    private final String sortOrder;
    private final String sortBy;
    private final Long startTime;
    private final Long endTime;
    /**
     * Filled by withSeverityLessThan; Notifier passes its cutoff's id here.
     */
    private final Long severity;
    /**
     * The two sets are kept by reference, as given to the builder, so later changes to a set show
     * through the filter.
     */
    private final Set<Integer> severities;
    private final Set<Integer> channelIds;
    private final String user;
    private final String keyword;

    /**
     * Only the Builder calls this. Later changes to the builder leave filters already built alone,
     * except through the shared sets.
     */
    private AlertFilter(Builder b) {
        this.sortOrder = b.sortOrder;
        this.sortBy = b.sortBy;
        this.startTime = b.startTime;
        this.endTime = b.endTime;
        this.severity = b.severity;
        this.severities = b.severities;
        this.channelIds = b.channelIds;
        this.user = b.user;
        this.keyword = b.keyword;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSortBy() {
        return sortBy;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getSeverity() {
        return severity;
    }

    public Set<Integer> getSeverities() {
        return severities;
    }

    public Set<Integer> getChannelIds() {
        return channelIds;
    }

    public String getUser() {
        return user;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Every value starts as null, and passing null to a with method clears it again.
     */
    public static class Builder {
        private String sortOrder;
        private String sortBy;
        private Long startTime;
        private Long endTime;
        private Long severity;
        private Set<Integer> severities;
        private Set<Integer> channelIds;
        private String user;
        private String keyword;

        public Builder withSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder withSortBy(String sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        public Builder withStartTime(Long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder withEndTime(Long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder withSeverityLessThan(Long severity) {
            this.severity = severity;
            return this;
        }

        public Builder withSeverities(Set<Integer> severities) {
            this.severities = severities;
            return this;
        }

        public Builder withChannelIds(Set<Integer> channelIds) {
            this.channelIds = channelIds;
            return this;
        }

        public Builder withUser(String user) {
            this.user = user;
            return this;
        }

        public Builder withKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        /**
         * Each call returns a new filter with the builder's values at that moment.
         */
        public AlertFilter build() {
            return new AlertFilter(this);
        }
    }
}
