/*
 * Request record for setting a package's properties: the package name plus one PackageSetting that
 * holds the values to apply. It is marked Validatable, as is the nested PackageSetting.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "Extended information for a package."
)
public class PackageInfoSet implements Structure, Validatable {

  @ApiField(
      description = "Name of the package."
  )
  public String packageName;

  @ApiField(
      description = "Extended properties of the package as required by webmethods.io."
  )
  public PackageSetting packageSetting;

}
