/*
 * Names a cloud project and its package, both required. RefreshRequestIn lists these, whereas
 * ProjectName keeps only the package name.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A cloud project.")
public class Project implements Structure {

  @ApiField(description = "Name of the project.", required = true)
  public String name;

  @ApiField(description = "Name of the project packages.", required = true)
  public String packageName;

}
