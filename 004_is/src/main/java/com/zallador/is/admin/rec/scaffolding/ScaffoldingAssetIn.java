/*
 * Request for one named asset in a project's scaffolding, identified by project package, asset
 * type and asset name, with optional credentials.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A scaffolding asset request.")
public class ScaffoldingAssetIn implements Structure {
  
  @ApiField(description = "Project package name.", required = true)
  public String projectPackageName;

  /**
   * Only artConnection is listed as valid, which is narrower than the three types the manifest
   * asset records allow.
   */
  @ApiField(description = "Type of the asset.", validValues = {"artConnection"}, required = true)
  public String assetType;

  @ApiField(description = "Asset name.", required = true)
  public String assetName;
  
  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;  
}
