package com.zallador.is.admin.anno;

import javax.lang.model.element.Element;

/** A fault in an annotated element, reported by the processor against that element. */
public class ProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Element element;

    /** The message is a format string that takes the arguments. */
    public ProcessingException(Element element, String msg, Object... args) {
        super(args.length == 0 ? msg : String.format(msg, args));
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
