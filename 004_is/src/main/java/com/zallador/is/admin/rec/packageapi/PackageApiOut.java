/*
 * Pairs a package name with the array of ApiOut entries it contains, and is itself one element of
 * the array in PackagesApiOut.
 */
package com.zallador.is.admin.rec.packageapi;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "A package with APIs."
)
public class PackageApiOut implements Structure, Validatable {

  @ApiField(
      description = "The name of the package."
  )
  public String packageName;

  @ApiField(
      description = "The APIs in the package."
  )
  public ApiOut[] api;

}
