package com.wm.lang.flow;

/** A flow condition could not be parsed. */
public class MalformedExpressionException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedExpressionException(String message) {
        super(message);
    }
}
