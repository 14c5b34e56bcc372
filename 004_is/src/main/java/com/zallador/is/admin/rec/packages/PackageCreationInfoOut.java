/*
 * Result of creating a package, reduced to one required message. Success and failure are told
 * apart only by its text, since there is no status field.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Result of action to create a package."
)
public class PackageCreationInfoOut implements Structure {

  @ApiField(
      description = "Message indicating success or failure for creating a package.",
      required = true
  )
  public String message;

}
