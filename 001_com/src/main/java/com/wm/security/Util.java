package com.wm.security;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.wm.util.Files;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;

import iaik.asn1.ASN1;
import iaik.asn1.CodingException;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.ssl.KeyAndCert;
import iaik.utils.ASN1InputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provides a set of tools for the "java.security.*" package.
 *
 */
public final class Util {

    static final boolean  _debug   = true; 

    public static PrivateKey loadRSAPrivateKey(String file) throws IOException, java.security.InvalidKeyException {
        return loadRSAPrivateKey(new File(file));
    }

    public static PrivateKey loadRSAPrivateKey(File file) throws IOException, java.security.InvalidKeyException {
        byte[] img = Files.readFully(file);
        return loadRSAPrivateKey(img);
    }

    /**
     * Tries PKCS#8 PrivateKeyInfo first, then PKCS#1 RSAPrivateKey. If the PKCS#1 fallback fails
     * for any reason, the PKCS#8 exception is rethrown, so callers always see the error from the
     * first format.
     */
    public static PrivateKey loadRSAPrivateKey(byte[] img) throws java.security.InvalidKeyException {
        KeyFactory factory = null;
        Key temp = null;

        try {
            temp = PrivateKeyInfo.getPrivateKey(img);

            if (factory != null) {
                temp = factory.translateKey(temp);
            }

            return (PrivateKey) temp;
        } catch (java.security.InvalidKeyException orig) {

            try {
                temp = loadPKCS1(img);
            } catch (java.security.InvalidKeyException ike) {

                // Throw original exception.
                throw orig;
            } catch (Throwable t) {

                // Throw original exception.
                throw orig;
            }

            // Translating into the FIPS provider's RSA key type is best effort. If the algorithm,
            // provider or key is rejected, the IAIK key from loadPKCS1 is returned unchanged.
            try {
                factory = KeyFactory.getInstance("RSA", SecurityUtil.getFipsProvider());
                temp = factory.translateKey(temp);
            } catch (NoSuchAlgorithmException ignore) {
            } catch (java.security.InvalidKeyException ignore) {
            } catch (NoSuchProviderException x) {
            }
            return (PrivateKey) temp;
        }
    }

    /**
     * Reads a PKCS#1 RSAPrivateKey sequence. Component 0 is the version, and 1 to 8 are n, e, d,
     * p, q, d mod (p-1), d mod (q-1) and q^-1 mod p. Only CodingException is converted here; other
     * runtime failures reach loadRSAPrivateKey, which also catches them.
     */
    private static PrivateKey loadPKCS1(byte[] data) throws java.security.InvalidKeyException {
        RSAPrivateKey privateKey = null;

        try {
            ASN1 asn1 = new ASN1(data);

            BigInteger modulus = (BigInteger) asn1.getComponentAt(1).getValue();
            BigInteger pubExp = (BigInteger) asn1.getComponentAt(2).getValue();
            BigInteger privExp = (BigInteger) asn1.getComponentAt(3).getValue();
            BigInteger primeP = (BigInteger) asn1.getComponentAt(4).getValue();
            BigInteger primeQ = (BigInteger) asn1.getComponentAt(5).getValue();
            BigInteger primeExpP = (BigInteger) asn1.getComponentAt(6).getValue();
            BigInteger primeExpQ = (BigInteger) asn1.getComponentAt(7).getValue();
            BigInteger crtCoefficient = (BigInteger) asn1.getComponentAt(8).getValue();

            // Keeps p as the larger prime. After a swap, the stored CRT values belong to the old
            // order, so all three are recomputed. Example: p=11, q=13, d=7 becomes p=13, q=11,
            // dP=7 mod 12=7, dQ=7 mod 10=7, qInv=11^-1 mod 13=6.
            if (primeP.compareTo(primeQ) < 0) {
                BigInteger one = BigInteger.valueOf(1);
                BigInteger biginteger = primeP;
                primeP = primeQ;
                primeQ = biginteger;
                primeExpP = privExp.mod(primeP.subtract(one));
                primeExpQ = privExp.mod(primeQ.subtract(one));
                crtCoefficient = primeQ.modInverse(primeP);
            }

            RSAPrivateCrtKeySpec crtPrivateKey = new RSAPrivateCrtKeySpec(modulus, pubExp, privExp, primeP, primeQ, primeExpP, primeExpQ, crtCoefficient);
            privateKey = new RSAPrivateKey(crtPrivateKey);
            return privateKey;
        } catch (CodingException ce) {
            throw new java.security.InvalidKeyException(ce.getMessage());
        }
    }

