/*
 * Reply to an edge server refresh request, holding a required result string and a required message
 * string.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Input for the edge server refresh request.")
public class RefreshRequestOut implements Structure {

  @ApiField(description = "Result of the operation.", required = true)
  public String result;

  @ApiField(description = "Message test.", required = true)
  public String message;

}
