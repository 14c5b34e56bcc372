/*
 * Required name and value for one configuration variable. It matches DynamicVariable field for
 * field and also implements Validatable.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A configuration variable included in the Scaffolding file.")
public class NameValue implements Structure, Validatable {

  @ApiField(description = "Name of the configuration variable", required = true)
  public String name;

  /**
   * The value is required as well, so an entry with a name alone does not meet the annotations.
   */
  @ApiField(description = "Value of the configuration variable.", required = true)
  public String value;
}
