/*
 * Security settings for one package in a scaffolding: the package name, the services allowed, and
 * a Java service setting typed from the scaffolding config package.
 */
package com.zallador.is.admin.rec.scaffolding;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.zallador.is.scaffolding.config.JavaServiceSetting;

@ApiRec(description = "Information about security configurations in the scaffolding.")

public class Security implements Structure, Validatable {

  /**
   * No field in this record is required, not even the package name.
   */
  @ApiField(description = "Name of the package.")
  public String name;

  @ApiField(description = "A list of allowed services.")
  public String[] allowedServices;

  @ApiField(description = "Java service setting.")
  public JavaServiceSetting javaServiceSetting;
}
