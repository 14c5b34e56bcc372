/*
 * Response record that mirrors SingleSignOnIn and reports the SAML resolver URL, with a documented
 * default value that the input record lacks.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The MWS single sign-on setting.")
public class SingleSignOnOut implements Structure {

  @ApiField(description = "URL Of the SAML resolver in My webMethods Server. ", required = false, defaultValue = "http://localhost:8585/services/SAML")
  public String samlUrl;
}
