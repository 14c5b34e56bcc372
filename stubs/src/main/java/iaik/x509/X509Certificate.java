// Stand-in for the IAIK certificate, which no registry serves; it hands every call on to the
// certificate JCA's X.509 factory reads.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/**
 * Parses the encoding once with JCA's X.509 factory and answers every call from that parsed
 * certificate. Only the DN getters, getFingerprint and getExtension add behaviour of their own.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

    private static final long serialVersionUID = 1L;

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(InputStream in) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    public X509Certificate(byte[] der) throws CertificateException {
        this(new ByteArrayInputStream(der));
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Principal getIssuerDN() {
        return new iaik.asn1.structures.Name(cert.getIssuerX500Principal());
    }

    public Principal getSubjectDN() {
        return new iaik.asn1.structures.Name(cert.getSubjectX500Principal());
    }

    /** The SHA-1 digest of the certificate's encoding. */
    public byte[] getFingerprint() {
        try {
            return java.security.MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key, sigProvider);
    }

    public String toString() {
        return cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }

    /** The extension of the OID, as far as JCA reads it (extended key usage); null when absent. */
    public V3Extension getExtension(iaik.asn1.ObjectID oid) throws java.security.cert.CertificateParsingException {
        // Only extended key usage is read here, unlike IAIK, whose getExtension also returns the
        // other extensions it knows. Any other OID gives null even when the certificate carries
        // that extension.
        if (!iaik.x509.extensions.ExtendedKeyUsage.oid.equals(oid) || cert.getExtendedKeyUsage() == null)
            return null;
        java.util.List<String> usage = cert.getExtendedKeyUsage();
        iaik.asn1.ObjectID[] ids = new iaik.asn1.ObjectID[usage.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = new iaik.asn1.ObjectID(usage.get(i));
        V3Extension ext = new iaik.x509.extensions.ExtendedKeyUsage(ids);
        // The extension is marked critical when the OID's getID() string is among JCA's critical
        // extension OIDs.
        ext.setCritical(cert.getCriticalExtensionOIDs() != null && cert.getCriticalExtensionOIDs().contains(oid.getID()));
        return ext;
    }
}
