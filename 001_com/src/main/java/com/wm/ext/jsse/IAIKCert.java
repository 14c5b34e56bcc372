package com.wm.ext.jsse;

import com.wm.cert.X509CertIf;

import iaik.asn1.structures.Name;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * IAIKCert.java - a wrapper class for an X509Certificate, created with
 *                 the IAIK implementation
 *
 */
public class IAIKCert implements X509CertIf {

    /**
     * Can hold any X509Certificate from setCertificate. initialize always stores an IAIK one.
     */
    protected X509Certificate gCert;

    /**
     * initialize methods parses the cert from input stream.
     */
    public void initialize(InputStream is) throws Exception {
        // The stream is parsed by the IAIK implementation, so later IAIK casts hold for
        // certificates loaded here.
        gCert = new iaik.x509.X509Certificate(is);
    }

    /**
     * setCertificate method takes certificate object and saves for future references
     */
    public void setCertificate(Object aCert) {
        // Other objects are ignored, and the previously held certificate, possibly null, stays.
        if (aCert instanceof X509Certificate) {
            gCert = (X509Certificate)aCert;
        }
    }

    /**
     * checkValidity is checks to see if the certificate is within the
     * time period that the issuer of the certificate declares that the certificate should be valid.
     *
     * @return  true if the certificate is valid.
     */
    public boolean checkValidity() {
        try {
            gCert.checkValidity();
            return true;
        } catch (Exception e) {
            // Expired, not yet valid and any other failure all map to false.
            return false;
        }
    }
    public boolean checkValidity(Date date) {
        try {
            gCert.checkValidity(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public Principal getSubjectDN() {
        // The cast requires an IAIK Name, which an IAIK certificate supplies. Other
        // implementations throw ClassCastException.
        return new IAIKName( (Name)gCert.getSubjectDN() );
    }
    public Principal getIssuerDN() {
        return new IAIKName( (Name)gCert.getIssuerDN() );
    }
    public Date  getNotBefore() {
        return gCert.getNotBefore();
    }
    public Date  getNotAfter() {
        return gCert.getNotAfter();
    }
    public PublicKey getPublicKey() {
        return gCert.getPublicKey();
    }
    public boolean verify() {
        // Checks the signature against the certificate's own key, so it succeeds only for
        // self-signed certificates.
        return verify( gCert.getPublicKey() );
    }
    public boolean verify(PublicKey key) {
        try {
            gCert.verify(key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public int getVersion() {
        return gCert.getVersion();
    }

    public byte[] getFingerprint() {
        iaik.x509.X509Certificate xcert ;
        // Requires an IAIK certificate. One set through setCertificate from another implementation
        // fails here.
        xcert = (iaik.x509.X509Certificate)gCert;
        return xcert.getFingerprint();
    }//getFingerprint

    public String toString() {
        return gCert.toString();
    }
}//IAIKCert
