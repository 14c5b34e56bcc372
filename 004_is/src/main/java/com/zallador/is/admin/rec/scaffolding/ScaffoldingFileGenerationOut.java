/*
 * Reply to scaffolding file generation, holding a required message for success or error and the
 * file's creation time as a String.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Output of the Scaffolding File creation.")
public class ScaffoldingFileGenerationOut implements Structure {

  @ApiField(description = "Success or error message.", required = true)
  public String message;

  @ApiField(description = "Creation time of the scaffolding yaml file.", required = true)
  public String date;
}
