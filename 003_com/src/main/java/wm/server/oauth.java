package wm.server;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.ResourceServer;
import com.zallador.is.oauth.config.ClientRegistration;
import com.zallador.is.oauth.config.ExternalAuthServer;
import com.zallador.is.oauth.config.Scope;
import com.zallador.is.oauth.config.Token;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.Config;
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
        String secret = newSecret();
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

    /**
     * The client of client_id: its registration's fields, with name, version, and its scopes and
     * redirect_uris as lists; else an error.
     */
    public static void getClientRegistration(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        describe(client(p), p);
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

    /** The scope of name: description, values and urlTemplates; only the name when there is none. */
    public static void getScope(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Scope scope = ConfigStore.getInstance().getScopeMapping(p.getAsNonEmptyString("name"));
        if (scope != null)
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

    /** Every client, as clients (see getClientRegistration). */
    public static void listClientRegistrations(IData pipeline) {
        List<IData> out = new ArrayList<>();
        IData[] clients = ConfigStore.getInstance().listClientRegistrations();
        for (IData c : clients == null ? new IData[0] : clients) {
            ClientRegistration reg = ConfigStore.getInstance().getClientRegistration(new IDataMap(c).getAsString("client_id"));
            IDataMap m = new IDataMap();
            describe(reg, m);
            out.add(m.getIData());
        }
        new IDataMap(pipeline).put("clients", out.toArray(new IData[0]));
    }

    /** The client of name and version (see getClientRegistration), else an error. */
    public static void getClientRegistrationUsingName(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        ClientRegistration reg = ConfigStore.getInstance().getClientRegUsingClientName(p.getAsString("name"), p.getAsString("version"));
        if (reg == null)
            throw new ServiceException("No client registered with the name " + p.getAsString("name") + " and version " + p.getAsString("version"));
        describe(reg, p);
    }

    /** Replaces the registration of client_id by the fields given (see registerClient); its secret stays. */
    public static void updateClientRegistration(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        ClientRegistration old = client(p);
        IDataMap reg = new IDataMap(com.wm.data.IDataUtil.clone(pipeline));
        reg.put("client_name", p.getAsNonEmptyString("name", old.getName()));
        reg.put("client_version", p.getAsNonEmptyString("version", old.getVersion()));
        reg.put("client_secret", old.getSecret());
        reg.put("scopes", names(p, "scopes"));
        reg.put("redirect_uris", names(p, "redirect_uris"));
        ConfigStore.getInstance().storeClientRegistration(old.getClientId(), new ClientRegistration(reg));
        p.put("message", "Successful update of client " + old.getClientId());
    }

    /** Gives the client of client_id a new secret; answers client_id and client_secret. */
    public static void updateClientSecret(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        ClientRegistration old = client(p);
        IDataMap reg = new IDataMap();
        describe(old, reg);
        reg.put("client_secret", newSecret());
        reg.put("scopes", names(reg, "scopes"));
        reg.put("redirect_uris", names(reg, "redirect_uris"));
        ConfigStore.getInstance().storeClientRegistration(old.getClientId(), new ClientRegistration(reg));
        p.put("client_id", old.getClientId());
        p.put("client_secret", reg.getAsString("client_secret"));
    }

    /** Every scope as scopes, each with name and the clients ("name (version)") that may use it. */
    public static void listAllScopesAndClientsAssociations(IData pipeline) {
        List<IData> out = new ArrayList<>();
        List<Scope> scopes = ConfigStore.getInstance().listScopeMappings();
        IData[] clients = ConfigStore.getInstance().listClientRegistrations();
        for (Scope s : scopes == null ? new ArrayList<Scope>() : scopes) {
            List<String> users = new ArrayList<>();
            for (IData c : clients == null ? new IData[0] : clients) {
                ClientRegistration reg = ConfigStore.getInstance().getClientRegistration(new IDataMap(c).getAsString("client_id"));
                if (reg != null && java.util.Arrays.asList(reg.getScopes()).contains(s.getName()))
                    users.add(reg.getName() + " (" + reg.getVersion() + ")");
            }
            IDataMap m = new IDataMap("name", s.getName());
            m.put("clients", users.toArray(new String[0]));
            out.add(m.getIData());
        }
        new IDataMap(pipeline).put("scopes", out.toArray(new IData[0]));
    }

    /** The server's OAuth settings: authServerAlias, authCodeLifetime, accessTokenLifetime, requireHTTPS, requirePKCE, tokenEndpointAuth. */
    public static void getOAuthSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : SETTINGS)
            p.put(s[0], Config.getProperty(s[2], s[1]));
    }

    /** Sets the OAuth settings given (see getOAuthSettings) in config/server.cnf; answers message. */
    public static void setOAuthSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : SETTINGS) {
            if (p.get(s[0]) != null)
                Config.setProperty(s[1], p.getAsString(s[0]));
        }
        try {
            com.wm.app.b2b.server.Server.saveConfiguration();
        } catch (java.io.IOException e) {
            throw new ServiceException(e);
        }
        p.put("message", "OAuth settings saved");
    }

    /** The tokens (of client_id, or all) as tokens. */
    public static void listTokens(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        IData[] tokens = ConfigStore.getInstance().listTokens(p.getAsString("client_id"));
        p.put("tokens", tokens == null ? new IData[0] : tokens);
    }

    /** Removes the token of token_id with its access and refresh tokens. */
    public static void removeToken(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        try {
            ConfigStore.getInstance().removeToken(p.getAsNonEmptyString("token_id"));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /** The external authorization servers (config/oauthExternalServers.cnf) as authorizationServers. */
    public static void listExternalAuthorizationServers(IData pipeline) throws ServiceException {
        IDataMap all = externalServers();
        List<IData> out = new ArrayList<>();
        for (String k : all.keySet()) {
            IDataMap m = new IDataMap(all.getAsIData(k));
            m.remove("client_secret");
            out.add(m.getIData());
        }
        new IDataMap(pipeline).put("authorizationServers", out.toArray(new IData[0]));
    }

    /** The external authorization server of name: its fields, or only the name when there is none. */
    public static void getExternalAuthorizationServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IData s = externalServers().getAsIData(p.getAsString("name"));
        if (s != null) {
            IDataMap m = new IDataMap(s);
            for (String k : m.keySet()) {
                if (!"client_secret".equals(k))
                    p.put(k, m.get(k));
            }
        }
    }

    /**
     * Adds or replaces the external authorization server of name: introspection_endpoint, client_id,
     * client_secret, keystoreAlias, keyAlias, truststoreAlias, defaultScope and user.
     */
    public static void setExternalAuthorizationServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsNonEmptyString("name");
        String endpoint = p.getAsNonEmptyString("introspection_endpoint");
        if (name == null || endpoint == null)
            throw new ServiceException("name and introspection_endpoint are required");
        try {
            new java.net.URL(endpoint).toURI();
        } catch (java.net.MalformedURLException | java.net.URISyntaxException e) {
            throw new ServiceException("introspection_endpoint is not a URL: " + endpoint);
        }
        IDataMap rec = new IDataMap();
        for (String k : new String[] { "name", "introspection_endpoint", "client_id", "client_secret", "keystoreAlias", "keyAlias", "truststoreAlias",
            "defaultScope", "user" }) {
            if (p.get(k) != null)
                rec.put(k, p.getAsString(k));
        }
        IDataMap all = externalServers();
        all.put(name, rec.getIData());
        saveExternalServers(all);
        register(rec);
    }

    /** Removes the external authorization server of name. */
    public static void removeExternalAuthorizationServer(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        IDataMap all = externalServers();
        all.remove(p.getAsString("name"));
        saveExternalServers(all);
        ExternalAuthServer.removeAuthorizationServer(p.getAsString("name"));
    }

    private static final String[][] SETTINGS = { { "authServerAlias", "watt.server.oauth.authServer.alias", "local" },
        { "authCodeLifetime", "watt.server.oauth.authCode.expirySeconds", "600" },
        { "accessTokenLifetime", "watt.server.oauth.token.defaultExpirySeconds", "3600" },
        { "requireHTTPS", "watt.server.oauth.requireHTTPS", "true" }, { "requirePKCE", "watt.server.oauth.requirePKCE", "false" },
        { "tokenEndpointAuth", "watt.server.oauth.token.endpoint.auth", "session" } };

    private static final String EXTERNAL_SERVERS = "oauthExternalServers.cnf";

    private static IDataMap externalServers() throws ServiceException {
        java.io.File f = new java.io.File(com.wm.app.b2b.server.Server.getConfDir(), EXTERNAL_SERVERS);
        try {
            IDataMap all = new IDataMap(f.isFile() ? new com.wm.util.coder.IDataXMLCoder().readFromFile(f) : com.wm.data.IDataFactory.create());
            for (String k : all.keySet()) {
                if (ExternalAuthServer.getAuthorizationServer(k) == null)
                    register(new IDataMap(all.getAsIData(k)));
            }
            return all;
        } catch (java.io.IOException e) {
            throw new ServiceException(e);
        }
    }

    private static void saveExternalServers(IDataMap all) throws ServiceException {
        try {
            new com.wm.util.coder.IDataXMLCoder().writeToFile(
                new java.io.File(com.wm.app.b2b.server.Server.getConfDir(), EXTERNAL_SERVERS), all.getIData());
        } catch (java.io.IOException e) {
            throw new ServiceException(e);
        }
    }

    /** Hands a stored external server to the resource server under the names it reads. */
    private static void register(IDataMap rec) {
        IDataMap m = new IDataMap(rec.getIData());
        IDataMap data = new IDataMap();
        data.put("name", m.getAsString("name"));
        data.put("introspection_endpoint", m.getAsString("introspection_endpoint"));
        data.put("client_id", m.getAsString("client_id"));
        data.put("client_secret", m.getAsString("client_secret"));
        data.put("keystore_alias", m.getAsString("keystoreAlias"));
        data.put("key_alias", m.getAsString("keyAlias"));
        data.put("truststore_alias", m.getAsString("truststoreAlias"));
        data.put("default_scope", m.getAsString("defaultScope"));
        data.put("user_name", m.getAsString("user"));
        ExternalAuthServer.addAuthorizationServer(new ExternalAuthServer(data));
    }

    /** A client's fields with name, version and notes, its scopes and redirect_uris as lists. */
    private static void describe(ClientRegistration reg, IDataMap p) {
        reg.getAsMap(p);
        p.put("name", reg.getName());
        p.put("version", reg.getVersion());
        p.put("scopes", reg.getScopes());
        p.put("redirect_uris", reg.getRedirectUris());
    }

    private static String newSecret() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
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
