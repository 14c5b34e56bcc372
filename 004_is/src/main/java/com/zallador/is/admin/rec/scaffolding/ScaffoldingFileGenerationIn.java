/*
 * Request to generate a scaffolding file for one package, listing the services, package
 * dependencies and security settings it should contain, with optional account and Git credentials.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A Scaffolding File.")
public class ScaffoldingFileGenerationIn implements Structure, Validatable {

  /**
   * The only required field, so tags, services, packages and security may all be omitted.
   */
  @ApiField(description = "Name of the package containing the workflow or project.", required = true)
  public String packageName;

  @ApiField(description = "Tags of the scaffolding file.")
  public String[] tags;

  @ApiField(description = "Services representing the workflow or a project.")
  public Service[] services;

  /**
   * Each Package entry may give Git or wpm details for its dependency, unlike the Name entries
   * used in RemovePackagesIn.
   */
  @ApiField(description = "Information about packages in the scaffolding.")
  public Package[] packages;

  /**
   * Typed as Security[] here, as in ScaffoldingProjectIn.
   */
  @ApiField(description = "Information about security configurations in the scaffolding.")
  public Security[] security;

  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;  
}
