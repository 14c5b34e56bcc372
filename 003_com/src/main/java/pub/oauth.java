package pub;

import com.zallador.is.oauth.OAuthClientException;
import com.zallador.is.oauth.OAuthUtil;
import com.zallador.is.oauth.grant.OAuthGrant;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.HTTPServerUtil;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

/**
 * The server's built-in services of the folder pub.oauth: the endpoints of its OAuth 2.0
 * authorization server. The grant of a request is chosen by its response_type (authorization
 * requests) or grant_type (token requests). Errors are answered as the OAuth error of the request.
 */
public final class oauth {

    private oauth() {
    }

    /**
     * The authorization request of a resource owner (the request's user): response_type (code or
     * token), client_id, redirect_uri, scope, state. Answers what the approval page shows:
     * client_name, scopes, redirect_uri.
     */
    public static void authorize(IData pipeline) throws ServiceException {
        IDataMap pipe = new IDataMap(pipeline);
        try {
            OAuthGrant grant = OAuthGrant.getOAuthGrant(pipe.getAsNonEmptyString("response_type"), "response_type", pipe);
            if (grant != null)
                grant.authorize(pipe);
        } catch (OAuthClientException e) {
            OAuthUtil.setOAuthErrorResponse(e.getHttpCode(), null, e.getError(), e.getMsgId(), e.getArgs());
        }
        answerOAuthError();
    }

    /**
     * The resource owner's decision (approved true or not) on an authorization request: the client
     * is redirected to its redirect URI with a code (response_type code) or an access token
     * (response_type token), or with error access_denied.
     */
    public static void approve(IData pipeline) throws ServiceException {
        IDataMap pipe = new IDataMap(pipeline);
        try {
            OAuthGrant grant = OAuthGrant.getOAuthGrant(pipe.getAsNonEmptyString("response_type"), "response_type", pipe);
            if (grant != null)
                grant.approve(pipe);
        } catch (OAuthClientException e) {
            OAuthUtil.setOAuthErrorResponse(e.getHttpCode(), null, e.getError(), e.getMsgId(), e.getArgs());
        }
        answerOAuthError();
    }

    /**
     * The token endpoint: grant_type authorization_code (code, redirect_uri), client_credentials,
     * password (username, password) or refresh_token (refresh_token), with scope. The client
     * authenticates as the server's user of its client id, or gives client_id and client_secret.
     * Answers access_token, token_type, expires_in and, when one is issued, refresh_token.
     */
    public static void getAccessToken(IData pipeline) throws ServiceException {
        IDataMap pipe = new IDataMap(pipeline);
        String grantType = pipe.getAsNonEmptyString("grant_type");
        try {
            if (grantType == null)
                throw new OAuthClientException("Invalid request", "400", "invalid_request", "ISS.0010.8001", new Object[] { "grant_type" });
            OAuthGrant grant = OAuthGrant.getOAuthGrant(grantType, "grant_type", pipe, true);
            if (OAuthGrant.REFRESH_TOKEN.equals(grantType))
                grant.refreshAccessToken(pipe);
            else
                grant.getAccessToken(pipe);
        } catch (OAuthClientException e) {
            OAuthUtil.setOAuthErrorResponse(e.getHttpCode(), null, e.getError(), e.getMsgId(), e.getArgs());
        }
        answerOAuthError();
    }

    /** Answers the OAuth error the request ended with, if any, as a JSON body with its status. */
    private static void answerOAuthError() {
        InvokeState state = InvokeState.getCurrentState();
        IData error = state.getOAuthError();
        if (error == null)
            return;
        state.setOAuthError(null);
        IDataMap e = new IDataMap(error);
        Object args = e.get("msgArgs");
        String description = OAuthUtil.formatMessage(e.getAsString("msgKey"), args == null ? null : (Object[]) args);
        String body = "{\"error\":\"" + e.getAsString("error") + "\",\"error_description\":\""
            + String.valueOf(description).replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        if (state.getProtocolInfoIf() instanceof com.wm.app.b2b.server.ProtocolState) {
            HTTPServerUtil.setResponse2(IDataMap.of("responseCode", e.getAsString("code"), "reasonPhrase", e.getAsString("reason"),
                "responseString", body, "contentType", "application/json; charset=UTF-8").getIData(), false);
        }
    }
}
