/*
 * Describes one asset of a package as an element of PackageAssetsOut.assets, using plain public
 * fields and no logic. The first four fields are marked required and the rest are optional.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Information about the assets in a package."
)
public class AssetInfoOut implements Structure {

  @ApiField(
      description = "Fully qualified name of the asset.",
      required = true
  )
  public String name;

  @ApiField(
      description = "Asset type.",
      required = true
  )
  public String type;

  @ApiField(
      description = "Local name for the asset.",
      required = true
  )
  public String displayName;

  @ApiField(
      description = "Asset category.",
      required = true
  )
  public String category;

  /**
   * Primitive boolean, so an unset value reads as false and cannot be told apart from an explicit
   * false; the same holds for deprecated and visible.
   */
  @ApiField(
      description = "Whether this namespace node is a marked as a favorite."
  )
  public boolean favorite;

  /**
   * Tags are a plain string array with no declared set of allowed values.
   */
  @ApiField(
      description = "A list of tags assigned to the namespace node."
  )
  public String[] tags;

  @ApiField(
      description = "Version of package in which the namespace node was created."
  )
  public String since;

  @ApiField(
      description = "Whether the namespace node has been deprecated."
  )
  public boolean deprecated;

  @ApiField(
      description = "Whether the namespace node can be referenced from outside the package."
  )
  public boolean visible;

  /**
   * Each dependency list has a matching error string field below, which carries the failure
   * message for that list.
   */
  @ApiField(
      description = "A list of assets that depend on (use) this asset."
  )
  public String[] dependents;

  @ApiField(
      description = "A list of assets referenced (used) by this asset."
  )
  public String[] references;

  @ApiField(
      description = "Message indicating the error preventing the creation of a list of dependent " +
          "assets."
  )
  public String dependentsError;

  @ApiField(
      description = "Message indicating the error preventing the creation of a list of referenced " +
          "assets."
  )
  public String referencesError;

}
