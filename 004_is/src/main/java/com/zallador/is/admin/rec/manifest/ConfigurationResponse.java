/*
 * Response record for reading edge runtime configurations from the agent manifest: a result, a
 * message for when they cannot be read, and the configurations as text arrays.
 */
package com.zallador.is.admin.rec.manifest;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Edge runtime configurations held in the agent manifest.")
public class ConfigurationResponse implements Structure {

    @ApiField(description = "Overall result.")
    public String result;

    @ApiField(description = "Why the configurations could not be read.")
    public String message;

    @ApiField(description = "Configurations of the agent named by agentId.")
    public String[] configurations;

    /**
     * By its description, filled when no agentId is given, while configurations covers one named
     * agent.
     */
    @ApiField(description = "Configurations of every agent, when no agentId is given.")
    public String[] allConfigurations;
}
