/*
 * Request to update a package's home page, naming the package, which is marked required.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Updates to the package home page."
)
public class PackageHomePageIn implements Structure {

  @ApiField(
      description = "Package name",
      required = true
  )
  public String packageName;

  /**
   * validValues lists strings while the field is a primitive boolean, which is false when not set.
   */
  @ApiField(
      description = "Whether to overwrite the existing index.html for the package.",
      validValues = {"true", "false"}
  )
  public boolean replaceHTML;

}
