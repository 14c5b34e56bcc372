/*
 * Stand-in for the globalization library's parse error (com.zallador.g11n.text, the maker's
 * library, served by no registry): the kind of error (8: nothing to parse), the text and the
 * offset where parsing stopped.
 */
package com.zallador.g11n.text;

public class gParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorType;
    private final int errorOffset;

    public gParseException(int errorType, String text, int errorOffset) {
        super("Cannot parse \"" + text + "\" at " + errorOffset);
        this.errorType = errorType;
        this.errorOffset = errorOffset;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorOffset() {
        return errorOffset;
    }
}
