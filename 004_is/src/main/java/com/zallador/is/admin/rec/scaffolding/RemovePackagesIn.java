/*
 * Request to remove packages from a project's scaffolding, naming the project package and the
 * packages to drop, with optional credentials.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A project scaffolding request.")
public class RemovePackagesIn implements Structure, Validatable {

  @ApiField(description = "Name of the project package.", required = true)
  public String projectPackageName;

  /**
   * Each entry is a Name, so only package names are sent, not the versions or Git details that
   * Package carries.
   */
  @ApiField(description = "The packages in the scaffolding.")
  public Name[] packages;

  @ApiField(description = "WMIO account Username")
  public String wmioUsername;
  
  @ApiField(description = "WMIO Github Account")
  public String wmioGithubAccount;
  
  @ApiField(description = "Git Username")
  public String gitUsername;
  
  @ApiField(description = "Git Token")
  public String gitToken;  
}
