/*
 * Reduced project record with only the required package name, used for the projects array of
 * AgentManifestProjectIn.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A project with a packageName field")
public class ProjectName implements Structure {

  @ApiField(description = "Name of the project packages.", required = true)
  public String packageName;

}
