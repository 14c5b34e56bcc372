/*
 * Turns a textual time-range expression into a SearchRange of start and stop milliseconds. The
 * relative form, such as T-15m, T-2h or T-3d, counts back from the current time. The absolute form
 * joins two yyyyMMddHHmm stamps with '-', and either side may be 'T' for now. Expressions are
 * checked when set, and invalid ones raise IllegalArgumentException. Only absolute ranges are
 * cached; relative ones are recomputed on each getSearchRange call so they follow the clock.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.SearchRange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Ranger {
    /**
     * Groups 3 and 4 hold the count (one to four digits) and the unit. Because find() is used, the
     * pattern may appear anywhere in the string.
     */
    private static final Pattern T_PATTERN = Pattern.compile("([Tt])([\\-])([0-9]{1,4})([mMhHdD])");
    /**
     * SimpleDateFormat is not thread-safe, so a Ranger should not be shared across threads. Stamps
     * are parsed in the default time zone.
     */
    private final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmm");

    private SearchRange searchRange = null;
    private String rangeExpr = null;

    public Ranger() {
        // This range is fixed at construction, but with no expression getSearchRange does not
        // return it; it returns 0 to the current time instead.
        searchRange = new SearchRange(0L, System.currentTimeMillis());
    }

    public Ranger(String rangeExpr) {
        if (rangeExpr == null) {
            throw new IllegalArgumentException("'rangeExpr' is a required parameter");
        }
        this.rangeExpr = rangeExpr;
        validateRange(rangeExpr);
    }

    public SearchRange getSearchRange() {
        SearchRange sr=null;

        // No cached range means a relative expression, so it is evaluated again against the
        // current time.
        if (searchRange == null) {
            sr = validateRange(rangeExpr);
        } else if (rangeExpr != null) {
            sr = searchRange;
        }
        if (sr == null) {
            sr = new SearchRange(0L,System.currentTimeMillis());
        }
        return sr;
    }

    public void setRangeExpression(String expr) {
        // The cache is cleared before the new expression is checked. An invalid expression
        // therefore throws and leaves rangeExpr as it was, with any cached absolute range gone.
        searchRange = null;
        validateRange(expr);
        this.rangeExpr = expr;
    }

    private SearchRange validateRange(String rangeExpr) {
        SearchRange sr = null;
        long now = System.currentTimeMillis();
        long start = 0L; // validate range.
        long stop = now;
        if (rangeExpr != null) {
            try {
                Matcher m = T_PATTERN.matcher(rangeExpr);
                if (m.find()) {
                    String rangeStr = m.group(3);
                    long range = -1;
                    try {
                        range = Long.parseLong(rangeStr);
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Zero is rejected, so T-0h throws. This throw, like any error in the try, is
                    // rewrapped below with the "Invalid date expression" message.
                    if (range <= 0) {
                        throw new IllegalArgumentException(String.format("'%s' must be a positive integer", rangeStr));
                    }

                    String qty = m.group(4).toUpperCase();
                    if ("M".equals(qty)) {
                        // E.g. T-15m gives start = now - 15 * 60,000 = now - 900,000 ms.
                        start = (stop - (range * 60 * 1000L));
                    } else if ("H".equals(qty)) {
                        start = (stop - (range * 60 * 60 * 1000L));
                    } else if ("D".equals(qty)) {
                        start = (stop - (range * 24 * 60 * 60 * 1000L));
                    } else {
                        throw new IllegalArgumentException(String.format("'%s' must be 'H'our, 'M'inute or 'D'ays ", qty));
                    }
                    sr = new SearchRange(start, stop);
                } else {
                    // Both ends start at now, so a side written as 'T' keeps the current time.
                    long[] lVals = new long[] {now,now};
                    String[] toks = rangeExpr.split("\\-");
                    int sz = toks == null ? 0 : toks.length;
                    // The expression must split on '-' into exactly two parts, a stamp or 'T' on
                    // each side; a lone stamp or any extra dash is rejected.
                    if (sz != 2) {
                        throw new IllegalArgumentException(
                                String.format("'%s' is an invalid date range expression.", rangeExpr));
                    }
                    
                    for (int idx=0;idx<2;idx++) {
                        if ("T".equalsIgnoreCase(toks[idx])) {
                            continue;
                        }
                        Date dt = SDF.parse(toks[idx]);
                        lVals[idx] =  dt.getTime();
                    }
                    start = lVals[0];
                    stop = lVals[1];
                    sr = new SearchRange(start, stop);
                    // Only absolute ranges are cached, and getSearchRange then returns them
                    // unchanged.
                    this.searchRange = sr;
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        String.format("Invalid date expression: '%s' (%s). Try 'help date'", rangeExpr, e.getMessage()));
            }
        }
        // This check covers both forms. A start before the epoch, or a start after the stop such
        // as a later first stamp, is rejected without the rewrapped message.
        if (start < 0L || start > stop) {
            throw new IllegalArgumentException(String.format("'%s' is an invalid date range expression.", rangeExpr));
        }
        return sr;
    }

    @Override
    public String toString() {
        // A missing or empty expression falls back to Object's default text.
        if (StringUtils.isEmpty(rangeExpr)) {
            return super.toString();
        }
        return rangeExpr;
    }

}
