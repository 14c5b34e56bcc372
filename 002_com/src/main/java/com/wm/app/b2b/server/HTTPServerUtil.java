package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** What services may do to the HTTP response of the request that runs them. */
public final class HTTPServerUtil {

    private HTTPServerUtil() {
    }

    /** The usual reason phrase of a status code, or "" when the code is unknown. */
    public static String getRecomendedReason(String code) {
        switch (code == null ? "" : code.trim()) {
            case "100": return "Continue";
            case "200": return "OK";
            case "201": return "Created";
            case "202": return "Accepted";
            case "204": return "No Content";
            case "206": return "Partial Content";
            case "301": return "Moved Permanently";
            case "302": return "Found";
            case "303": return "See Other";
            case "304": return "Not Modified";
            case "307": return "Temporary Redirect";
            case "308": return "Permanent Redirect";
            case "400": return "Bad Request";
            case "401": return "Unauthorized";
            case "403": return "Forbidden";
            case "404": return "Not Found";
            case "405": return "Method Not Allowed";
            case "406": return "Not Acceptable";
            case "409": return "Conflict";
            case "410": return "Gone";
            case "412": return "Precondition Failed";
            case "413": return "Payload Too Large";
            case "415": return "Unsupported Media Type";
            case "422": return "Unprocessable Entity";
            case "429": return "Too Many Requests";
            case "500": return "Internal Server Error";
            case "501": return "Not Implemented";
            case "502": return "Bad Gateway";
            case "503": return "Service Unavailable";
            case "504": return "Gateway Timeout";
            default: return "";
        }
    }

    private static ProtocolState current() throws ServiceException {
        ProtocolInfoIf pi = InvokeState.getCurrentState().getProtocolInfoIf();
        if (!(pi instanceof ProtocolState))
            throw new ServiceException("No HTTP request is being served");
        return (ProtocolState) pi;
    }

    /** The method of the current HTTP request, or null when none is served. */
    public static String getHTTPMethod() {
        ProtocolInfoIf pi = InvokeState.getCurrentState().getProtocolInfoIf();
        return pi instanceof ProtocolState ? ((ProtocolState) pi).getRequestTypeAsString() : null;
    }

    /**
     * Sets the status of the response from "responseCode" and "reasonPhrase" (the usual phrase of
     * the code when absent).
     */
    public static void setResponseCode(IData in, boolean unused) throws ServiceException {
        ProtocolState state = current();
        IDataCursor c = in.getCursor();
        String code = IDataUtil.getString(c, "responseCode");
        String reason = IDataUtil.getString(c, "reasonPhrase");
        c.destroy();
        try {
            int n = Integer.parseInt(code.trim());
            state.setResponse(n, reason != null ? reason : getRecomendedReason(code));
        } catch (NullPointerException | NumberFormatException e) {
            throw new ServiceException("Invalid responseCode " + code);
        }
    }

    /**
     * Sets the response body from "responseString" (encoded in "encoding", UTF-8 by default),
     * "responseBytes" or "responseStream", its "contentType", and the status when "responseCode"
     * is given. The invoke directive then sends this body instead of the pipeline.
     * @throws ISRuntimeException when no HTTP request is served, or the body cannot be set
     */
    public static void setResponse2(IData in, boolean unused) {
        IDataCursor c = in.getCursor();
        try {
            ProtocolState state = current();
            if (IDataUtil.getString(c, "responseCode") != null)
                setResponseCode(in, unused);
            String type = IDataUtil.getString(c, "contentType");
            if (type != null)
                state.setContentInfo(new ContentInfo(type));
            String enc = IDataUtil.getString(c, "encoding");
            Object s = IDataUtil.get(c, "responseString");
            Object b = IDataUtil.get(c, "responseBytes");
            Object st = IDataUtil.get(c, "responseStream");
            if (s instanceof String)
                state.write(((String) s).getBytes(enc == null ? StandardCharsets.UTF_8 : Charset.forName(enc)));
            else if (b instanceof byte[])
                state.write((byte[]) b);
            else if (st instanceof InputStream)
                state.write((InputStream) st);
            state.setResponseSetByService(true);
        } catch (IOException | ServiceException e) {
            throw new ISRuntimeException(e);
        } finally {
            c.destroy();
        }
    }
}
