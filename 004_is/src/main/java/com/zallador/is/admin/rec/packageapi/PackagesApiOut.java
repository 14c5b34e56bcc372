/*
 * Top-level record of the API listing, holding one PackageApiOut per package. Unlike the two
 * records nested below it, it is not marked Validatable.
 */
package com.zallador.is.admin.rec.packageapi;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "All packages with APIs in Integration Server."
)
public class PackagesApiOut implements Structure {

  @ApiField(
      description = "All packages with APIs."
  )
  public PackageApiOut[] packages;

}
