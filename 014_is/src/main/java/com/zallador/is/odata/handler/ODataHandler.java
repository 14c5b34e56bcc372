/*
 * Serves OData HTTP requests. process resolves the request URL to the deepest existing namespace
 * folder and wraps the transport's http data, input stream and scheme in a ServiceRequest. It
 * hands that request, with a new WmDefaultODataServiceFactory, to a ServiceInterceptor, which
 * fills a ServiceResponse. The response code, reason phrase, body, content type and headers are
 * then copied onto the ProtocolState. Any failure other than an AccessException becomes a 400
 * whose body is the exception message.
 */
package com.zallador.is.odata.handler;

import com.zallador.is.monitor.api.ApiCategory;
import com.zallador.is.odata.application.ServiceInterceptor;
import com.zallador.is.odata.application.ServiceRequest;
import com.zallador.is.odata.application.ServiceResponse;
import com.zallador.is.odata.core.WmDefaultODataServiceFactory;
import com.zallador.is.odata.core.WmODataFactory;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.ContentInfo;
import com.wm.app.b2b.server.HTTPHandler;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.NotFoundException;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.ns.NSName;
import com.wm.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.processor.ODataErrorContext;

public class ODataHandler implements HTTPHandler {

    public static final String DEFAULT_ODATA_DIRECTIVE = "odata";

