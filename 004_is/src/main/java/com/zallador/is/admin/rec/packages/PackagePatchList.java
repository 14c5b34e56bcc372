/*
 * Release details for a patch applied to a package, nested as PackageInfoOut.patchlist. Its fields
 * mirror the release fields of PackageInfoOut itself: version, build, description, time,
 * jvm_version, publisher and patch_nums. All are held as strings, and none is marked required.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Patch release information for a package."
)
public class PackagePatchList implements Structure {

  @ApiField(
      description = "Name of the patch release."
  )
  public String name;

  @ApiField(
      description = "Version of the patch release."
  )
  public String version;

  @ApiField(
      description = "Build number of the patch release."
  )
  public String build;

  @ApiField(
      description = "Description of the patch release."
  )
  public String description;

  /**
   * time is a plain string, so this type enforces no date format.
   */
  @ApiField(
      description = "Time of the patch release."
  )
  public String time;

  @ApiField(
      description = "Minimum version of the JVM required to run this patch."
  )
  public String jvm_version;

  @ApiField(
      description = "Publisher of the patch release."
  )
  public String publisher;

  @ApiField(
      description = "A list of patches that have been applied to this release of the package, " +
          "if this information was provided by the package publisher."
  )
  public String patch_nums;

}
