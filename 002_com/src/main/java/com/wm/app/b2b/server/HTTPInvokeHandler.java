package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.coder.InvalidDatatypeException;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The "invoke" directive: /invoke/folder.sub:service (or /invoke/folder.sub/service) runs that
 * service as the request's user. Its pipeline is the URL query, plus the body read by the content
 * handler of the request's Content-Type; the pipeline it leaves is answered in the format the
 * Accept field asks for (JSON, XML or HTML), else in the request's format, else as HTML.
 */
public class HTTPInvokeHandler implements HTTPHandler {

    /** Nodes named by REST requests are read again from their package before each request. */
    public static boolean updateFromGitForILive = Config.getBooleanProperty(false, "watt.server.iLive.updateFromGit");

    private static final boolean DEBUG = Boolean.getBoolean("watt.server.invoke.debug");

    public boolean process(ProtocolState state) throws IOException, AccessException {
        NSName name = getServiceName(state.getReqUrl());
        BaseService svc = name == null ? null : Namespace.getService(name);
        if (svc == null)
            throw new NotFoundException(HTTPMessages.getClientMessage(HttpMessageBundle.UNKNOWN_SERVICE) + ": " + name);
        if (!svc.isHTTPMethodAllowed(state.getRequestTypeAsString()))
            throw new MethodNotAllowedException(HTTPMessages.getClientMessage(HttpMessageBundle.METHOD_NOT_ALLOWED));
        InvokeState is = state.getInvokeState();
        User user = is.getUser() == null ? UserManager.getDefaultUser() : is.getUser();
        if (!ACLManager.allow(ACLManager.getAclGroup(name.getFullName(), null), user))
            throw new AccessException(HttpMessageBundle.class, HttpMessageBundle.ACCESS_DENIED, "");

        ContentHandler in = ContentHandlers.forType(state.getContentType());
        Values pipeline = ContentHandlers.parseQuery(state.getUrlQuery(), null);
        if (in != null) {
            try {
                pipeline = HttpInvokeHandlerUtil.getContentForPostAndPut(state, in, pipeline, DEBUG);
            } catch (IOException | InvalidDatatypeException e) {
                state.setResponse(400, HTTPMessages.getClientMessage(HttpMessageBundle.BAD_REQUEST));
                writeError(state, in, e.getMessage());
                return true;
            }
        }
        pipeline = massageInput(pipeline, name, state, in);
        IData out;
        try {
            out = Service.doInvoke(svc, pipeline);
        } catch (AccessException e) {
            throw e;
        } catch (Exception e) {
            state.setResponse(500, HTTPMessages.getClientMessage(HttpMessageBundle.SERVICE_ERROR));
            writeError(state, in, e.getMessage() == null ? e.toString() : e.getMessage());
            return true;
        }
        if (!state.isResponseSetByService()) {
            ContentHandler outHandler = getResponseContentHandler(in == null ? null : in.getContentType(), state);
            outHandler.putOutputValues(((HTTPState) state).getResponse().getOutputStream(), Values.use(out), is);
        }
        return true;
    }

    /** Lets directives that build on this one change the pipeline before the service runs. */
    public Values massageInput(Values input, NSName svcName, ProtocolState state, ContentHandler cHandler)
            throws NotFoundException, MethodNotAllowedException {
        return input;
    }

    /**
     * The service an invoke path names: after the directive, "a.b:c", or "a.b/c" for a.b:c.
     * @return null when the path names no service
     */
    public static NSName getServiceName(String reqUrl) {
        if (reqUrl == null)
            return null;
        int slash = reqUrl.indexOf('/');
        if (slash < 0 || slash == reqUrl.length() - 1)
            return null;
        String rest = reqUrl.substring(slash + 1);
        while (rest.endsWith("/"))
            rest = rest.substring(0, rest.length() - 1);
        if (rest.indexOf(':') < 0) {
            int last = rest.lastIndexOf('/');
            if (last < 0)
                return null;
            rest = rest.substring(0, last).replace('/', '.') + ":" + rest.substring(last + 1);
        }
        return NSName.validateName(rest) == null ? NSName.create(rest) : null;
    }

    private static void writeError(ProtocolState state, ContentHandler in, String message) throws IOException {
        Values err = new Values();
        err.put("$error", message);
        ContentHandler h = getResponseContentHandler(in == null ? null : in.getContentType(), state);
        h.putOutputValues(((HTTPState) state).getResponse().getOutputStream(), err, state.getInvokeState());
    }

    /**
     * Chooses the handler of the response body and sets its Content-Type: the first of JSON, XML
     * or HTML that the Accept field names, else that of the given media type, else HTML.
     */
    public static ContentHandler getResponseContentHandler(String requestType, ProtocolState state) {
        ContentHandler h = null;
        String accept = state.getRequestFieldValue("Accept");
        if (accept != null) {
            for (String a : accept.split(",")) {
                String t = a.split(";")[0].trim().toLowerCase(Locale.ROOT);
                h = t.equals("application/xml") ? ContentHandlers.forType(ContentHandlers.XML) : ContentHandlers.forType(t);
                if (h != null && !(h.getContentType().equals(ContentHandlers.FORM)))
                    break;
                h = null;
            }
        }
        if (h == null && requestType != null) {
            h = ContentHandlers.forType(requestType);
            if (h != null && h.getContentType().equals(ContentHandlers.FORM))
                h = null;
        }
        if (h == null)
            h = ContentHandlers.forType(ContentHandlers.HTML);
        state.setContentInfo(new ContentInfo(h.getContentType() + "; charset=UTF-8"));
        return h;
    }

    /** Reads a node again from its package's files. */
    public void updateFromGit(ProtocolState state, NSNode node, NSName name) throws UnknownServiceException, IOException {
        if (node == null || node.getPackage() == null)
            throw new UnknownServiceException(String.valueOf(name));
        PackageManager.loadPackagePartial(node.getPackage().getName(), new NSName[] { name });
    }
}