    /**
     * Returns true on every normal exit, including the 400 error path.
     */
    public boolean process(ProtocolState state) throws IOException, AccessException {
        String serviceName = null;
        // Starts as the raw URL, so the finally block still has an origin when folder resolution
        // fails.
        String serviceURL = state.getHttpRequestUrl();
        try {
            // Resolution runs first. It throws AccessException when the URL has no directive
            // segment, and NotFoundException when no prefix of the path names an existing node.
            NSName svcNSName = NSName.create(getFolderFromURI(state.getHttpRequestUrl()));
            ODataLogger.logDebug(ODataMsgBundle.ODATAHANDLER_SERVICENAME, new Object[] {
                            state.getHttpRequestUrl(), svcNSName });
            IData transport = (IData) state.getProtocolProperty("transport");
            IData httpRequest = (IData) IDataWmPathProcessor.getNode(transport, "http");
            ServiceRequest requestInfo = new ServiceRequest(state.getRequestUrl(), httpRequest,
                            svcNSName.getFullName());
            setScheme(requestInfo, (HTTPState) state, transport);
            InputStream requestStream = state.getInStream();
            requestInfo.setInputStream(requestStream);
            requestInfo.setRequestUrl(state.getRequestUrl());
            serviceName = svcNSName.getFullName();
            WmODataFactory factory = new WmDefaultODataServiceFactory();
            StringBuilder serviceContext = new StringBuilder("/");
            serviceContext.append(ODataHandler.DEFAULT_ODATA_DIRECTIVE).append("/");
            if (serviceName != null) {
                serviceContext.append(serviceName).append("/");
                // From here on, the finally block reports the resolved service name as the origin
                // instead of the URL.
                serviceURL = serviceName;
            }
            ServiceResponse response = new ServiceResponse();
            ServiceInterceptor interceptor = new ServiceInterceptor();
            // The interceptor fills response with the code, content type, data and headers;
            // nothing is written to state before it returns.
            interceptor.service(requestInfo, response, factory);
            state.setResponse(response.getResponseCode(),
                            HTTPServerUtil.getRecomendedReason(String.valueOf(response
                                            .getResponseCode())));
            response.getContentType();
            Object entity = response.getResponseData();
            InvokeState is = InvokeState.getCurrentState();
            // Only InputStream data is written to the client here. A String body is only stored as
            // private data under $msgStreamOut, and any other type, including null, is neither
            // stored nor written.
            if (entity instanceof InputStream) {
                is.setPrivateData("$msgStreamOut", (InputStream) entity);
                state.write((InputStream) entity);
            } else if ((entity instanceof String)) {
                is.setPrivateData("$msgStreamOut", (String) entity);
            }
            state.setContentInfo(new ContentInfo(response.getContentType()));
            // Each header entry is an IData whose fieldName and fieldValue become one response
            // header field.
            List<IData> headers = (List<IData>) response.getHeaders();
            for (Iterator<IData> headerIterator = headers.iterator(); headerIterator.hasNext();) {
                IData data = headerIterator.next();
                IDataMap headerMap = new IDataMap(data);
                String key = headerMap.getAsString("fieldName");
                String val = headerMap.getAsString("fieldValue");
                state.setResponseFieldValue(key, val);
            }
            // This IData view of the response is built only for the debug log message.
            IData iDataResponse = createResponse(response);ODataLogger.logDebug(ODataMsgBundle.ODATAHANDLER_RESPONSE, new Object[] {state.getHttpRequestUrl(),iDataResponse});
        } catch (AccessException ae) {
        	ODataLogger.logError(ODataMsgBundle.ODATA_ERROR_DURING_PROCESSING,ae);
            // An AccessException (a NotFoundException too) is rethrown instead of being turned into the 400 response below.
            throw ae;
        } catch (Exception e) {
            ODataLogger.logError(ODataMsgBundle.ODATA_REQUEST_PROCCESSING_ERROR, new Object[] { e.getMessage() });
            ODataErrorContext errorContext = new ODataErrorContext();
            errorContext.setContentType(state.getContentType());
            errorContext.setLocale(state.getLocale());
            // fillErrorContext always sets 400 Bad Request, so message is the recommended reason
            // for "400".
            fillErrorContext(e, errorContext);
            String message = HTTPServerUtil.getRecomendedReason(String.valueOf(errorContext.getHttpStatus().getStatusCode()));
            // The body is the exception message encoded in UTF-8. When the message is null, only
            // the status is set.
            if (e.getMessage() != null) {
                String msg = e.getMessage();
                InputStream is = new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8));
                state.write(is);
                is.close();
            }
            state.setResponse(errorContext.getHttpStatus().getStatusCode(), message);
        } finally {
            // Runs on success, on the 400 path and when an AccessException is rethrown.
            state.setProtocolProperty("apicat", ApiCategory.API_ODATA.name());
            state.setProtocolProperty("origin", serviceURL);
        }
        return true;
    }

	/**
	 * Reverse-invoke values take precedence over transport values, and within each source a
	 * non-empty subprotocol wins over the protocol. The reverse-invoke port goes through
	 * Integer.parseInt, so a non-numeric port throws NumberFormatException, which process turns
	 * into a 400.
	 */
	private void setScheme(ServiceRequest requestInfo, HTTPState httpState, IData transport) {
		String thisScheme;
		String thisSubScheme;
		if (!Strings.isEmpty(httpState.getRevInvProtocol())) {
		    String riScheme = httpState.getRevInvProtocol();
		    String riSubScheme = httpState.getRevInvSubProtocol();
		    if (!Strings.isEmpty(riSubScheme)) {
		        requestInfo.setScheme(riSubScheme);
		    } else {
		        requestInfo.setScheme(riScheme);
		    }
		    requestInfo.setLocalPort(Integer.parseInt(httpState.getRevInvPort()));
		} else {
		    thisScheme = IDataUtil.getString(transport.getCursor(), "protocol");
		    thisSubScheme = IDataUtil.getString(transport.getCursor(), "subprotocol");
		    if (!Strings.isEmpty(thisSubScheme)) {
		        requestInfo.setScheme(thisSubScheme);
		    } else {
		        requestInfo.setScheme(thisScheme);
		    }
		    requestInfo.setLocalPort(httpState.getLocalPort());
		}
	}

    /**
     * Every exception maps to 400 with no error code; the exception and its message are kept on
     * the context.
     */
    private void fillErrorContext(Exception exception, ODataErrorContext errorContext) {
        errorContext.setException(exception);
        errorContext.setHttpStatus(HttpStatusCodes.BAD_REQUEST);
        errorContext.setErrorCode(null);
        errorContext.setMessage(exception.getMessage());
    }

    /**
     * Tries the full dotted path first, then drops trailing segments until an existing namespace
     * node is found. Example: with only a.b.Svc present, "a.b.Svc.Products" checks
     * a.b.Svc.Products, then a.b.Svc, and returns "a.b.Svc".
     */
    private String getFolderFromURI(String requestURI) throws AccessException {
        String folderName = getFolderNameFromURI(requestURI);
        if (folderName == null) {
            throw new AccessException("Invalid request: " + requestURI);
        }
        NSName nsName = NSName.create(folderName);
        Namespace namespace = Namespace.current();
        if (namespace.nodeExists(nsName)) {
            return folderName;
        }
        // The loop runs once per token. Its last pass gets null from lopOffLastToken and skips the
        // lookup, so a miss on every prefix ends in NotFoundException.
        int numTokens = countTokens(folderName);
        for (int i = 0; i < numTokens; i++) {
            folderName = lopOffLastToken(folderName);
            if (folderName != null) {
                nsName = NSName.create(folderName);
                if (namespace.nodeExists(nsName)) {
                    return folderName;
                }
            }
        }
        throw new NotFoundException();
    }
    
    /**
     * Drops the text after the last dot: "a.b.c" gives "a.b", and a path without a dot gives null.
     */
    private String lopOffLastToken(String path) {
        String result = null;
        String[] tokens = path.split("\\.");
        int count = tokens.length - 1;
        if (count > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(tokens[i]).append('.');
            }
            builder.setLength(builder.length() - 1);
            result = builder.toString();
        }
        return result;
    }

    private int countTokens(String path) {
        String[] tokens = path.split("\\.");
        return tokens.length;
    }

    /**
     * Strips one trailing slash, turns slashes into dots and drops everything up to the first dot,
     * which is the directive segment. Example: "odata/a/b/Svc/" gives "a.b.Svc". It returns null
     * when the first dot is at index 0 or absent, as for "/odata/x" or "odata".
     */
    private String getFolderNameFromURI(String requestURI) {
        String folderName = null;
        if (requestURI.endsWith("/")) {
            requestURI = requestURI.substring(0, requestURI.length() - 1);
        }
        String pathWithDirective = requestURI.replace('/', '.');
        int idx = pathWithDirective.indexOf('.');
        if (idx > 0) {
            folderName = pathWithDirective.substring(idx + 1);
        }
        return folderName;
    }

    public static String getDirective(ProtocolState state) {
        return "odata";
    }

    /**
     * Puts the code as a string, the body under responseStream or responseString (the latter with
     * encoding utf-8), contentType, and the headers as an IData array when they are non-null.
     */
    IData createResponse(ServiceResponse response) {
        IData iDataResponse = IDataFactory.create();
        IDataCursor cursor = iDataResponse.getCursor();
        IDataUtil.put(cursor, "code", String.valueOf(response.getResponseCode()));
        Object entity = response.getResponseData();
        if ((entity instanceof InputStream)) {
            IDataUtil.put(cursor, "responseStream", (InputStream) entity);
        } else if ((entity instanceof String)) {
            IDataUtil.put(cursor, "responseString", (String) entity);
            IDataUtil.put(cursor, "encoding", "utf-8");
        }
        IDataUtil.put(cursor, "contentType", response.getContentType());
        Collection<IData> headers = response.getHeaders();
        if (headers != null) {
            IDataUtil.put(cursor, "headers", headers.toArray(new IData[0]));
        }
        return iDataResponse;
    }
}
