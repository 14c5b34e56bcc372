/*
 * Generic result of an administrative package action, holding one required message string and no
 * status code or flag of its own.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Result of an administrative action on a package."
)
public class PackagesManagerActionOut implements Structure {

  @ApiField(
      description = "Descriptive success or failure response for the action taken on a package.",
      required = true
  )
  public String message;

}
