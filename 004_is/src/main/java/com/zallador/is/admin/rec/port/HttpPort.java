/*
 * Describes an HTTP port as the admin API reports it: each public field carries an ApiField
 * annotation that documents it, and ApiRec documents the record as a whole. It implements only
 * Structure, not Validatable, and holds state that no input record takes, such as enabled,
 * suspended, threadsInUse and message. Grouped settings are nested in KerberosSettings, IPAccess
 * and ResourceAccess.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "An HTTP port."
)
public class HttpPort implements Structure
{
    /**
     * Reported for every port, though HttpPortInUpdate has no alias field, so in an update the
     * port is named by number alone.
     */
    @ApiField(
        description = "A unique name that identifies the port."
    )
    public String alias;
    @ApiField(
        description = "The port number."
    )
    public int number;
    /**
     * As a primitive boolean this reads false whether the flag was false or absent, so a reader of
     * this object cannot tell the two apart.
     */
    @ApiField(
        description = "Indicates whether this port is the diagnostic port for Integration Server. Field is present only when true."
    )
    public boolean diagnostic;
    /**
     * Exactly one valid value is declared, "HTTP", which is what sets this record apart from
     * HttpsPort, whose protocol allows only "HTTPS".
     */
    @ApiField(
        description = "The protocol for the port.",
        validValues = { "HTTP" }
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
     * Four values are allowed here, and the HTTPS records extend this list to seven; kerberos
     * below is described as present only for the two Kerberos values.
     */
    @ApiField(
        description = "The type of authentication used by this port",
        validValues = { "basic", "digest", "requestKerberos", "requireKerberos" }
    )
    public String clientAuth;
    @ApiField(
        description = "When the port receives requests faster than can be processed," +
                      " indicates the maximum number of requests that can be queued."
    )
    public int backlog;
    /**
     * Typed as String in this record, while the create and update inputs use long, so code reading
     * it gets text such as "20000" and must parse it to get milliseconds.
     */
    @ApiField(
        description = "The length of time, in milliseconds, that idle client connections will be kept open on the port."
    )
    public String keepAliveTimeout;
    /**
     * Gates the thread fields that follow: minThread, maxThread, threadPriority and threadsInUse
     * are described as meaningful only when this is true.
     */
    @ApiField(
        description = "Whether the port has its own pool of threads.",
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
     * The default of 5 lives only in the annotation metadata; the field itself starts at 0, like
     * any Java int.
     */
    @ApiField(
        description = "If threadPool is true, the priority of the threads in the thread pool.",
        defaultValue = "5"
    )
    public int threadPriority;
    /**
     * Has no matching field in HttpPortIn or HttpPortInUpdate, so it can be read but never
     * supplied.
     */
    @ApiField(
        description = "If threadPool is true, the number of threads from the pool that are currently in use."
    )
    public int threadsInUse;
    /**
     * Counted in milliseconds and applied per request, so 250 holds each request back a quarter
     * second before it is processed.
     */
    @ApiField(
        description = "The number of milliseconds to delay before processing each request received on the port."
    )
    public long delay;
    /**
     * Kept apart from enabled, so a port can be enabled and suspended at the same time.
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
     * Not a port setting: it reports on the operation that produced this record.
     */
    @ApiField(
        description = "Information about the operation that just completed."
    )
    public String message;
}
