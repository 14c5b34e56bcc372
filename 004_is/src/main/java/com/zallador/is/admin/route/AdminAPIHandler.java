package com.zallador.is.admin.route;

import com.zallador.is.admin.APIRegistrar;
import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.rec.DefaultValueInjector;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.validation.ResourceOperationValidator;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.ContentHandlers;
import com.wm.app.b2b.server.ContentInfo;
import com.wm.app.b2b.server.HTTPDispatch;
import com.wm.app.b2b.server.HTTPHandler;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The "admin" directive: serves the Administrator REST API. Each request goes to the operation that
 * {@link RequestRouter} finds for its method and URL; the operation's input is the URL query, the
 * URL's variables and the JSON body, and its output is answered as JSON. A failure is answered with
 * its status code and an error record. Only users that the Administrators access list allows may
 * call the API; for GET, also members of the group named by watt.adminapi.group.readOnly.
 * <p>
 * Made at server start: it registers the server's own API, whose route table adminapi.json is
 * written at build time into {@link #API_PACKAGE}.
 */
public class AdminAPIHandler implements HTTPHandler {

    /** The directive this handler serves. */
    public static final String DIRECTIVE = "admin";

    /** The Java package holding adminapi.json and the resources of the server's own API. */
    public static final String API_PACKAGE = "com.zallador.is.admin";

    public AdminAPIHandler() {
        try {
            APIRegistrar.register(AdminAPIUtils.PRODUCT_NAME, AdminAPIUtils.DISPLAY_NAME, API_PACKAGE);
        } catch (Exception e) {
            AdminAPILogUtil.error(e);
        }
        HTTPDispatch.addHandler(DIRECTIVE, this);
    }

    public boolean process(ProtocolState state) throws IOException, AccessException {
        String method = state.getRequestTypeAsString();
        // a '+' in a path segment is a space, as AdminAPIUtils.makeURL encodes it
        String url = state.getRequestUrl().replace('+', ' ');
        checkAccess(state, method);
        IData out;
        try {
            if ("OPTIONS".equals(method)) {
                state.setResponseFieldValue("Allow", RequestRouter.getAllowedMethods(url));
                state.setResponse(204, "No Content");
                return true;
            }
            OperationInvoker invoker = RequestRouter.getOperationInvoker(method, url);
            IDataMap input = getInput(state, invoker);
            // a PATCH changes only what it is sent: no defaults, no required fields
            boolean patch = "PATCH".equals(method);
            if (!patch) {
                DefaultValueInjector.of(invoker.getInvocationMethod()).execute(input);
            }
            ResourceOperationValidator validator = new ResourceOperationValidator(invoker)
                .setOptions(new ResourceOperationValidator.Options().setIgnoreRequired(patch));
            if (validator.shouldContinue()) {
                validator.execute(input);
            }
            IDataMap output = invoker.invoke(input);
            if (state.isResponseSetByService()) {
                return true;
            }
            out = output == null ? IDataFactory.create() : output.getIData();
        } catch (AdminAPIException e) {
            state.setResponse(e.getStatusCode(), e.getReasonPhrase() != null ? e.getReasonPhrase()
                : com.wm.app.b2b.server.HTTPServerUtil.getRecomendedReason(String.valueOf(e.getStatusCode())));
            if (e.getResponseHeaders() != null) {
                for (String[] h : e.getResponseHeaders()) {
                    state.setResponseFieldValue(h[0], h[1]);
                }
            }
            out = toError(e).getIData();
        }
        if (!"HEAD".equals(method)) {
            state.setContentInfo(new ContentInfo(ContentHandlers.JSON + "; charset=UTF-8"));
            IDataJSONCoder coder = new IDataJSONCoder();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            coder.encode(bytes, out);
            state.write(bytes.toByteArray());
        }
        return true;
    }

    /** Lets through the users of the Administrators list, and the read-only group for GET. */
    private static void checkAccess(ProtocolState state, String method) throws AccessException {
        User user = state.getInvokeState().getUser();
        if (user == null) {
            user = UserManager.getDefaultUser();
        }
        if (ACLManager.allow("Administrators", user)) {
            return;
        }
        String readOnly = Config.getProperty("watt.adminapi.group.readOnly");
        if (("GET".equals(method) || "HEAD".equals(method)) && readOnly != null && !readOnly.trim().isEmpty()
                && user != null && user.hasMember(readOnly.trim())) {
            return;
        }
        throw new AccessException("Access denied to the Administrator API for user " + user);
    }

    /**
     * The operation's input: the query parameters (a repeated one as a String[]; a declared boolean
     * or int parameter converted when it parses; expand, when given, false unless true),
     * the URL variables, then the JSON body's members (a body that is an array under "$rootArray");
     * a body of another type is the operation's contentStream (a multipart body's first file part).
     */
    private static IDataMap getInput(ProtocolState state, OperationInvoker invoker) throws AdminAPIException {
        IDataMap input = new IDataMap();
        Values query = ContentHandlers.parseQuery(state.getUrlQuery(), null);
        if (query != null) {
            for (String key : query.getKeys()) {
                input.put(key, query.get(key));
            }
        }
        ResourceOperation resOp = invoker.getInvocationMethod().getAnnotation(ResourceOperation.class);
        for (Parameter p : invoker.getInvocationMethod().getAnnotationsByType(Parameter.class)) {
            convert(input, p.name(), p.type());
        }
        if (input.containsKey("expand") && resOp != null && "GET".equalsIgnoreCase(resOp.method())) {
            convert(input, "expand", "boolean");
            if (!(input.get("expand") instanceof Boolean)) {
                input.put("expand", Boolean.FALSE);
            }
        }
        if (invoker.getUrlVariables() != null) {
            for (String[] var : invoker.getUrlVariables()) {
                input.put(var[0], var[1]);
            }
        }
        String type = state.getContentType();
        if (type != null && !type.toLowerCase().contains("json")) {
            input.put("contentStream", readStream(state, type));
            return input;
        }
        IData body = readBody(state);
        if (body != null) {
            input.putAll(new IDataMap(body));
        }
        return input;
    }

    private static void convert(IDataMap input, String name, String type) {
        Object v = input.get(name);
        if (!(v instanceof String)) {
            return;
        }
        String s = ((String) v).trim();
        if ("boolean".equals(type) && ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))) {
            input.put(name, Boolean.valueOf(s));
        } else if (("int".equals(type) || "integer".equals(type)) && s.matches("-?\\d{1,9}")) {
            input.put(name, Integer.valueOf(s));
        }
    }

    private static IData readBody(ProtocolState state) throws AdminAPIException {
        InputStream in;
        try {
            in = state.getInStream();
            if (in == null) {
                return null;
            }
            return new IDataJSONCoder().decode(in);
        } catch (IOException e) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.13", e.getMessage()), 400);
        }
    }

    /** The body as a stream; of a multipart body, the first part with a file name (else the first part). */
    private static InputStream readStream(ProtocolState state, String type) throws AdminAPIException {
        try {
            InputStream in = state.getInStream();
            if (!type.toLowerCase().startsWith("multipart/")) {
                return in;
            }
            MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(in, type));
            BodyPart part = parts.getBodyPart(0);
            for (int i = parts.getCount() - 1; i >= 0; i--) {
                if (parts.getBodyPart(i).getFileName() != null) {
                    part = parts.getBodyPart(i);
                }
            }
            return part.getInputStream();
        } catch (IOException | MessagingException e) {
            throw new AdminAPIException(AdminAPIUtils.formatMessage("30.13", e.getMessage()), 400);
        }
    }

    /** The error record: message and other messages; class, stack trace and cause when the server returns exceptions. */
    static IDataMap toError(Throwable t) {
        IDataMap err = new IDataMap();
        err.put("message", t.getMessage() == null ? t.toString() : t.getMessage());
        if (t instanceof AdminAPIException && ((AdminAPIException) t).getOtherMessages() != null) {
            err.put("otherMessages", ((AdminAPIException) t).getOtherMessages());
        }
        if (Config.getBooleanProperty(true, "watt.adminapi.returnExceptions")) {
            err.put("className", t.getClass().getName());
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            List<String> lines = new ArrayList<>();
            for (String l : sw.toString().split("\\R")) {
                lines.add(l.trim());
            }
            err.put("stackTrace", lines.toArray(new String[0]));
            if (t.getCause() != null && t.getCause() != t) {
                err.put("cause", toError(t.getCause()));
            }
        }
        return err;
    }
}
