/*
 * Describes an HTTPS port as the admin API reports it: every field of HttpPort appears here, plus
 * keyAlias, keyStore, trustStore, idProvider and jsseDisabledProtocols for TLS and
 * identity-provider settings. Each field is documented by its ApiField annotation. protocol allows
 * only "HTTPS", and clientAuth widens the HTTP list of values. It implements Structure only and
 * nests KerberosSettings, IPAccess and ResourceAccess.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "An HTTPS port."
)
public class HttpsPort implements Structure
{
    @ApiField(
        description = "A unique name that identifies the port."
    )
    public String alias;
    @ApiField(
        description = "The port number."
    )
    public int number;
    /**
     * A primitive boolean, so an absent flag and a false flag read the same.
     */
    @ApiField(
        description = "Indicates whether this port is the diagnostic port for Integration Server. Field is present only when true."
    )
    public boolean diagnostic;
    /**
     * The single allowed value "HTTPS" is what sets this record apart from HttpPort.
     */
    @ApiField(
        description = "The protocol for the port.",
        validValues = { "HTTPS" }
    )
    public String protocol;
    @ApiField(
        description = "The package associated with the port."
    )
    public String packageName;
    @ApiField(
        description = "Indicates whether the port is enabled. When the port is enabled, it is accepting requests."
    )
    public boolean enabled;
    @ApiField(
        description = "A description of the port."
    )
    public String description;
    @ApiField(
        description = "If the computer has more than one network interface," +
                      " this field identifies which interface the port uses." +
                      " The value can be an IPv4 or IPv6 address."
    )
    public String bindAddress;
    /**
     * Seven values, the four from HttpPort plus two client-certificate modes and "idProvider"; the
     * last goes with the idProvider field below.
     */
    @ApiField(
        description = "The type of authentication used by this port.",
        validValues = { "basic", "digest", "requestKerberos", "requireKerberos", "requestClientCertification", "requireClientCertification", "idProvider" }
    )
    public String clientAuth;
    @ApiField(
        description = "When the port receives requests faster than can be processed," +
                      " indicates the maximum number of requests that can be queued."
    )
    public int backlog;
    /**
     * Held as text, as in HttpPort, while the HTTPS inputs use long, so "20000" must be parsed to
     * get milliseconds.
     */
    @ApiField(
        description = "The length of time, in milliseconds, that idle client connections will be kept open on the port."
    )
    public String keepAliveTimeout;
    /**
     * Gates minThread, maxThread, threadPriority and threadsInUse, which are described as
     * meaningful only when this is true.
     */
    @ApiField(
        description = "Indicates whether the port has its own pool of threads.",
        defaultValue = "false"
    )
    public boolean threadPool;
    @ApiField(
        description = "If threadPool is true, the minimum number of threads in the thread pool for the port."
    )
    public int minThread;
    @ApiField(
        description = "If threadPool is true, the maximum number of threads in the thread pool for the port."
    )
    public int maxThread;
    /**
     * The 5 is annotation metadata only; the field starts at 0 like any Java int.
     */
    @ApiField(
        description = "If threadPool is true, the priority of the threads in the thread pool.",
        defaultValue = "5"
    )
    public int threadPriority;
    /**
     * No HTTPS input record has this field, so it is read-only state.
     */
    @ApiField(
        description = "If threadPool is true, the number of threads from the pool that are currently in use."
    )
    public int threadsInUse;
    /**
     * Milliseconds per request, so 100 holds each request back a tenth of a second.
     */
    @ApiField(
        description = "The number of milliseconds to delay before processing each request received on the port."
    )
    public long delay;
    /**
     * Independent of enabled, so a port can be enabled and suspended at once.
     */
    @ApiField(
        description = "Indicates whether the port is suspended." +
                      " If false, the port is accepting requests."
    )
    public boolean suspended;
    @ApiField(
        description = "The Kerberos settings for the port." +
                      " These fields are present when clientAuth is \"requestKerberos\" or \"requireKerberos\"."
    )
    public KerberosSettings kerberos;
    @ApiField(
        description = "The IP access settings for the port."
    )
    public IPAccess ipAccess;
    @ApiField(
        description = "The resource access settings for the port."
    )
    public ResourceAccess resourceAccess;
    /**
     * Reports on the operation that produced this record rather than describing the port.
     */
    @ApiField(
        description = "Information about the operation that just completed."    
    )
    public String message;
    /**
     * Read together with keyStore: keyStore names the keystore, and keyAlias picks the private key
     * inside it.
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
     * Kept apart from keyStore, so the port's own key and the certificates it trusts can come from
     * different stores.
     */
    @ApiField(
        description = "Truststore alias for the truststore, which contains" +
                      " the trusted root of a certificate or signing authority (CA)."
    )
    public String trustStore;
    /**
     * Relevant when clientAuth is "idProvider", the mode that shares this field's name.
     */
    @ApiField(
        description = "The OpenID Provider to use to perform authentication for all requests sent to this port."
    )
    public String idProvider;
    /**
     * A single String rather than an array, so several protocol versions share one text value.
     */
    @ApiField(
        description = "Specifies the list of disabled SSL and TLS protocol versions when Integration Server acts as SSL" +
                       " when the server is handling inbound requests."
    )
    public String jsseDisabledProtocols;
    
}
