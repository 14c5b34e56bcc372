/*
 * Minimal record that holds a single required name, and RemovePackagesIn uses an array of these to
 * list the packages to remove.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "An element with a name field.")
public class Name implements Structure, Validatable {

  @ApiField(description = "Name", required = true)
  public String name;
}
