/*
 * Builds the SQL text for fetching or counting rows of IS_ALERT, either over all alerts or only
 * those a given notifier has not yet consumed, with optional time, severity, channel, user and
 * keyword filters. The public static entry points copy an AlertFilter into a Builder, build an
 * immutable AlertSQL, and call one of all(), unread(), countAll() or countUnread(). Those add a
 * WHERE or AND chain, then, for fetches, an ORDER BY and a paging clause whose form depends on the
 * integer dbType. Numeric criteria are written into the text as literals, while user, keyword,
 * notifier name and paging values are left as ? placeholders that callers bind, partly through
 * setCriteria.
 */
package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertConstants.SortBy;
import com.zallador.is.alert.AlertConstants.SortOrder;
import com.zallador.is.alert.AlertFilter;
import com.zallador.is.alert.ConvertUtils;
import com.wm.util.Strings;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Objects of this type represent Alert Query Builder for Fetch,Count Alert and total number of Alert(unread)
 *
 */
public final class AlertSQL {

    /**
     * Ends in a space so the WHERE or ORDER BY text added next stays a separate token.
     */
    private static final String FETCH_ALL_SQL = "SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT FROM IS_ALERT ";
    private static final String COUNT_ALL_SQL = "SELECT COUNT(1) FROM IS_ALERT ";

    /**
     * The one ? here is the notifier name, so in the unread queries it is the first parameter,
     * ahead of any user, keyword or paging values.
     */
    private static final String NOTIFIER_SUBQUERY = "WHERE ID NOT IN "
            + "(SELECT DISTINCT ALERT_ID FROM IS_CONSUMED_ALERTS " + "WHERE NOTIFIER_NAME = ?) ";

    private static final String FETCH_UNREAD_SQL = "SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT "
            + "FROM IS_ALERT " + NOTIFIER_SUBQUERY;

    private static final String COUNT_UNREAD_SQL = "SELECT COUNT(1) FROM IS_ALERT " + NOTIFIER_SUBQUERY;

    private static final String AND_SQL = " AND ";
    /**
     * Both paging forms take the offset first; the second value is a row count, e.g. offset 20 and
     * count 10 returns rows 21 to 30.
     */
    private static final String LIMIT_SQL = " LIMIT ?, ? ";
    private static final String FETCH_NEXT_SQL = " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY ";
    /**
     * Keyed by dbType; only keys 0, 1, 2, 3, 5, 6, 7 and 8 are filled, and all() and unread()
     * throw for any other dbType before looking up the map.
     */
    private static final Map<Integer, String> FETCH_LIMIT_QUERY_MAP = new HashMap<>();

    private Long startTime;
    private Long endTime;
    private Set<Integer> severities;
    private Long severity;
    private Set<Integer> channelIds;
    private String user;
    private String keyword;
    private int dbType;
    private SortOrder sortOrder;
    private SortBy sortBy;

    static {
        FETCH_LIMIT_QUERY_MAP.put(0, " OFFSET ? ROWS FETCH FIRST ? ROWS ONLY ");
        FETCH_LIMIT_QUERY_MAP.put(1, FETCH_NEXT_SQL);
        // Keys 3 and 8 filter on a row number, so their second value is an upper bound rather than
        // a count: rows 21 to 30 need 20 and 30, not 20 and 10.
        FETCH_LIMIT_QUERY_MAP.put(8, " RN > ? AND RN <= ? ");
        FETCH_LIMIT_QUERY_MAP.put(2, " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY ");
        FETCH_LIMIT_QUERY_MAP.put(3, " ROWNUM > ? AND ROWNUM <= ? ");
        FETCH_LIMIT_QUERY_MAP.put(5, LIMIT_SQL);
        FETCH_LIMIT_QUERY_MAP.put(6, LIMIT_SQL);
        FETCH_LIMIT_QUERY_MAP.put(7, FETCH_NEXT_SQL);
    }

    /**
     * Collects raw filter values; sort order and sort by are kept as strings here and only turned
     * into enums when build() runs the AlertSQL constructor.
     */
    public static class Builder {

        private Long startTime;
        private Long endTime;
        private Set<Integer> severities;
        private Long severity;
        private Set<Integer> channelIds;
        private String user;
        private String keyword;
        private int dbType;
        private String sortOrder;
        private String sortBy;

        public Builder() {
        }

