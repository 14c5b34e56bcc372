package com.zallador.is.apigateway;

/** Where the server finds the request processor of the API gateway plugged into it. */
public final class APIGHandler {

    private static final APIGHandler instance = new APIGHandler();

    private APIGHandler() {
    }

    public static APIGHandler getInstance() {
        return instance;
    }

    /** No API gateway is plugged into this server, so there is no processor: null. */
    public APIGRequestProcessor getRegisteredReqProcessor() {
        return null;
    }
}
