package com.wm.app.b2b.server.jwt;

/** A certificate whose key may sign the JWTs of an issuer: its truststore alias and its alias there. */
public class JWTIssuerCertificateMapping {

    private final String issuer;
    private final String truststoreAlias;
    private final String certificateAlias;

    public JWTIssuerCertificateMapping(String issuer, String truststoreAlias, String certificateAlias) {
        this.issuer = issuer;
        this.truststoreAlias = truststoreAlias;
        this.certificateAlias = certificateAlias;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getTruststoreAlias() {
        return truststoreAlias;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }
}
