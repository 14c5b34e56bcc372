/*
 * Carries the short form of an Internal Server port (its alias, its URL and a generated ID) as a
 * record implementing Structure.
 */
package com.zallador.is.admin.rec.port.internalserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/** Link for Internal Server Port. */
@ApiRec(description = "A link to Internal Server port resource.")
public class InternalServerPortLink implements Structure {

  @ApiField(description = "The port alias.", required = true)
  public String alias;

  /**
   * Unlike alias and url, portID is not declared with required = true.
   */
  @ApiField(description = "A unique ID for the port created by Integration Server "
      + "by combining enterpriseGatewayHost and enterpriseGatewayPort.")
  public String portID;

  @ApiField(description = "The URL for the port.", required = true)
  public String url;
}
