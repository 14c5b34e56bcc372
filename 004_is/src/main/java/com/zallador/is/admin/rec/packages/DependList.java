/*
 * Names one package that must load before the owning package, together with its version.
 * PackageSetting.dependList holds an array of these, and both fields are optional strings with no
 * format check here.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "List of the packages the server must load before it loads this package."
)
public class DependList implements Structure, Validatable {

  @ApiField(
      description = "Name of the required package."
  )
  public String pkgName;

  @ApiField(
      description = "Version number of the required package."
  )
  public String version;

}
