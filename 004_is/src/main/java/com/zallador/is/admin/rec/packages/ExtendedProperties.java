/*
 * One key/value pair of a package's extended properties, held in an array by
 * PackageSetting.extendedProperties. The annotation limits the key to five names, while the value
 * is a single string whatever the key.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "Extended properties of a package."
)
public class ExtendedProperties implements Structure, Validatable {

  @ApiField(
      description = "Key of the extended property.",
      validValues = {"displayName", "trusted", "status", "tags", "wmProjectId"}
  )
  public String key;

  @ApiField(
      description = "Value of the extended property."
  )
  public String value;

}