        public Builder withSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder withSortBy(String sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        public Builder withDbType(int dbType) {
            this.dbType = dbType;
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

        public Builder withSeverities(Set<Integer> severities) {
            this.severities = severities;
            return this;
        }

        /**
         * Sets an upper bound: the criteria render it as SEVERITY <= value, not as a strict
         * less-than.
         */
        public Builder withSeverityLessThan(Long severity) {
            this.severity = severity;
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

        public AlertSQL build() {
            return new AlertSQL(this);
        }
    }

    private AlertSQL(Builder builder) {

        // A missing sort order defaults to DESC and a missing sort by to timestamp, so order()
        // always has both values for a built object.
        if (Strings.isEmpty(builder.sortOrder)) {
            this.sortOrder = SortOrder.DESC;
        } else {
            // Enum valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other text, so a bad sort value fails at build() rather than producing SQL.
            this.sortOrder = SortOrder.valueOf(builder.sortOrder);
        }

        if (Strings.isEmpty(builder.sortBy)) {
            this.sortBy = SortBy.timestamp;
        } else {
            this.sortBy = SortBy.valueOf(builder.sortBy);
        }
        this.dbType = builder.dbType;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.severities = builder.severities;
        this.severity = builder.severity;
        this.channelIds = builder.channelIds;
        this.user = builder.user;
        this.keyword = builder.keyword;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Set<Integer> getSeverities() {
        return severities;
    }

    public Long getSeverity() {
        return severity;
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

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public int getDbType() {
        return dbType;
    }

    /**
     * True when no criterion is set; an empty severities or channelIds set counts as unset, so the
     * append methods then add neither WHERE nor AND.
     */
    private boolean isEmpty() {
        if (startTime == null && endTime == null && (severities == null || severities.isEmpty()) && severity == null
                && (channelIds == null || channelIds.isEmpty()) && Strings.isEmpty(user)
                && Strings.isEmpty(keyword)) {
            return true;
        }

        return false;
    }

    /**
     * Maps the sort field to a column, with any SortBy value not matched above falling back to ID;
     * the direction is ASC only for SortOrder.ASC and DESC otherwise.
     */
    private String order() {

        String orderBy = "";
        if (sortBy != null) {

            switch (sortBy) {
            case timestamp:
                orderBy = sortOrder == SortOrder.ASC ? "ORDER BY TS ASC" : "ORDER BY TS DESC";
                break;
            case channel:
                orderBy = sortOrder == SortOrder.ASC ? "ORDER BY CHANNEL_ID ASC" : "ORDER BY CHANNEL_ID DESC";
                break;
            case severity:
                orderBy = sortOrder == SortOrder.ASC ? "ORDER BY SEVERITY ASC" : "ORDER BY SEVERITY DESC";
                break;
            case subject:
                orderBy = sortOrder == SortOrder.ASC ? "ORDER BY SUBJECT ASC" : "ORDER BY SUBJECT DESC";
                break;
            default:
                orderBy = sortOrder == SortOrder.ASC ? "ORDER BY ID ASC" : "ORDER BY ID DESC";
                break;
            }
        }

        return orderBy;
    }

    /**
     * Each criterion is written followed by " AND " and the last one is trimmed afterwards, so the
     * order of the if blocks sets the order of the ? placeholders: user first, then the two
     * keyword values, which setCriteria must follow.
     */
    private StringBuilder appendAllCriteria(String inputQuery) {
        StringBuilder sb = new StringBuilder(inputQuery);
        if (!isEmpty()) {
            sb.append("WHERE ");
            if (startTime != null) {
                // The time and severity values are concatenated as numbers, so they add no
                // placeholders to bind.
                sb.append("TS >=" + startTime + AND_SQL);
            }
            if (endTime != null) {
                sb.append("TS <=" + endTime + AND_SQL);
            }
            if (severity != null) {
                sb.append("SEVERITY <=" + severity + AND_SQL);
            }
            if (severities != null && !severities.isEmpty()) {
                sb.append("SEVERITY IN " + ConvertUtils.toCSVs(severities) + AND_SQL);
            }
            if (channelIds != null && !channelIds.isEmpty()) {
                sb.append("CHANNEL_ID IN " + ConvertUtils.toCSVs(channelIds) + AND_SQL);
            }

            if (!Strings.isEmpty(user)) {
                sb.append("USR = ?" + AND_SQL);
            }
            if (!Strings.isEmpty(keyword)) {
                // The keyword needs two placeholders, one for SUBJECT and one for CONTENT, which
                // is why setCriteria binds it twice.
                sb.append("(SUBJECT LIKE ? OR CONTENT LIKE ?) AND ");
            }
            // Deletes from the last "AND" up to but not including the final space, e.g. "WHERE TS
            // >=5 AND " becomes "WHERE TS >=5  ", leaving spaces before any ORDER BY that follows.
            sb.delete(sb.lastIndexOf("AND"), sb.length() - 1);
        }

        return sb;
    }

    /**
     * The base query already holds the notifier WHERE clause, so the criteria start with AND
     * rather than WHERE; otherwise it builds the same chain as appendAllCriteria.
     */
    private StringBuilder appendUnreadCriteria(String inputQuery) {
        StringBuilder sb = new StringBuilder(inputQuery);
        // if is empty nothing change
        if (!isEmpty()) {
            sb.append(AND_SQL);
            if (startTime != null) {
                sb.append("TS >=" + startTime + AND_SQL);
            }
            if (endTime != null) {
                sb.append("TS <=" + endTime + AND_SQL);
            }
            if (severity != null) {
                sb.append("SEVERITY <=" + severity + AND_SQL);
            }
            if (severities != null && !severities.isEmpty()) {
                sb.append("SEVERITY IN " + ConvertUtils.toCSVs(severities) + AND_SQL);
            }
            if (channelIds != null && !channelIds.isEmpty()) {
                sb.append("CHANNEL_ID IN " + ConvertUtils.toCSVs(channelIds) + AND_SQL);
            }

            if (!Strings.isEmpty(user)) {
                sb.append("USR = ?" + AND_SQL);
            }
            if (!Strings.isEmpty(keyword)) {
                sb.append("(SUBJECT LIKE ? OR CONTENT LIKE ?) AND ");
            }
            sb.delete(sb.lastIndexOf("AND"), sb.length() - 1);
        }
        return sb;
    }

    /**
     * For the dbTypes with an OFFSET or LIMIT clause, ORDER BY and paging are appended directly;
     * types 3 and 8 wrap the filtered query in an outer SELECT that pages on a row number.
     */
    private String all() throws SQLFeatureNotSupportedException {
        StringBuilder sb = appendAllCriteria(FETCH_ALL_SQL);
        switch (getDbType()) {
        case 0:
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
            sb.append(order()).append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            break;
        case 3:
            // Wraps the filtered query as a derived table, and the ordering moves into the
            // ROW_NUMBER window instead of a trailing ORDER BY.
            sb = new StringBuilder("SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT FROM ( " + sb.toString());
            // The first "FROM IS_ALERT" is the inner query's main FROM, so inserting one character
            // before it adds the ROWNUM column after CONTENT in the inner select list.
            sb.insert(sb.indexOf("FROM IS_ALERT") - 1, ", ROW_NUMBER() OVER (" + order() + ") AS ROWNUM ");
            sb.append(") AS ALERTS WHERE").append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            break;
        // nested query filtered on ROWNUM
        case 8:
            // The ORDER BY goes inside the innermost query so ROWNUM is assigned in sorted order;
            // the outer ORDER BY RN then keeps that order in the result page.
            sb.append(order());
            sb = new StringBuilder("SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT FROM (SELECT ALERTS.*, ROWNUM RN FROM (" + sb.toString() + ") ALERTS) WHERE ");
            sb.append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            sb.append("ORDER BY RN");
            break;

        default:
            // Any dbType outside the listed cases has no paging syntax here, so no SQL is
            // returned.
            throw new SQLFeatureNotSupportedException();
        }

        return sb.toString();
    }

    /**
     * Same paging layouts as all(), built on the unread base query; the notifier placeholder from
     * that base always comes before the criteria and paging placeholders.
     */
    private String unread() throws SQLFeatureNotSupportedException {
        StringBuilder sb = appendUnreadCriteria(FETCH_UNREAD_SQL);
        switch (dbType) {

        case 0:
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
            sb.append(order()).append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            break;
        case 3:
            sb = new StringBuilder("SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT FROM ( " + sb.toString());
            sb.insert(sb.indexOf("FROM IS_ALERT") - 1, ", ROW_NUMBER() OVER (" + order() + ") AS ROWNUM ");
            sb.append(") AS ALERTS WHERE").append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            break;
        // nested query filtered on ROWNUM
        case 8:
            sb.append(order());
            sb = new StringBuilder("SELECT ID, TS, SERVER_ID, MEMBER_NAME, CHANNEL_ID, USR, SEVERITY, SUBJECT, CONTENT_TYPE, CONTENT FROM (SELECT ALERTS.*, ROWNUM RN FROM (" + sb.toString() + ") ALERTS) WHERE");
            sb.append(FETCH_LIMIT_QUERY_MAP.get(dbType));
            sb.append("ORDER BY RN");
            break;
        default:
            throw new SQLFeatureNotSupportedException();
        }
        return sb.toString();
    }

    /**
     * Copies every filter field including sorting and dbType, since fetch queries need ORDER BY
     * and a paging clause.
     */
    private static AlertSQL buildSQLForFetch(int dbType, AlertFilter filter) {
        return new AlertSQL.Builder().withDbType(dbType)
                .withSortOrder(filter.getSortOrder())
                .withSortBy(filter.getSortBy())
                .withStartTime(filter.getStartTime())
                .withEndTime(filter.getEndTime())
                .withSeverityLessThan(filter.getSeverity())
                .withSeverities(filter.getSeverities())
                .withChannelIds(filter.getChannelIds())
                .withUser(filter.getUser())
                .withKeyword(filter.getKeyword())
                .build();
    }

    /**
     * Leaves dbType and sorting unset because the count queries add neither ORDER BY nor paging;
     * sorting then takes the constructor defaults.
     */
    private static AlertSQL buildSQLForCount(AlertFilter filter) {
        return new AlertSQL.Builder().withStartTime(filter.getStartTime())
                .withEndTime(filter.getEndTime())
                .withSeverityLessThan(filter.getSeverity())
                .withSeverities(filter.getSeverities())
                .withChannelIds(filter.getChannelIds())
                .withUser(filter.getUser())
                .withKeyword(filter.getKeyword())
                .build();
    }

    /**
     * No paging is added, so the only placeholders are the notifier name followed by those from
     * setCriteria.
     */
    private String countUnread() {

        StringBuilder sb = appendUnreadCriteria(COUNT_UNREAD_SQL);
        return sb.toString().trim();
    }

    private String countAll() {
        return appendAllCriteria(COUNT_ALL_SQL).toString().trim();
    }

    /**
     * The returned SQL still has ? placeholders: user and keyword through setCriteria, then the
     * two paging values in the order and meaning set by dbType.
     */
    public static String getFetchAll(int dbType, AlertFilter criteria) throws SQLFeatureNotSupportedException {
        AlertSQL alertSql = buildSQLForFetch(dbType, criteria);

        return alertSql.all();
    }

    /**
     * Bind the notifier name at index 1, call setCriteria from index 2, then bind the two paging
     * values at the index it returns.
     */
    public static String getFetchUnread(int dbType, AlertFilter criteria) throws SQLFeatureNotSupportedException {
        AlertSQL alertSql = buildSQLForFetch(dbType, criteria);

        return alertSql.unread();
    }

    /**
     * The trimmed result is only the filtered count, with no paging or ordering placeholders.
     */
    public static String getAllCount(AlertFilter criteria) {
        AlertSQL alertSql = buildSQLForCount(criteria);

        return alertSql.countAll();
    }

    public static String getUnreadCount(AlertFilter criteria) {
        AlertSQL alertSql = buildSQLForCount(criteria);

        return alertSql.countUnread();
    }

    /**
     * Sets the user and keyword values of the criteria as the statement's parameters from the given index on.
     *
     * @return the index of the next parameter
     */
    public static int setCriteria(PreparedStatement stmt, int index, AlertFilter criteria) throws SQLException {
        // Uses the same emptiness tests and order as the query builders, so the indexes here match
        // the placeholders in the SQL built from the same filter.
        if (!Strings.isEmpty(criteria.getUser())) {
            stmt.setString(index++, criteria.getUser());
        }
        if (!Strings.isEmpty(criteria.getKeyword())) {
            // Wraps the keyword in % for a contains match and binds it twice, for the SUBJECT and
            // the CONTENT placeholder.
            stmt.setString(index++, "%" + criteria.getKeyword() + "%");
            stmt.setString(index++, "%" + criteria.getKeyword() + "%");
        }
        return index;
    }

}
