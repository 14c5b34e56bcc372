/*
 * Request record for listing a package's assets, with an optional filter by asset type and a
 * switch for dependency data.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Asset information for a package."
)
public class PackageAssetsIn implements Structure {

  @ApiField(
      description = "Type of asset. If assetType is not specified, all assets in the package will be " +
          "returned.and retrieves the valid value from the endpoint \"/admin/assettype\"."
  )
  public String[] assetType;

  /**
   * The declared default matches Java's default for a primitive boolean, so leaving the field
   * unset means false.
   */
  @ApiField(
      description = "Whether to return a list of assets that depend on (use) or are referenced (used) by " +
          "this asset.",
      defaultValue = "false"
  )
  public boolean includeDependency;

}
