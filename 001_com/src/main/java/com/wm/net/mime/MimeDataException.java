package com.wm.net.mime;

import javax.mail.MessagingException;

/** A MIME entity could not be built or written. */
public class MimeDataException extends MessagingException {

    private static final long serialVersionUID = 1L;

    public MimeDataException(String message, Exception cause) {
        super(message, cause);
    }
}
