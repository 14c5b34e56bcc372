package com.wm.data;

/**
 * A fault in the use of an XData document.
 */
public class XDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XDataException(String message) {
        super(message);
    }

    /** An element key that is neither a String nor a QName. */
    public static class InconsistentXDataState extends XDataException {

        private static final long serialVersionUID = 1L;

        public InconsistentXDataState() {
            super("an XData element key must be a String or a QName");
        }
    }

    /** A null key given for an element. */
    public static class KeyIsNotQNameOrString extends XDataException {

        private static final long serialVersionUID = 1L;

        public KeyIsNotQNameOrString() {
            super("the key must be a QName or a String");
        }
    }
}
