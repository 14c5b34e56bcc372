/*
 * Returns a project's scaffolding both as one string and broken out into packages, services and
 * security entries. Configuration variables and info come as IData arrays.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.wm.data.IData;

@ApiRec(description = "A scaffolding for a project.")
public class ScaffoldingOut implements Structure {

  @ApiField(description = "Project package name.", required = true)
  public String projectPackageName;

  @ApiField(description = "Scaffolding string.", required = true)
  public String scaffolding;

  @ApiField(description = "Scaffolding packages.")
  public Package[] packages;

  @ApiField(description = "Scaffolding services.")
  public Service[] services;

  @ApiField(description = "Scaffolding security information.")
  public Security[] security;

  /**
   * Held as IData rather than NameValue, so the entries are untyped key-value documents.
   */
  @ApiField(description = "Configuration variables.")
  public IData[] configurationVariables;

  @ApiField(description = "Scaffolding information.")
  public IData[] info;
}
