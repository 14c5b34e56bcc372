package com.wm.lang.xml;

/** An XML document could not be read. */
public class WMDocumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public WMDocumentException(String message) {
        super(message);
    }

    public WMDocumentException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
