/*
 * List of a package's jar files whose elements are typed only as Object.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "List of all the jar files for a package in the code/jars directory of a package."
)
public class PackageJarList implements Structure {

  /**
   * Each element is declared as either a Link or a PackageJarOut, so a reader must check each
   * entry's runtime type before casting it.
   */
  @ApiField(
      description = "List of all the jar files in the package.",
      oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.packages.PackageJarOut"}
  )
  public Object[] jars;

}
