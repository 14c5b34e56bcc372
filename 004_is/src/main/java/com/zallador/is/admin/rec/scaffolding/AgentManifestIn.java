/*
 * Request record for generating an agent manifest: an agent ID, optional tags and services, and
 * account and Git credentials sent with the request.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An agent manifest.")
public class AgentManifestIn implements Structure {

  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;

  @ApiField(description ="Tags of the agent manifest.", required = false)
  public String tags[];

  /**
   * Optional here, unlike projects in AgentManifestProjectIn, so the annotations allow a request
   * that carries only agentId.
   */
  @ApiField(description = "Services that are part of the agent manifest.", required = false)
  public ServiceName[] services;

  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;
}
