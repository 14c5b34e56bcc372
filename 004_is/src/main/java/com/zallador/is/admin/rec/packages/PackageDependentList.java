/*
 * Top of a two-level dependency report in which each PackageReferencedItem lists its
 * PackageDependent entries. The int count is stored separately, so nothing here ties it to the
 * array length.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "List of all the items that depend on a package."
)
public class PackageDependentList implements Structure {

  @ApiField(
      description = "Total number of referenced items."
  )
  public int referencedItemsCount;

  @ApiField(
      description = "List of all referenced items for the package."
  )
  public PackageReferencedItem[] referencedItems;
}
