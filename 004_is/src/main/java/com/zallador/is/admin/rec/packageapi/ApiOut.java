/*
 * Data record for one API in a package listing. It is nested inside PackageApiOut and holds only
 * public fields that are read and written directly, with no behavior of its own.
 */
package com.zallador.is.admin.rec.packageapi;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "An API."
)
public class ApiOut implements Structure, Validatable {

  @ApiField(
      description = "Fully qualified name of the API."
  )
  public String apiName;

  @ApiField(
      description = "Type of API.",
      validValues = {"WSDL", "SWAGGER", "OPENAPI"}
  )
  public String type;

  @ApiField(
      description = "Endpoint URL of the API."
  )
  public String endpointUrl;

}