    /**
     * Returns null for a null array. Otherwise it builds one certificate per file in the given
     * order, and the first failure aborts the whole load.
     */
    public static X509Certificate[] loadX509Chain(String[] files) throws CertificateException, IOException {
        if (files == null) {
            return null;
        }

        // The runtime array type is iaik.x509.X509Certificate[], which is what lets
        // loadKeyAndChain cast the result.
        X509Certificate[] chain = new iaik.x509.X509Certificate[files.length];

        for (int i = 0; i < files.length; i++) {
            FileInputStream fis = new FileInputStream(new File(files[i]));
            try {
                chain[i] = new iaik.x509.X509Certificate(fis);
            } finally {
                fis.close();
            }
        }

        return chain;
    }

    public static X509Certificate[] loadX509Chain(byte[][] bytes) throws CertificateException, IOException {
        if (bytes == null) {
            return null;
        }

        X509Certificate[] chain = new iaik.x509.X509Certificate[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chain[i] = new iaik.x509.X509Certificate(bytes[i]);
        }

        return chain;
    }

    /**
     * Returns null without reading any file when the key path is empty or there are no certificate
     * paths.
     */
    public static KeyAndCert loadKeyAndChain(String keyPath, String[] certPaths) throws CertificateException, IOException, java.security.InvalidKeyException {
        if ((keyPath == null) || (keyPath.length() == 0)) {
            return null;
        }

        if ((certPaths == null) || (certPaths.length == 0)) {
            return null;
        }

        PrivateKey pk = loadRSAPrivateKey(keyPath);
        X509Certificate[] chain = loadX509Chain(certPaths);

        // The cast holds because loadX509Chain allocates an IAIK-typed array.
        return new KeyAndCert((iaik.x509.X509Certificate[]) chain, pk);
    }

    public static X509Certificate[] loadCertificatesFromDir(String dirName) {
        if ((dirName == null) || (dirName.length() == 0)) {
            return null;
        }
        return loadCertificatesFromDir(new File(dirName));
    }

    /**
     * Every non-directory entry is tried as a certificate. Failures are logged and skipped, so the
     * result can be shorter than the listing. It is an empty array, never null, when the directory
     * is missing.
     */
    public static X509Certificate[] loadCertificatesFromDir(File dir) {
        List<X509Certificate> certList = new ArrayList<X509Certificate>();

        if (dir.exists() && dir.isDirectory()) {
            String[] list = dir.list();
            if (list != null && list.length > 0) {
                int len = list.length;
                for (int i = 0; i < len; ++i) {
                    File certFile = new File(dir, list[i]);
                    if (!certFile.exists() || !certFile.isDirectory()) {
                        try {
                            FileInputStream fis = new FileInputStream(certFile);
                            try {
                                X509Certificate cert = new iaik.x509.X509Certificate(fis);
                                certList.add(cert);
                            } finally {
                                fis.close();
                            }
                        } catch (Exception e) {
                            // ignore errors, try the next file
                            JournalLogger.logDebugPlus(2, 6, 9, certFile.getAbsolutePath(), e.getMessage());
                        }
                    }
                }
            }
        }
        // Order follows dir.list(), which guarantees no particular order.
        return certList.toArray(new X509Certificate[0]);
    }

    /**
     * Loads an X509 Certificate from a DER encoded byte array, such as the
     * result of certificate.getEncoded().
     *
     * @param certBytes The byte array representing the encoded form.
     * @return The X509Certificate Object, or <b>null</b> if certBytes is null.
     * @see Util#loadCertificate(byte[], boolean)
     * @throws CertificateException failed to parse the DER encoded bytes.
     */
    public static X509Certificate loadCertificate(byte[] certBytes) throws CertificateException {
        if (certBytes == null) {
            return null;
        }
        return new iaik.x509.X509Certificate(certBytes);
    }

