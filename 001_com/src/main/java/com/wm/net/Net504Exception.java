/*
 * Reports a gateway timeout as a NetException whose message is a bundle key filled with one
 * argument.
 */
package com.wm.net;

/** The gateway timed out (HTTP 504). */
public class Net504Exception extends NetException {

    private static final long serialVersionUID = 1L;

    public Net504Exception(Class<?> bundle, String key, String what, String param) {
        super(bundle, key, what, param);
    }
}
