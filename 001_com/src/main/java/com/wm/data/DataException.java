package com.wm.data;

/**
 * An error raised by an IData cursor.
 */
public class DataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }
}