    /**
     * Loads an X509 Certificate Chain from a byte array. The bytes are parsed
     * as a certificate collection, then as a PKCS#7 certificate list, and
     * finally as a single certificate. The <b>chain</b> parameter is not used.
     *
     * @param certBytes The byte array representing the encoded form.
     * @param chain Not used.
     * @return The X509Certificate Object array, or <b>null</b> if certBytes is null.
     * @see Util#loadCertificate(byte[])
     * @throws CertificateException failed to parse the DER encoded bytes.
     */
    public static X509Certificate[] loadCertificate(byte[] certBytes, boolean chain) throws CertificateException {
        if (certBytes == null) {
            return null;
        }

        java.security.cert.CertificateFactory cf = null;
        ByteArrayInputStream bais = null;

        try {
            // The IAIK provider is required by name. If it is not registered, the failure is
            // reported as CertificateException.
            cf = java.security.cert.CertificateFactory.getInstance("X.509", "IAIK");
        } catch(java.security.NoSuchProviderException nspe) {
            throw new CertificateException(nspe.getLocalizedMessage());
        } catch(CertificateException ce0) {
            throw ce0;
        }

        try {
            bais = new ByteArrayInputStream(certBytes);
            // Three parses are tried in turn: the factory's collection parser, a PKCS#7
            // certificate list, then a single certificate. Only the last parse's failure reaches
            // the caller.
            java.util.Collection collection = cf.generateCertificates(bais);

            Object[] elements = collection.toArray();
            X509Certificate[] certs = new iaik.x509.X509Certificate[collection.toArray().length];

            for (int i = 0; i < elements.length; ++i) {
                // The cast relies on the IAIK factory returning iaik.x509.X509Certificate objects.
                certs[i] = (iaik.x509.X509Certificate) elements[i];
            }

            return certs;
        } catch(CertificateException ce) {

            // A fresh stream starts the PKCS#7 parse at byte 0, whatever the first parser
            // consumed.
            bais = new ByteArrayInputStream(certBytes);
            try {
                PKCS7CertList certList = new PKCS7CertList(new ASN1InputStream(bais));
                return certList.getCertificateList();
            } catch (Exception e) {

                try {
                    X509Certificate[] certs = new iaik.x509.X509Certificate[1];
                    // Parses from the byte array itself, so this attempt is independent of both
                    // streams.
                    certs[0] = new iaik.x509.X509Certificate(certBytes);
                    return certs;
                } catch(CertificateException ce1) {
                    throw ce1;
                }
            }
        }
    }

    /**
     * Loads an X509 Certificate Chain from a file. This works with PEM, DER
     * and PKCS#7 certificate files.
     *
     * @param fileName Name of the file where the certificate resides.
     * @return The X509Certificate Object array.
     */
    public static X509Certificate[] loadCertificateFromFile(String fileName)
            throws FileNotFoundException, CertificateException, IOException {

        java.security.cert.CertificateFactory cf = null;

        try {
            cf = java.security.cert.CertificateFactory.getInstance("X.509", "IAIK");
        } catch(CertificateException ce0) {
            throw ce0;
        } catch(java.security.NoSuchProviderException nspe) {
            throw new CertificateException(nspe.getLocalizedMessage());
        }

        FileInputStream certFis;

        try {
            certFis = new FileInputStream(fileName);
        } catch (FileNotFoundException fe) {
            throw fe;
        }

        try {
            java.util.Collection collection = cf.generateCertificates(certFis);
            Object[] elements = collection.toArray();
            X509Certificate[] certs = new iaik.x509.X509Certificate[collection.toArray().length];

            for (int i = 0; i < elements.length; i++) {
                certs[i] = (iaik.x509.X509Certificate) elements[i];
            }

            return certs;

        } catch (CertificateException ce) {

            certFis.close();
            certFis = new FileInputStream(fileName);
            try {
                PKCS7CertList certList = new PKCS7CertList(new ASN1InputStream(certFis));
                return certList.getCertificateList();
            } catch (Exception e) {
                
                // Assume we have a DER encoded certificate.
                // Build a chain count of one.
                certFis.close();

                try {
                    // Reopens the file by name so the single-certificate parse starts at byte 0,
                    // whatever the earlier parsers read from certFis.
                    FileInputStream fis = new FileInputStream(fileName);

                    try {
                        X509Certificate[] certs = new iaik.x509.X509Certificate[1];
                        certs[0] = new iaik.x509.X509Certificate(fis);
                        return certs;
                    } finally {
                        fis.close();
                    }
                } catch (FileNotFoundException fe) {
                    throw fe;
                } catch(CertificateException ce1) {
                    throw ce1;
                } catch(IOException io) {
                    throw io;
                }
            }
        } finally {
            certFis.close();
        }
    }

    /**
     * Returns the Digest (SHA1) for the given input. The FIPS provider is used
     * when running in FIPS mode.
     *
     * @param input The byte array to digest.
     * @return A byte array of the digest, or <b>null</b> if input is null.
     * @throws Exception An error occurred while trying to create a Digest
     */
    public static byte[] getDigest(byte[] input) throws Exception {
        // The SHA-1 instance is created before the null check, so provider errors are thrown even
        // for null input. A non-null input always yields 20 bytes.
        MessageDigest digest = null;

        if (SecurityUtil.isInFipsMode()) 
            digest = MessageDigest.getInstance("SHA1", SecurityUtil.getFipsProvider());
        else
            digest = MessageDigest.getInstance("SHA1");


        byte[] output = null;
        if (input != null) {
            output = digest.digest(input);
        }

        return output;        
    }


