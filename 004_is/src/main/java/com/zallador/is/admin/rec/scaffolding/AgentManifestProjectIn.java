/*
 * Project-based variant of AgentManifestIn, with the same agent ID, tags and credential fields,
 * but listing project packages instead of services.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An agent manifest for projects.")
public class AgentManifestProjectIn implements Structure {

  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;

  @ApiField(description ="Tags of the agent manifest.", required = false)
  public String tags[];

  /**
   * Required here, unlike services in AgentManifestIn, and each ProjectName entry carries only a
   * packageName.
   */
  @ApiField(description = "Projects that are part of the agent manifest.", required = true)
  public ProjectName[] projects;

  /**
   * The four credential fields carry no required flag, as in the other scaffolding request
   * records.
   */
  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;
}
