/*
 * Carries what a caller sends to update an existing HTTPS port. It has the same fields as
 * HttpsPortIn except alias, declared in a slightly different order, so the required ones are
 * number, packageName and clientAuth. It implements Validatable, uses a long keepAliveTimeout and
 * takes KerberosSettingsIn for Kerberos fields.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "HTTPS port to update."
)
public class HttpsPortInUpdate implements Structure, Validatable
{
    /**
     * With no alias field, this is the only identifying field in the update record.
     */
    @ApiField(
        description = "The port number",
        required = true
    )
    public int number;
    /**
     * Required even on an update, so callers resend the port's package each time.
     */
    @ApiField(
        description = "The package with which the port is associated.",
        required = true
    )
    public String packageName;
    /**
     * The default false is both annotated and the starting value of the primitive.
     */
    @ApiField(
        description = "Whether this port is the diagnostic port for Integration Server.",
        defaultValue = "false"
    )
    public boolean diagnostic;
    @ApiField(
        description = "A description of the port."
    )
    public String description;
    @ApiField(
    	description = "If the computer has more than one network interface," +
                      " identifies which interface the port uses." +
                      " The value can be an IPv4 or IPv6 address."
    )
    public String bindAddress;
    /**
     * Required on every update, and limited to the same seven values as HttpsPortIn.
     */
    @ApiField(
        description = "The type of authentication used by this port.",
        required = true,
        validValues = { "basic", "digest", "requestKerberos", "requireKerberos", 
        		        "requestClientCertification", "requireClientCertification" , "idProvider"}
    )
    public String clientAuth;
    /**
     * The 200 is annotation metadata; the field itself reads 0 when not set.
     */
    @ApiField(
        description = "When the port is suspended or receives requests faster than can be processed," +
                      " indicates the maximum number of requests that can be queued.",
        defaultValue = "200"
    )
    public int backlog;
    /**
     * Milliseconds as a long: 20000 equals 20 seconds.
     */
    @ApiField(
        description = "The length of time, in milliseconds, that idle client" +
                      " connections will be kept open on the port.",
        defaultValue = "20000"
    )
    public long keepAliveTimeout;
    /**
     * minThread, maxThread and threadPriority apply only when this is true, per their
     * descriptions.
     */
    @ApiField(
        description = "Whether the port has its own pool of threads.",
        defaultValue = "false"
    )
    public boolean threadPool;
    /**
     * Lower bound of the pool; with maxThread 8, a value of 2 allows two to eight threads.
     */
    @ApiField(
        description = "If threadPool is true, the minimum number of threads in the port thread pool."
    )
    public int minThread;
    @ApiField(
        description = "If threadPool is true, the maximum number of threads in the port thread pool."
    )
    public int maxThread;
    @ApiField(
        description = "If threadPool is true, the priority of the threads in the port thread pool.",
        defaultValue = "5"
    )
    public int threadPriority;
    /**
     * The default 0 means requests are not delayed.
     */
    @ApiField(
        description = "The number of milliseconds to delay before processing each request received on the port.",
        defaultValue = "0"
    )
    public long delay;
    /**
     * Names a key inside the keystore given by keyStore, so the two are changed together.
     */
    @ApiField(
        description = "Key alias for the private key associated with the keystore alias."
    )
    public String keyAlias;
    @ApiField(
        description = "Keystore alias, which contains private keys and certificates" +
                      " for an Integration Server, partner application, or Integration Server component. "
    )
    public String keyStore;
    /**
     * A separate store from keyStore, holding the trusted roots rather than the port's own key.
     */
    @ApiField(
        description = "Truststore alias for the truststore, which contains" +
                      " the trusted root of a certificate or signing authority (CA)."
    )
    public String trustStore;
    /**
     * Takes KerberosSettingsIn, which has no servicePrincipalForm.
     */
    @ApiField(
        description = "The Kerberos settings for the port. " +
                      "These fields are present when clientAuth is \"requestKerberos\" or \"requireKerberos\"."
    )
    public KerberosSettingsIn kerberos;
    /**
     * Relevant when clientAuth is "idProvider".
     */
    @ApiField(
        description = "The OpenID Provider to use to perform authentication for all requests sent to this port."
    )
    public String idProvider;
    /**
     * A single String holds every disabled protocol version.
     */
    @ApiField(
        description = "Specifies the list of disabled SSL and TLS protocol versions when Integration Server acts as SSL" +
                       " when the server is handling inbound requests."
    )
    public String jsseDisabledProtocols;
    
}
