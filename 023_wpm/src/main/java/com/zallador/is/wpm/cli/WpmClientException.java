package com.zallador.is.wpm.cli;

import com.zallador.is.wpm.api.WpmException;

/**
 * Error in the command line given to the client.
 */
public class WpmClientException extends WpmException {

    public WpmClientException(int errorCode, Object... variables) {
        super(errorCode, variables);
    }

    public WpmClientException(String msg) {
        super(msg);
    }
}
