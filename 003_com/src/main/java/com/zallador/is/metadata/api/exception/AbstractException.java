package com.zallador.is.metadata.api.exception;

import com.zallador.is.log.Message;
import com.zallador.is.metadata.util.APLog;

/**
 * A failure of publishing a descriptor to API Gateway or API Portal. Its text is the message of
 * APMessageBundle that tells of it, which is also logged, since the publishers report only
 * success or failure.
 */
public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The target of the publishing: "API_GATEWAY" or "API_PORTAL". */
    protected static final String API_PORTAL = "API_PORTAL";

    protected AbstractException(Throwable cause, Message message, Object... args) {
        super(message.format(args), cause);
        APLog.error(message, args);
    }
}
