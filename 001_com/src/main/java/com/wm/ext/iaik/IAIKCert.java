package com.wm.ext.iaik;

import com.wm.cert.X509CertIf;

import iaik.asn1.structures.Name;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A generic interface for an X.509 certificate.
 *
 * Data object class to wrap IAIK x509certificates for the standardized X509CertIf.
 */
public class IAIKCert implements X509CertIf 
{
  /* Encapsulate the certificate */
  protected X509Certificate gCert;

  /**
   * Initialize from an input stream containing the encoded certificate.
   */
  public void initialize(InputStream is) throws Exception
  {
    // Parsed with IAIK's own X509Certificate class, which the casts in getFingerprint and the DN
    // getters depend on.
    gCert = new iaik.x509.X509Certificate(is);
  }

  /**
   * Set certificate
   */
  public void setCertificate(Object cert)
  {
	// Any other object is ignored and the previous certificate stays in place; gCert is null until
	// a certificate is set.
	if (cert instanceof X509Certificate) {
		gCert = (X509Certificate)cert;
	}
  }
  
  /**
   * Indicates whether or not this certificate is valid at
   * the current time
   */
  public boolean checkValidity()
  {
    // Any exception, such as expired or not yet valid, is reported as false.
    boolean valid = false;
    try {
      gCert.checkValidity();
      valid = true;
    } catch (Exception e) {
      return false;
    }
    return valid;
  }

  /**
   * Indicates whether or not this certificate is valid at
   * the given date.
   */
  public boolean checkValidity(Date when)
  {
    // Same as checkValidity(), but checked against the given date instead of now.
    boolean valid = false;
    try {
      gCert.checkValidity(when);
      valid = true;
    } catch (Exception e) {
      return false;
    }
    return valid;
  }

  /**
   * Obtain the subject name of this certificate.
   */
  public Principal getSubjectDN()
  {
    // The cast requires the subject DN to be an IAIK Name. A certificate from another provider
    // passed to setCertificate throws ClassCastException here.
    return new IAIKName((Name)gCert.getSubjectDN());
  }

  /**
   * Obtain the issuer name of this certificate.
   */
  public Principal getIssuerDN()
  {
    return new IAIKName((Name)gCert.getIssuerDN());
  }

  /**
   * gets the notBefore-date from the validity period of the certificate.
   */
  public Date getNotBefore()
  {
    return gCert.getNotBefore();
  }

  /**
   * gets the notAfter-date from the validity period of the certificate.
   */
  public Date getNotAfter()
  {
    return gCert.getNotAfter();
  }

  /**
   * get the PublicKey contained in this certificate
   */
  public PublicKey getPublicKey()
  {
    return gCert.getPublicKey();
  }

  /**
   * verify if Signature of the certificate is valid or not, using the
   * certificate's own public key
   */
  public boolean verify()
  {
    // Checks the signature with the certificate's own key, so only a self-signed certificate
    // passes.
    return this.verify(gCert.getPublicKey());
  }

  /**
   * verify if Signature of the certificate is valid or not, using the
   * given public key
   */
  public boolean verify(PublicKey pubKey)
  {
    boolean valid = false;
    
    try {
      gCert.verify(pubKey);
      valid = true;
    } catch (Exception e) {
      // Any exception, including a key mismatch, is reported as false.
      return false;
    }
    return valid;
  }

  /**
   * gets the version number of the certificate
   */
  public int getVersion()
  {
    return gCert.getVersion();
  }

  /**
   * Returns the fingerprint of the certificate.
   */
  public byte[] getFingerprint()
  {
    // Works only for a certificate that is an IAIK X509Certificate.
    return ((iaik.x509.X509Certificate)gCert).getFingerprint();
  }

  /**
   * Return a string representation of the certificate.
   */
  public String toString()
  {
    return gCert.toString();
  }
}
