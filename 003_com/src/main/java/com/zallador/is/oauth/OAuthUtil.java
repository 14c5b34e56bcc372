package com.zallador.is.oauth;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ProtocolState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataJSONCoder;
import com.zallador.is.resources.OAuthErrorBundle;
import com.wm.util.Config;
import com.zallador.util.IDataMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Helpers of the OAuth support: its messages, settings, errors and responses. */
public final class OAuthUtil {

    private OAuthUtil() {
    }

    /** The text of a message of the OAuth bundle, such as "ISS.0010.8044", with its arguments. */
    public static String formatMessage(String key, Object[] args) {
        return formatMessage(key, args, false);
    }

    /** As {@link #formatMessage(String, Object[])}, prefixed with "[key] " when withKey is set. */
    public static String formatMessage(String key, Object[] args, boolean withKey) {
        if (key == null)
            return null;
        String text = BundleUtil.getString(BundleUtil.getBundle(OAuthErrorBundle.class.getName(), InvokeState.getCurrentLocale()),
            key, args == null ? new Object[0] : args);
        return withKey ? "[" + key + "] " + text : text;
    }

    /** A message of the OAuth facility by number: 13 is "ISS.0010.0013". */
    public static String formatMessage(int number, Object[] args) {
        return formatMessage(String.format("ISS.0010.%04d", number), args);
    }

    /** How long an authorization code lives, in seconds (watt.server.oauth.authCode.expirationSeconds, default 600). */
    public static int getGlobalAuthCodeLifetime() {
        return Integer.getInteger("watt.server.oauth.authCode.expirationSeconds", 600);
    }

    /** The body of a pub.client:http response, as text. */
    public static String getResponseContent(IData response) throws IOException {
        Object body = new IDataMap(response).getNested(new Object[] { "body", "bytes" });
        if (body instanceof byte[])
            return new String((byte[]) body, StandardCharsets.UTF_8);
        Object stream = new IDataMap(response).getNested(new Object[] { "body", "stream" });
        if (stream instanceof InputStream)
            return new String(((InputStream) stream).readAllBytes(), StandardCharsets.UTF_8);
        Object s = new IDataMap(response).getNested(new Object[] { "body", "string" });
        return s == null ? null : s.toString();
    }

    /** The JSON body of a pub.client:http response, decoded. */
    public static IData getJSONResponseContent(IData response) throws IOException {
        String s = getResponseContent(response);
        if (s == null || s.trim().isEmpty())
            return IDataFactory.create();
        return new IDataJSONCoder().decode(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Logs an OAuth security event of a client: its message number and values. */
    public static void securityLog(String clientId, String msgId, Object[] args) {
        if (AuditLogManager.isSecurityLogEnabled())
            AuditLogManager.securityLog("AUTHORIZATION", msgId, "FAILURE", clientId, args == null ? null : java.util.Arrays.toString(args));
    }

    /** Records the OAuth error the current request is to be answered with. */
    public static void setOAuthErrorResponse(String code, String reason, String error, String msgKey, Object[] args) {
        InvokeState.getCurrentState().setOAuthError(IDataFactory.create(new Object[][] {
            { "code", code },
            { "reason", reason == null ? HTTPServerUtil.getRecomendedReason(code) : reason },
            { "error", error },
            { "msgKey", msgKey },
            { "msgArgs", args } }));
    }

    /** Token responses must not be cached. */
    public static void setStandardOAuthResponseHeaders() {
        ProtocolInfoIf pi = InvokeState.getCurrentState().getProtocolInfoIf();
        if (pi instanceof ProtocolState) {
            ((ProtocolState) pi).setResponseFieldValue("Cache-Control", "no-store");
            ((ProtocolState) pi).setResponseFieldValue("Pragma", "no-cache");
        }
    }

    /** The text URL-encoded as UTF-8; null gives null. */
    public static String encodeUrlUTF8(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Puts the settings of the approval page (watt.server.oauth.approvalpage.*) in the pipeline. */
    public static void getApprovalPageSettings(IDataMap pipe) {
        for (String[] s : new String[][] { { "title", "Access Approval" }, { "header", "Resource access approval" },
                { "footer", "" }, { "logo", "" } })
            pipe.put("approvalpage_" + s[0], Config.getProperty(s[1], "watt.server.oauth.approvalpage." + s[0]));
    }

    /** Throws the failure as a ServiceException (itself when it is one). */
    public static void throwServiceException(Throwable t) throws ServiceException {
        if (t instanceof ServiceException)
            throw (ServiceException) t;
        throw new ServiceException(t);
    }
}
