/*
 * Request record for changing the single sign-on SAML resolver URL, and its one field is optional,
 * so a request may omit it.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates the MWS single sign-on setting.")
public class SingleSignOnIn implements Structure {

  @ApiField(description = "URL of the SAML resolver in My webMethods Server. ", required = false)
  public String samlUrl;
}
