package com.wm.app.b2b.server;

import com.wm.net.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One request in progress and the response being made for it, as handlers see them: the request's
 * head, path and query, the response's status, fields and body, and properties of the protocol.
 */
public abstract class ProtocolState implements ProtocolInfoIf {

    /** The request path after the leading '/', without the query, percent-decoded. */
    public String gReqUrl;
    public HttpHeader gReqHdr;
    public HttpHeader gRespHdr;
    public HTTPResponse gResponse;

    protected String urlQuery;
    protected int responseCode = 200;
    protected String responseMessage = "OK";
    protected ContentInfo contentInfo;
    protected boolean responseSetByService;
    protected final Map<String, Object> protocolProps = new ConcurrentHashMap<>();

    /** The body of the request. */
    public abstract com.wm.net.HttpInputStream getInStream() throws IOException;

    public abstract int getLocalPort();

    /** The address of the client, as text. */
    public abstract String getHostAddr();

    public InvokeState getInvokeState() {
        return InvokeState.getCurrentState();
    }

    public String getReqUrl() {
        return gReqUrl;
    }

    /** The request path with its leading '/'. */
    public String getRequestUrl() {
        return gReqUrl == null ? null : "/" + gReqUrl;
    }

    /** The request target as the client sent it, query included, without its leading '/'. */
    public String getHttpRequestUrl() {
        String url = gReqHdr == null ? null : gReqHdr.getRequestUrl();
        return url != null && url.startsWith("/") ? url.substring(1) : url;
    }

    /** The query of the request URL, undecoded, or null. */
    public String getUrlQuery() {
        return urlQuery;
    }

    public HttpHeader getReqHdr() {
        return gReqHdr;
    }

    public HttpHeader getRequestHeader() {
        return gReqHdr;
    }

    public HttpHeader getRespHdr() {
        return gRespHdr;
    }

    public HttpHeader getResponseHeader() {
        return gRespHdr;
    }

    public void setResponseHeader(HttpHeader hdr) {
        gRespHdr = hdr;
    }

    public String getRequestFieldValue(String name) {
        return gReqHdr == null ? null : gReqHdr.getFieldValue(name);
    }

    public void setResponseFieldValue(String name, String value) {
        if (gRespHdr != null)
            gRespHdr.setField(name, value);
    }

    /** The request method by number (see {@link HttpHeader#METHODS}). */
    public int getRequestType() {
        return gReqHdr == null ? -1 : gReqHdr.getRequestType();
    }

    /** The request method's name, such as "GET". */
    public String getRequestTypeAsString() {
        return HttpHeader.getMethodName(getRequestType());
    }

    /** The media type of the request body. */
    public String getContentType() {
        return getRequestFieldValue("Content-Type");
    }

    /** The client's preferred locale (Accept-Language), else the server's. */
    public Locale getLocale() {
        String al = getRequestFieldValue("Accept-Language");
        if (al == null || al.trim().isEmpty() || al.trim().equals("*"))
            return Locale.getDefault();
        return Locale.forLanguageTag(al.split(",")[0].split(";")[0].trim());
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String message) {
        responseMessage = message;
    }

    /** Sets the status of the response; -1 sends no response at all. */
    public void setResponse(int code, String message) {
        responseCode = code;
        responseMessage = message;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    /** Sets the media type of the response body. */
    public void setContentInfo(ContentInfo info) {
        contentInfo = info;
        if (info != null && info.getContentType() != null)
            setResponseFieldValue("Content-Type", info.getContentType());
    }

    /** True when a service has set the response body itself. */
    public boolean isResponseSetByService() {
        return responseSetByService;
    }

    public void setResponseSetByService(boolean set) {
        responseSetByService = set;
    }

    /** Appends a stream to the response body. */
    public void write(InputStream in) throws IOException {
        gResponse.write(in);
    }

    public void write(byte[] bytes) throws IOException {
        gResponse.write(bytes);
    }

    public Object getProtocolProperty(String key) {
        return key == null ? null : protocolProps.get(key);
    }

    public void setProtocolProperty(String key, Object value) {
        if (key == null)
            return;
        if (value == null)
            protocolProps.remove(key);
        else
            protocolProps.put(key, value);
    }

    /** Gives the client the cookie of that session, marked secure when the sub-protocol is HTTPS. */
    public void setCookieID(String sessionID, String subProtocol) {
        setResponseFieldValue("Set-Cookie", "ssnid=" + sessionID + "; Path=/; HttpOnly" + ("HTTPS".equalsIgnoreCase(subProtocol) ? "; Secure" : ""));
    }

    /** Makes the client forget its session cookie. */
    public void clearCookieID() {
        setResponseFieldValue("Set-Cookie", "ssnid=; Path=/; Max-Age=0; HttpOnly");
    }
}
