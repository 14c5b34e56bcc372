/*
 * Describes one SAML token issuer and serves as both request and response body, marked Validatable
 * alongside Structure.
 */
package com.zallador.is.admin.rec.saml;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A SAML token issuer in Integration Server.")
public class SAMLIssuerInOut implements Structure, Validatable {

  /**
   * The pattern needs letters or underscores, then optional digits, then one final character
   * outside the listed punctuation, so at least two characters. For example "idp1x" matches, while
   * "my-idp" and a single letter do not.
   */
  @ApiField(description = "Name of the SAML token issuer.", required = true, match = "^[a-zA-Z_]{1,}[0-9]{0,}[^\\?\\~\\`!@#\\$%\\^&\\*\\(\\)\\-\\+=\\{\\}\\|\\[\\]\\\\:\";'<>,\\/]$")
  public String issuer;

  @ApiField(description = "Truststore alias associated with the SAML token issuer.", required = true)
  public String truststoreAlias;

  @ApiField(description = "Certificate alias associated with the Truststore alias.", required = true)
  public String certificateAlias;

  @ApiField(description = "Clock difference between the Integration Server and the SAML token issuer.", defaultValue = "0")
  public int clockSkew;
}
