package com.zallador.is.oauth;

import com.wm.app.b2b.server.AccessException;

/**
 * An OAuth request was wrong: the HTTP status to answer with, the OAuth error code and the
 * server's message id with its arguments.
 */
public class OAuthClientException extends AccessException {

    private static final long serialVersionUID = 1L;

    private final String httpCode;
    private final String error;
    private final String msgId;
    private final Object[] args;

    public OAuthClientException(String message, String httpCode, String error, String msgId, Object[] args) {
        super(message == null ? error : message);
        this.httpCode = httpCode;
        this.error = error;
        this.msgId = msgId;
        this.args = args;
    }

    public String getHttpCode() {
        return httpCode;
    }

    /** The OAuth error code, such as "invalid_request". */
    public String getError() {
        return error;
    }

    public String getMsgId() {
        return msgId;
    }

    public Object[] getArgs() {
        return args;
    }
}
