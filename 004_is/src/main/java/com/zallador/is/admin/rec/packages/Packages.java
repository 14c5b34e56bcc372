/*
 * Top-level package listing whose array elements are typed only as Object.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "All of the installed, activated packages on Integration Server."
)
public class Packages implements Structure {

  /**
   * Each element is declared as either a Link or a full PackageInfoOut, so a reader must test its
   * runtime type before casting it.
   */
  @ApiField(
      description = "All installed, activated packages.",
      oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.packages.PackageInfoOut"}
  )
  public Object[] packages;
}
