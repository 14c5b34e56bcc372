package com.zallador.is.apigateway;

/** The mediation of the API gateway: which requests it takes, and what it does with them. */
public interface APIGRequestProcessor {

    boolean isMediatorRequest(String requestUrl);

    APIGState processRequest(APIGState state);
}
