/*
 * Request to remove one named asset from an agent's manifest, identified by agent ID, agent group,
 * asset type and name, with optional credentials.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An asset deletion request.")
public class ManifestAssetDeleteIn implements Structure {
  
  @ApiField(description = "ID of the agent.", required = true)
  public String agentId;

  @ApiField(description = "Name of the agent group.", required = true)
  public String agentGroup;

  /**
   * Only the three listed asset types are valid, the same set ManifestAssetIn accepts, while
   * ScaffoldingAssetIn allows just artConnection.
   */
  @ApiField(description = "Type of the asset.", required = true, validValues = {"artConnection", "jdbc", "jdbcfunc"})
  public String assetType;

  /**
   * ManifestAssetIn lacks this field.
   */
  @ApiField(description = "Asset name.", required = true)
  public String name;
  
  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;
}
