/*
 * Result of installing a package from the inbound directory, carried only as one required message.
 * There is no separate status field, so success is told from the text alone.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Result of installing a package from the inbound directory via a REST call."
)
public class PackagesInstallFromInboundOut implements Structure {

  @ApiField(
      description = "Descriptive success or failure response for the package install.",
      required = true
  )
  public String message;

}
