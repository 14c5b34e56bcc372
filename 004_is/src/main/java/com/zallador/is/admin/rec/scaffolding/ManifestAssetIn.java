/*
 * Request to process the assets of one type for an agent and agent group, with optional account
 * and Git credentials, and it names no single asset.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An asset.")
public class ManifestAssetIn implements Structure {
  
  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;

  @ApiField(description = "Name of the agent group.", required = true)
  public String agentGroup;

  /**
   * Takes one of three asset types, and ManifestAssetOut reports the result with a message and the
   * manifest location.
   */
  @ApiField(description = "Type of the asset.", required = true, validValues = {"artConnection", "jdbc", "jdbcfunc"})
  public String assetType;

  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;
}
