package com.zallador.is.oauth.config;

import com.zallador.util.IDataMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An outside authorization server whose tokens this server accepts, by alias: the endpoint that
 * introspects its tokens and the credentials to call it with (a client id and secret, or a key
 * alias of a keystore), the truststore for its certificate, the scope assumed when a token names
 * none, and the user its tokens run as.
 */
public class ExternalAuthServer {

    private static final Map<String, ExternalAuthServer> servers = new ConcurrentHashMap<>();

    private final String authServerName;
    private final String introspectionEndpoint;
    private final String clientId;
    private final String clientSecret;
    private final String keystoreAlias;
    private final String keyAlias;
    private final String truststoreAlias;
    private final String defaultScope;
    private final String userName;

    /** Reads name, introspection_endpoint, client_id, client_secret, keystore_alias, key_alias, truststore_alias, default_scope and user_name. */
    public ExternalAuthServer(IDataMap data) {
        authServerName = data.getAsString("name");
        introspectionEndpoint = data.getAsString("introspection_endpoint");
        clientId = data.getAsString("client_id");
        clientSecret = data.getAsString("client_secret");
        keystoreAlias = data.getAsString("keystore_alias");
        keyAlias = data.getAsString("key_alias");
        truststoreAlias = data.getAsString("truststore_alias");
        defaultScope = data.getAsString("default_scope");
        userName = data.getAsString("user_name");
    }

    /** The server of that alias; those kept in config/oauthExternalServers.cnf are read on first use. */
    public static ExternalAuthServer getAuthorizationServer(String alias) {
        if (alias != null && !servers.containsKey(alias)) {
            try {
                wm.server.oauth.listExternalAuthorizationServers(com.wm.data.IDataFactory.create());
            } catch (com.wm.app.b2b.server.ServiceException e) {
                com.wm.app.b2b.server.Server.logError(e, "Could not load the external authorization servers while looking up alias " + alias);
                return null;
            }
        }
        return alias == null ? null : servers.get(alias);
    }

    public static void addAuthorizationServer(ExternalAuthServer server) {
        servers.put(server.getAuthServerName(), server);
    }

    public static void removeAuthorizationServer(String alias) {
        servers.remove(alias);
    }

    public String getAuthServerName() {
        return authServerName;
    }

    public String getIntrospectionEndpoint() {
        return introspectionEndpoint;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUnencryptedClientSecret() {
        return clientSecret;
    }

    public String getKeystoreAlias() {
        return keystoreAlias;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public String getTruststoreAlias() {
        return truststoreAlias;
    }

    public String getDefaultScope() {
        return defaultScope;
    }

    public String getUserName() {
        return userName;
    }
}
