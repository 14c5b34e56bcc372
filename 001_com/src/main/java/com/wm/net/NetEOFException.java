package com.wm.net;

/**
 * Adds no state of its own. Each constructor forwards to the matching NetException constructor.
 */
public class NetEOFException extends NetException {
    /**
     * The code is not passed on to the superclass.
     */
    public NetEOFException(Class bundle, String key, String what, int param) {
        super(bundle, key, what);
    }

    /**
     * Unlike the int overload, this param is passed on to the superclass.
     */
    public NetEOFException(Class bundle, String key, String what, String param) {
        super(bundle, key, what, param);
    }

    public NetEOFException(Class bundle, String key, String what) {
        super(bundle, key, what);
    }

    public NetEOFException(Class bundle, String key, String what, Object subs[]) {
        super(bundle, key, what, subs);
    }

    /** Constructs a NetEOFException with a specified detail message. */
    public NetEOFException(String s) {
        super(s);
    }
}
