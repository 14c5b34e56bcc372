/*
 * Response wrapper around the array of AssetInfoOut records for one package. It adds no fields
 * beyond that array.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "List of assets in a package."
)
public class PackageAssetsOut implements Structure {

  @ApiField(
      description = "Information about the assets in a package."
  )
  public AssetInfoOut[] assets;

}
