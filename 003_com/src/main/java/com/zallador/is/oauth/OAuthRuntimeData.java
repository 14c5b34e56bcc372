package com.zallador.is.oauth;

import com.zallador.util.IDataMap;

/** What the bearer token of the current request was found to grant, and by which server. */
public class OAuthRuntimeData {

    /** The server that issued the token: this one, another of its kind, or an outside one. */
    public enum AuthServerType {
        THIS_IS, ANOTHER_IS, EXTERNAL
    }

    private String scope;
    private String resourceOwnerId;
    private String clientId;
    private AuthServerType authServerType;
    private IDataMap introspectionResponse;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getResourceOwnerId() {
        return resourceOwnerId;
    }

    public void setResourceOwnerId(String id) {
        resourceOwnerId = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String id) {
        clientId = id;
    }

    public AuthServerType getAuthServerType() {
        return authServerType;
    }

    public void setAuthServerType(AuthServerType type) {
        authServerType = type;
    }

    public IDataMap getIntrospectionResponse() {
        return introspectionResponse;
    }

    public void setIntrospectionResponse(IDataMap response) {
        introspectionResponse = response;
    }
}
