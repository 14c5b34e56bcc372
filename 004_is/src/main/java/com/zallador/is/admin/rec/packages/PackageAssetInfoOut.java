/*
 * A reduced asset record that carries only name, type and display name. Unlike AssetInfoOut, none
 * of its fields is marked required, and it has no tags, flags or dependency lists.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Information about package assets and any assets in dependent packages."
)
public class PackageAssetInfoOut implements Structure {

  @ApiField(
      description = "Fully qualified name of the asset."
  )
  public String name;

  @ApiField(
      description = "Asset type."
  )
  public String type;

  @ApiField(
      description = "Display name for the asset."
  )
  public String displayName;

}
