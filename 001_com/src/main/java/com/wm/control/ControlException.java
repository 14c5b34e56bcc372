package com.wm.control;

/**
 * Thrown when a controlled resource, such as a thread pool, cannot be changed as asked.
 */
public class ControlException extends Exception {

    private static final long serialVersionUID = 1L;

    public ControlException(String msg) {
        super(msg);
    }
}
