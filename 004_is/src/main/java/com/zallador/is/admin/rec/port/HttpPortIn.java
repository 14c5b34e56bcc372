/*
 * Carries what a caller supplies to create an HTTP port. Four fields are marked required = true:
 * alias, number, packageName and clientAuth; defaults for the others exist only as defaultValue
 * entries in their annotations. It implements Validatable as well as Structure, omits the
 * output-only state of HttpPort, and types keepAliveTimeout as long.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "HTTP port to create."
)
public class HttpPortIn implements Structure, Validatable
{
    /**
     * Required at creation; HttpPortInUpdate has no field for it, so the update record cannot
     * carry a new alias.
     */
    @ApiField(
        description = "A unique name that identifies the port.",
        required = true
    )
    public String alias;
    @ApiField(
        description = "The port number.",
        required = true
    )
    public int number;
    /**
     * required = false is spelled out, and the declared default of false matches the value any
     * Java boolean field starts with.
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
     * Required, and limited to four values; choosing "requestKerberos" or "requireKerberos" is
     * what makes the kerberos field below relevant.
     */
    @ApiField(
        description = "The type of authentication gnostiused by this port.",
        required = true,
        validValues = { "basic", "digest", "requestKerberos", "requireKerberos" }
    )
    public String clientAuth;
    /**
     * The declared 200 differs from the 0 that a Java int field starts with, so an omitted value
     * reads 0 on this object unless something applies the annotated default.
     */
    @ApiField(
        description = "When the port is suspended or receives requests faster than can be processed," +
                      " indicates the maximum number of requests that can be queued.",
        defaultValue = "200"
    )
    public int backlog;
    /**
     * A long in milliseconds: the default 20000 keeps an idle connection open for 20 seconds.
     */
    @ApiField(
        description = "The length of time, in milliseconds, that idle client" +
                      " connections will be kept open on the port.",
        defaultValue = "20000"
    )
    public long keepAliveTimeout;
    /**
     * Only when this is true do minThread, maxThread and threadPriority take effect, per their
     * descriptions.
     */
    @ApiField(
        description = "Whether the port has its own pool of threads.",
        defaultValue = "false"
    )
    public boolean threadPool;
    @ApiField(
        description = "If threadPool is true, the minimum number of threads in the port thread pool."
    )
    public int minThread;
    @ApiField(
        description = "If threadPool is true, the maximum number of threads in the port thread pool."
    )
    public int maxThread;
    @ApiField(
        description = "If threadPool is true, the priority of threads in the thread pool.",
        defaultValue = "5"
    )
    public int threadPriority;
    /**
     * The default of 0 means no pause before a request is processed.
     */
    @ApiField(
        description = "The number of milliseconds to delay before processing each request received on the port.",
        defaultValue = "0"
    )
    public long delay;
    /**
     * Uses KerberosSettings, which includes servicePrincipalForm, whereas the HTTPS create and
     * update inputs take KerberosSettingsIn.
     */
    @ApiField(
        description = "The Kerberos settings for the port." +
                      " These fields are present when clientAuth is \"requestKerberos\" or \"requireKerberos\"."
    )
    public KerberosSettings kerberos;
}
