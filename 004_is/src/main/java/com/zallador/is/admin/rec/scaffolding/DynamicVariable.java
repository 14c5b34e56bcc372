/*
 * Name and value pair for one configuration variable. NameValue has the same two fields and also
 * implements Validatable, which this record does not.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A configuration variable included in the Scaffolding file.")
public class DynamicVariable implements Structure {

  @ApiField(description = "Name of the configuration variable", required = true)
  public String name;

  @ApiField(description = "Value of the configuration variable.", required = true)
  public String value;
}
