/*
 * Request to refresh an edge server for one agent. It can also carry the agent's manifest, its
 * projects and the wanted connection states.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Input for the edge server refresh request.")
public class RefreshRequestIn implements Structure, Validatable {

  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;

  /**
   * Typed Object, so this record does not fix the shape of the manifest.
   */
  @ApiField(description = "Agent manifest.")
  public Object agentManifest;

  /**
   * Boxed Boolean like async, so an absent value stays null rather than false.
   */
  @ApiField(description = "Enable connections while provisioning.")
  public Boolean enableConnections;

  @ApiField(description = "Projects that are part of the agent manifest.")
  public Project[] projects;

  @ApiField(description = "Connection state after refresh.")
  public ConnectionState[] connectionStates;

  @ApiField(description = "Boolean flag to determine synchronous or asynchronous refresh operation. If true, refresh asynchronously")
  public Boolean async;

}
