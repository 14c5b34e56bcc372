/*
 * Holds JVM and server attributes for this instance as plain strings: current user, Java build,
 * classpath, data model, home, VM name, vendor and version. It also has the server's own
 * classpath, instance name, process ID, working directory and an updates URL. ServerAbout embeds
 * it as its systemAttrs field.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Java VM and product information.")
public class SystemAttrs implements Structure {
    @ApiField(description = "Name of the current user.")
    public String currentUser;

    @ApiField(description = "Version of the DataDirect Connect drivers used by Integration Server.")
    public String dataDirectVersion;

    @ApiField(description = "Details about the Java VM's build.")
    public String javaBuildInfo;

    @ApiField(description = "The Java classpath.")
    public String javaClasspath;

    @ApiField(description = "The Java data model.")
    public String javaDataModel;

    @ApiField(description = "The Entrust Toolkit version.")
    public String javaEntrustToolkitVersion;

    @ApiField(description = "The Java home directory.")
    public String javaHome;

    @ApiField(description = "Name of the Java VM.")
    public String javaVmName;

    @ApiField(description = "Java VM manufacturer.")
    public String javaVendor;

    @ApiField(description = "Java version.")
    public String javaVersion;

    @ApiField(description = "Integration Server classpath.")
    public String serverClasspath;

    /**
     * Overlaps ServerAbout.instancename, so the instance name appears in two separate records.
     */
    @ApiField(description = "Name of Integration Server instance.")
    public String serverInstanceName;

    /**
     * Kept as a string rather than a number, so a caller must parse it before doing any
     * arithmetic.
     */
    @ApiField(description = "Operation system process ID of this Integration Server instance.")
    public String serverProcessId;

    @ApiField(description = "Home directory of the Integration Server instance.")
    public String workingDir;
    
    /**
     * Holds a URL, not the updates themselves; ServerUpdates carries the actual update lists.
     */
    @ApiField(description = "URL that returns the updates installed on this Integration Server instance.")
    public String updates;
    
}
