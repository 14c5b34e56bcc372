/*
 * Carries what a caller sends to update an existing HTTP port. It has the same fields as
 * HttpPortIn except alias, so the required ones are number, packageName and clientAuth. Like
 * HttpPortIn it implements Validatable, uses a long keepAliveTimeout and takes the
 * KerberosSettings record.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "HTTP port to update."
)
public class HttpPortInUpdate implements Structure, Validatable
{
    /**
     * With no alias field in this record, number is the only field here that identifies the port
     * being changed.
     */
    @ApiField(
        description = "The port number.",
        required = true
    )
    public int number;
    /**
     * required = false is explicit, and the declared default of false is also the value the
     * primitive starts with.
     */
    @ApiField(
        description = "Indicates whether this port is the diagnostic port for Integration Server.",
        required = false,
        defaultValue = "false"
    )
    public boolean diagnostic;
    @ApiField(
        description = "The package with which the port is associated.",
        required = true
    )
    public String packageName;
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
     * Required on every update, so a caller must resend the current mode even when only another
     * field changes.
     */
    @ApiField(
        description = "The type of authentication used by this port.",
        required = true,
        validValues = { "basic", "digest", "requestKerberos", "requireKerberos" }
    )
    public String clientAuth;
    /**
     * The declared 200 lives only in the annotation; left unset, the field reads 0 on this object.
     */
    @ApiField(
        description = "When the port is suspended or receives requests faster than can be processed," +
                      " indicates the maximum number of requests that can be queued.",
        defaultValue = "200"
    )
    public int backlog;
    /**
     * Milliseconds as a long: 20000 equals 20 seconds of idle time before the connection closes.
     */
    @ApiField(
        description = "The length of time, in milliseconds, that idle client" +
                      " connections will be kept open on the port.",
        defaultValue = "20000"
    )
    public long keepAliveTimeout;
    @ApiField(
        description = "Whether the port has its own pool of threads.",
        defaultValue = "false"
    )
    public boolean threadPool;
    /**
     * Paired with maxThread to bound the pool: 2 and 10 would let the pool range from two to ten
     * threads.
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
     * A per-request pause in milliseconds; the default 0 adds none.
     */
    @ApiField(
        description = "The number of milliseconds to delay before processing each request received on the port.",
        defaultValue = "0"
    )
    public long delay;
    /**
     * Uses KerberosSettings, unlike HttpsPortInUpdate, which takes KerberosSettingsIn.
     */
    @ApiField(
        description = "The Kerberos settings for the port. " +
                      "These fields are present when clientAuth is \"requestKerberos\" or \"requireKerberos\"."
    )
    public KerberosSettings kerberos;
}
