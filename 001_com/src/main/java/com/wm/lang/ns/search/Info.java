/*
 * Records the outcome of a refactoring for one search hit as a code with an optional message; the
 * one-argument constructor leaves the message null. Item keeps a list of these for each hit.
 */
package com.wm.lang.ns.search;

/** What became of a search hit when a refactoring changed it. */
public class Info implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static enum InfoCode {
        REFACTORED_OK,
        NOT_REFACTORED
    }

    private final InfoCode code;
    private final String message;

    public Info(InfoCode code) {
        this(code, null);
    }

    public Info(InfoCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public InfoCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
