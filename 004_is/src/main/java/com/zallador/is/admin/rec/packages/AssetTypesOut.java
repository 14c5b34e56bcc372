/*
 * Holds only an array of asset-type name strings, and its field declares no allowed values or
 * required flag.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Retrieves a list of asset types."
)
public class AssetTypesOut implements Structure {

  @ApiField(
      description = "A list of asset types."
  )
  public String[] assetTypes;

}
