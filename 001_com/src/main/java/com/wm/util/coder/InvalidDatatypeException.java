package com.wm.util.coder;

/**
 * Thrown when encoded data holds a value of a type that cannot be made back into its object, or a
 * value that does not fit the type it is bound to. Unchecked, so callers that read through a coder
 * need only handle IOException.
 */
public class InvalidDatatypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidDatatypeException(String msg) {
        super(msg);
    }
}
