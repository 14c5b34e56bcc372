/*
 * Lists every issuer in an array typed Object[], and the oneOf attribute names SAMLIssuerInOut as
 * the element record.
 */
package com.zallador.is.admin.rec.saml;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All SAML token issuers on Integration Server.")
public class SAMLIssuersOut implements Structure {

  @ApiField(description = "All SAML token issuers.", oneOf = "com.zallador.is.admin.rec.saml.SAMLIssuerInOut")
  public Object[] samlissuers;
}
