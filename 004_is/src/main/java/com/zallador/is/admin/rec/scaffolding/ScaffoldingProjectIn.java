/*
 * Request to build scaffolding for a project package, listing package dependencies and security
 * configurations, with optional account and Git credentials.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A project scaffolding request.")
public class ScaffoldingProjectIn implements Structure, Validatable {

  /**
   * Only this field is required, so packages and security may be left out.
   */
  @ApiField(description = "Name of the project package.", required = true)
  public String projectPackageName;

  @ApiField(description = "Information about packages in the scaffolding.")
  public Package[] packages;

  /**
   * Typed as Security[], so entries carry the allowedServices and javaServiceSetting fields of
   * Security.
   */
  @ApiField(description = "Information about security configurations in the scaffolding.")
  public Security[] security;

  /**
   * The same four credential fields recur in the other scaffolding and manifest request records.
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
