package wm.server;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.ResourceServer;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.text.UUID;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * The server's built-in services of the folder wm.server.oauth: the clients and scopes of its OAuth
 * authorization server, kept by the OAuth store, and the validation of access tokens.
 */
public final class oauth {

    private static final SecureRandom RANDOM = new SecureRandom();

    private oauth() {
    }

    /**
     * Registers a client: client_id (a new id when none is given; a confidential client that
     * authenticates as the server's user gives that user's name), name, version, type
     * (confidential or public), redirect_uris, scopes, token_lifetime, token_refresh_limit,
     * enabled and the grants allowed (authorization_code_allowed, implicit_allowed,
     * client_credentials_allowed, owner_credentials_allowed). Answers client_id, client_secret
     * and message.
     */
    public static void registerClient(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("name");
        if (name == null)
            throw new ServiceException("name is required");
        String clientId = p.getAsNonEmptyString("client_id", UUID.generate());
        if (ConfigStore.getInstance().getClientRegistration(clientId) != null)
            throw new ServiceException("A client with the id " + clientId + " is registered already");
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String secret = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        IDataMap reg = new IDataMap(p);
        reg.put("client_id", clientId);
        reg.put("client_name", name);
        reg.put("client_version", p.getAsString("version"));
        reg.put("client_secret", secret);
        reg.put("scopes", names(p, "scopes"));
        reg.put("redirect_uris", names(p, "redirect_uris"));
        ConfigStore.getInstance().storeClientRegistration(clientId, new ClientRegistration(reg));
        p.put("client_id", clientId);
        p.put("client_secret", secret);
        p.put("message", "Successful registration of client " + name);
    }

    /** The client of client_id: its registration's fields, else an error. */
    public static void getClientRegistration(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        client(p).getAsMap(p);
    }

    /** Removes the client of client_id with its tokens. */
    public static void removeClientRegistration(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        client(p);
        try {
            ConfigStore.getInstance().removeClientRegistration(p.getAsString("client_id"));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        p.put("message", "Successful removal of client " + p.getAsString("client_id"));
    }

    /** Sets the scopes (a list, or names parted by spaces) the client of client_id may ask for. */
    public static void mapScopesToClient(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        ClientRegistration client = client(p);
        String[] scopes = names(p, "scopes").isEmpty() ? new String[0] : names(p, "scopes").split(" ");
        for (String s : scopes) {
            if (ConfigStore.getInstance().getScopeMapping(s) == null)
                throw new ServiceException("No scope named " + s);
        }
        client.setScopes(scopes);
        ConfigStore.getInstance().storeClientRegistration(client.getClientId(), client);
    }

    /**
     * Adds or replaces the scope of name: description, values (folders and services it grants)
     * and urlTemplates (REST resources it grants), as lists or names parted by spaces.
     */
    public static void putScope(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("name");
        if (name == null)
            throw new ServiceException("name is required");
        String values = names(p, "values");
        String templates = names(p, "urlTemplates");
        ConfigStore.getInstance().storeScopeMapping(name, new Scope(name, p.getAsString("description"),
            values.isEmpty() ? null : values.split(" "), templates.isEmpty() ? null : templates.split(" ")));
    }

    /** The scope of name: description, values and urlTemplates. */
    public static void getScope(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Scope scope = ConfigStore.getInstance().getScopeMapping(p.getAsNonEmptyString("name"));
        if (scope == null)
            throw new ServiceException("No scope named " + p.getAsString("name"));
        put(p, scope);
    }

    /** Every scope, as scopes. */
    public static void listScopes(IData pipeline) {
        List<Scope> scopes = ConfigStore.getInstance().listScopeMappings();
        List<IData> out = new ArrayList<>();
        if (scopes != null) {
            for (Scope s : scopes) {
                IDataMap m = new IDataMap();
                put(m, s);
                out.add(m.getIData());
            }
        }
        new IDataMap(pipeline).put("scopes", out.toArray(new IData[0]));
    }

    /** Removes the scope of name, which no client may use any more. */
    public static void removeScope(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("name");
        if (ConfigStore.getInstance().isScopeInUse(name))
            throw new ServiceException("The scope " + name + " is in use");
        ConfigStore.getInstance().removeScopeMapping(name);
    }

    /**
     * Validates the access token of token for the resource of request_uri: answers resource_owner,
     * client_id and scopes, or oauth_error (code, reason, error, msgKey, msgArgs) when it is not
     * valid for that resource.
     */
    public static void validateAccessToken(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        try {
            Token token = ResourceServer.getInstance().validateToken(p.getAsNonEmptyString("token"), p.getAsString("request_uri"));
            p.put("resource_owner", token.getOwnerId());
            p.put("client_id", token.getClientId());
            p.put("scopes", String.join(" ", token.getScopes()));
        } catch (LoginException e) {
            p.put("oauth_error", InvokeState.getCurrentState().getOAuthError());
            InvokeState.getCurrentState().setOAuthError(null);
        }
    }

    private static ClientRegistration client(IDataMap p) throws ServiceException {
        String id = p.getAsNonEmptyString("client_id");
        ClientRegistration client = id == null ? null : ConfigStore.getInstance().getClientRegistration(id);
        if (client == null)
            throw new ServiceException("No client registered with the id " + id);
        return client;
    }

    /** A list of names, given as a String array or as names parted by spaces, parted by spaces. */
    private static String names(IDataMap p, String key) {
        Object v = p.get(key);
        if (v instanceof Object[]) {
            List<String> l = new ArrayList<>();
            for (Object o : (Object[]) v) {
                if (o != null && !o.toString().trim().isEmpty())
                    l.add(o.toString().trim());
            }
            return String.join(" ", l);
        }
        return v == null ? "" : v.toString().trim().replaceAll("[\\s,]+", " ");
    }

    private static void put(IDataMap m, Scope s) {
        m.put("name", s.getName());
        m.put("description", s.getDescription());
        m.put("values", s.getValues());
        m.put("urlTemplates", s.getUrlTemplates());
    }
}
