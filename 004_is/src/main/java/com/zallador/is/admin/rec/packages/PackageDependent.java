/*
 * One dependent item and the package that holds it, listed under
 * PackageReferencedItem.dependentItems. Both fields are marked required, so a dependent is named
 * by item and package together.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "An item that depends on a package."
)
public class PackageDependent implements Structure {

  @ApiField(
      description = "Name of the dependent item.",
      required = true
  )
  public String name;

  @ApiField(
      description = "Package that contains the dependent item.",
      required = true
  )
  public String packageName;

}
