package com.zallador.is.apigateway;

import com.wm.app.b2b.server.APIGRequestDispatch;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.net.HttpHeader;

import java.io.IOException;
import java.io.InputStream;

/**
 * One request on its way through the API gateway: the client's request (head and body, as the
 * mediation left them in the protocol state), and the response the internal server gave.
 */
public class APIGState {

    private APIGRequestDispatch dispatch;
    private ProtocolState protocolState;
    private HttpHeader respHeader;
    private InputStream response;

    public void setAPIGReqDispatchInstance(APIGRequestDispatch dispatch) {
        this.dispatch = dispatch;
    }

    public ProtocolState getProtocolState() {
        return protocolState;
    }

    public void setProtocolState(ProtocolState protocolState) {
        this.protocolState = protocolState;
    }

    public HttpHeader getReqHeader() {
        return protocolState.getRequestHeader();
    }

    public InputStream getRequest() throws IOException {
        return protocolState.getInStream();
    }

    public HttpHeader getRespHeader() {
        return respHeader;
    }

    public void setRespHeader(HttpHeader respHeader) {
        this.respHeader = respHeader;
    }

    public void setResponse(InputStream response) {
        this.response = response;
    }
}
