package com.zallador.is.metadata.api;

import com.zallador.is.metadata.apigateway.publish.APIGatewayRestClient;
import com.zallador.is.metadata.apiportal.publish.APIPortalRestClient;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class provides the connection details.
 *
 */

public class APIConnection {

    private String userName;
    private String password;
    private String host;
    private String tenant;

    /**
     * The three-argument form leaves the tenant empty, so getKey yields the host followed by a
     * colon.
     */
    public APIConnection(String userName, String password, String host) {
        this.userName = userName;
        this.password = password;
        this.host = host;
        this.tenant = "";
    }
  
    public APIConnection(String userName, String password, String tenant, String host) {
        this.userName = userName;
        this.password = password;
        this.tenant = tenant;
        this.host = host;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * Returned as stored, without the empty-string default that the other getters apply, so it may
     * be null.
     */
    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host == null ? "" : host;
    }

    public String getTenant() {
        return tenant == null ? "" : tenant;
    }

    public String getKey() {
        return getHost() + ":" + getTenant();
    }

    /**
     * Tests the connection to API Portal with this connection information.
     * 
     * @return true if API Portal answered with HTTP 200
     */
    public boolean canCommunicateAPIPortal() {
        int code = APIPortalRestClient.testConnection(this);
        if (code == HttpsURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }

    /**
     * Verifies if WebMethods API Gateway server could be contacted with given connection
     * information. It executes the existing REST API of API Gateway using the credentials passed.
     * 
     * @return true if API Gateway answered with HTTP 200
     */
    public boolean canCommunicateAPIGateway() {
        // testConnection returns -1 on failure, and only an exact 200 counts as reachable here;
        // 201 or any other code is false.
        int returnCode = APIGatewayRestClient.testConnection(this);
        if (returnCode == HttpsURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }
}