    /**
     * Returns the minimum of two values.
     * @param x The int to be checked against y.
     * @param y The int to be checked against x.
     * @return int the minimum value between x and y.
     */
    private static int minValue(int x, int y) {
        if (x > y) {
            return y;
        }

        return x;
    }

	 /**
     * Searches the set of certificates for a chain based off
	  * signer.  The first element of the chain is signer.  If set
	  * is null, signer is returned.  If no chain can be built
	  * with that constraint, signer is still returned.
     *
     * @param signer The starting point of the chain.
	  * @param set The set of certificates to use when searching for a chain.
     * @return The X509Certificate Object.
     */
    public static X509Certificate[] buildCertificateChain(X509Certificate signer, X509Certificate[] set) {
        // The chain starts with signer, then appends issuers from set. Each step takes the first
        // certificate in set, not already in the chain, whose subject equals the current issuer DN and whose public key
        // verifies the current certificate. It stops when no issuer is found or a self-signed
        // certificate verifies with its own key.
        if (signer == null) {
			   return null;
		  }
        
        if (set == null || set.length == 0) {
				return new X509Certificate[] {signer};
		  }
		  
        List<X509Certificate> certList = new ArrayList<X509Certificate>(); 
        certList.add(signer); // signer has index 0

		  X509Certificate cert = signer;
		  Principal issuer = cert.getIssuerDN();
		  boolean found = false;
		  boolean endOfChain = false;
		  
		  do {
			  found = false;
            
            for (int i = 0; !found && i < set.length; ++i) {

                Principal subject = set[i].getSubjectDN();

                // DNs are matched with Principal.equals. A failed verify just moves on to the next
                // candidate with the same subject.
                if (subject.equals(issuer) && !certList.contains(set[i])) {

                    try {

                        cert.verify(set[i].getPublicKey());
								found = true;
								
								certList.add(set[i]); // chain grows
								
								// set next iteration
								cert = set[i];
                        issuer = cert.getIssuerDN(); 
								
								// subject equals the new issuer only when the added certificate
								// names itself as issuer. It ends the chain only if its own
								// signature verifies.
								if (subject.equals(issuer)) {
									// self-signed.  Check if verify succeeds.
									try {
										cert.verify(cert.getPublicKey());			
										endOfChain = true;
									} catch (Exception ignore) {
										// nothing
									}
								}
								
                    } catch (Exception ignore) {
                        // nothing
                    }
                }
            }
		  } while (!endOfChain && found);   // find another one for the chain
		  
		  return certList.toArray(new X509Certificate[0]);
    }


	public static boolean isInFIPSMode() {
        return SecurityEngine.isInFIPSMode();
	}

	public static void printProviders() {
        Provider provider[] = Security.getProviders();

        for ( int j = 0 ; j < provider.length; j++) {
            System.out.println (  j+1 + " . Provider Name is : " + provider[j].getName()   );
        }
    }

    /**
     * propertyValue must not be null. The "file:" prefix is matched case-insensitively, and
     * "file:/x/c.txt" loads "/x/c.txt".
     */
    static public ArrayList<String> parseCiphersProperty(String propertyValue) throws IOException {
        ArrayList<String> ciphers = new ArrayList<String>();

        if (propertyValue.toLowerCase().startsWith("file:")) {
            // Need to strip off the leading "file:" and load the file by name.
            String filename = propertyValue.substring(5);

            // RandomAccessFile.readLine maps each byte to one char. Each line is trimmed, so blank
            // lines become empty strings.
            RandomAccessFile ciphersFile = new RandomAccessFile(filename, "r");

            try {
                String line = null;
                while ((line = ciphersFile.readLine()) != null)
                    ciphers.add(line.trim()); // applying trim() to remove any spaces and carriage returns/newlines at the beginning/end of the line.
            } finally {
                ciphersFile.close();
            }
            return ciphers;
        }

        // Now assume value has the ciphers listed individually and needs only to be split on commas.
        StringTokenizer tokens = new StringTokenizer(propertyValue, ",");
        // StringTokenizer drops empty fields, so "a,,b" gives [a, b]. A blank field such as " "
        // still becomes an empty string after trim.
        while (tokens.hasMoreTokens())
            ciphers.add(tokens.nextToken().trim());
        return ciphers;
    }


}
