/*
 * One item of a package that other items reference, together with the array of PackageDependent
 * entries that use it. It is the middle level of PackageDependentList.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "A referenced item of a package."
)
public class PackageReferencedItem implements Structure {

  @ApiField(
      description = "Name of the referenced item."
  )
  public String referencedItemName;

  @ApiField(
      description = "All dependent items."
  )
  public PackageDependent[] dependentItems;

}
