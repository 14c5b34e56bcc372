package com.zallador.is.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory;
import com.nimbusds.jose.proc.JWSVerifierFactory;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.wm.app.b2b.server.jwt.JWTConfigManager;
import com.wm.app.b2b.server.jwt.JWTGlobalConfig;
import com.wm.app.b2b.server.jwt.JWTIssuerCertificateMapping;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helper class for JWT token validation.
 *
 */
public class JWTTokenValidator {

  /**
   * This is the primary method to be used to process JWT, perform
   * verifications
   * 
   * @param jwt signed JWT
   * @return a userid, if this is a valid token claiming a subject. Returns null
   *         if unable to determine the userid from JWT.
   */
  public static String processJWT(String jwt) {
    // The result is null unless the token parses, passes the signature and claim checks, and
    // carries a subject.
    String userID = null;
    boolean isValidJWT = false;

    // parse JWT
    SignedJWT signedJWT = parseToken(jwt);
    if (signedJWT != null) {
      // verify signature and claims
      isValidJWT = verifyJWT(signedJWT);

      if (isValidJWT) {
        // extract userid from token
        userID = extractUserIDFromJWT(signedJWT);
      }
    }

    return userID;
  }
  
  /**
   * A null, empty or malformed token gives null. Parse errors are logged, not thrown.
   */
  private static SignedJWT parseToken(String jwt) {
    SignedJWT signedJWT = null;
    if (!Strings.isEmpty(jwt)) {
      try {
        signedJWT = SignedJWT.parse(jwt);
      } catch (ParseException parseException) {
        JournalLogger.logDebug(9999, 163,
            parseException.getLocalizedMessage());
      }
    }
    return signedJWT;
  }
  
  /**
   * Verifies the signature and claims of a JWT using the certificates
   * configured for its issuer.
   * 
   * @param jwt signed JWT
   * @return true if the token is valid, false otherwise
   */
  public static boolean verifyJWT(String jwt) {
    boolean isValidJWT = false;

    // parse JWT
    SignedJWT signedJWT = parseToken(jwt);
    if (signedJWT != null) {
      // verify signature
      isValidJWT = verifyJWT(signedJWT);
    }
    return isValidJWT;
  }

  /**
   * Verifies the signature of a JWT with the given public key and then its
   * claims.
   * 
   * @param jwt signed JWT
   * @param publicKey key used to verify the signature
   * @param jwtGlobalConfig audience and skew settings
   * @return true if the token is valid, false otherwise
   */
  public static boolean verifyJWT(String jwt, PublicKey publicKey, JWTGlobalConfig jwtGlobalConfig) {
    // The signature is checked only against the given key, not against issuer mappings. The issuer
    // is used only to look up a per-issuer skew.
    boolean isValidJWT = false;
    SignedJWT signedJWT = parseToken(jwt);
    if (signedJWT != null) {
      // verify signature
      isValidJWT = verifyJWTSignature(signedJWT, publicKey);
    }

    // The issuer is null when the token could not be parsed.
    String issuer = signedJWT != null ? extractIssuerFromSignedJWT(signedJWT) : null;
    Integer issuerSkew = null;
    if (!Strings.isEmpty(issuer)) {
      issuerSkew = JWTConfigManager.getInstance().getSkewForIssuer(issuer);
    }

    // verify the registered claims
    if (isValidJWT) {
      isValidJWT = verifyClaims(signedJWT, jwtGlobalConfig, issuerSkew);
    }

    return isValidJWT;
  }

  /**
   * @param signedJWT parsed token
   * @return true if the signature and claims are valid
   */
  private static boolean verifyJWT(SignedJWT signedJWT) {
    // Tries each certificate mapped to the issuer and stops at the first one whose key verifies
    // the signature.
    boolean isValid = false;

    // iterate through list of providers to verify JWT
    String issuer = extractIssuerFromSignedJWT(signedJWT);
    // Without an issuer claim no key is tried, so the token fails.
    if (!Strings.isEmpty(issuer)) {
      // retrieve public key to verify signature
      List<JWTIssuerCertificateMapping> issuerMappings = JWTConfigManager
          .getInstance().getMappingsForIssuer(issuer);

      // there could be multiple public keys for an issuer.
      // check all public keys to verify signature.
      for (JWTIssuerCertificateMapping mapping : issuerMappings) {
        String trustStoreAlias = mapping.getTruststoreAlias();
        String certificateAlias = mapping.getCertificateAlias();

        // This is debug level log statement.
        JournalLogger.logDebugPlus(3, 163,
            new Object[] { trustStoreAlias, certificateAlias });

        PublicKey publicKey = null;
        try {
          // extract the public key from certificate entry in keystore
          Certificate cert = ISKeyStoreManager.getInstance().getCertifcate(
              trustStoreAlias, certificateAlias);
          publicKey = cert.getPublicKey();

          // verify the token signature using public key.
          isValid = verifyJWTSignature(signedJWT, publicKey);

          // Certificate validity is inspected only to explain a failed signature in the debug log.
          // It never changes the result.
          if (!isValid) {
            if (cert instanceof X509Certificate) {
              // check for certificate expiration
              if (JournalLogger.isLogEnabledDebugPlus(1, 0, 163)) {
                logIfExpired((X509Certificate) cert, trustStoreAlias,
                    certificateAlias);
              }
            }
          }
        } catch (ServerException serverException) {
          // A keystore lookup failure is logged and the next mapping is tried.
          JournalLogger.logDebug(9999, 163,
              serverException.getLocalizedMessage());
        }

        // break if valid
        if (isValid) {
          break;
        }
      }
      if (!isValid) {
        JournalLogger.logDebugPlus(13, 163, issuer);
      }
    } else {
      JournalLogger.logDebug(10, 163);
    }
    
    // determine applicable time limits
    Integer issuerSkew = JWTConfigManager.getInstance().getSkewForIssuer(
        issuer);
    // The audience and global skew are read from the server configuration on every call.
    JWTGlobalConfig jwtGlobalConfig = new JWTGlobalConfig();
    jwtGlobalConfig.setAudience(JWTConfigManager.getInstance()
        .getAudienceValue());
    jwtGlobalConfig.setMaxGlobalSkew(JWTConfigManager.getInstance()
        .getMaxGlobalSkew());
    // verify the registered claims
    if (isValid) {
      isValid = verifyClaims(signedJWT, jwtGlobalConfig, issuerSkew);
    }
    return isValid;
  }

  /**
   * @param signedJWT parsed token
   * @return the issuer claim
   */
  private static String extractIssuerFromSignedJWT(SignedJWT signedJWT) {
    // Absent and unparsable issuers both count as empty in the callers' Strings.isEmpty checks.
    String issuer = "";
    try {
      issuer = signedJWT.getJWTClaimsSet().getIssuer();
    } catch (ParseException parseException) {
      JournalLogger.logDebug(9999, 163,
          parseException.getLocalizedMessage());
    }
    return issuer;
  }

  /**
   * @param cert
   * @param trustStoreAlias
   * @param keyAlias
   */
  private static void logIfExpired(X509Certificate cert,
      String trustStoreAlias, String keyAlias) {
    // Logs only. Expired and not-yet-valid certificates get distinct messages.
    try {
      cert.checkValidity();
    } catch (CertificateExpiredException e1) {
      JournalLogger.logDebugPlus(11, 163, new Object[] {
              trustStoreAlias, keyAlias });
    } catch (CertificateNotYetValidException e2) {
      JournalLogger.logDebugPlus(12, 163,
          new Object[] { trustStoreAlias, keyAlias });
    }
  }

  /**
   * @param signedJWT
   * @param publicKey
   * @return true/false
   */
  private static boolean verifyJWTSignature(SignedJWT signedJWT,
      PublicKey publicKey) {
    boolean isValid = false;

    /* Verifier Factory creates a Verifier Instance based on the JWT Header */
    JWSVerifierFactory verifierFactory = new DefaultJWSVerifierFactory();
    JWSVerifier verifier;
    try {
      JWSHeader header = signedJWT.getHeader();
      verifier = verifierFactory.createJWSVerifier(header, publicKey);
      isValid = signedJWT.verify(verifier);
    } catch (JOSEException joseException) {
      JournalLogger.logDebug(9999, 163,
          joseException.getLocalizedMessage());
    }
    return isValid;
  }

  /**
   * Returns true if token verifies against all registered claims. Returns false
   * otherwise.
   * 
   * @param signedJWT
   * @param jwtGlobalConfig
   * @param issuerSkew
   * @return true if audience, not-before and expiration claims are valid
   */
  private static boolean verifyClaims(SignedJWT signedJWT,
      JWTGlobalConfig jwtGlobalConfig, Integer issuerSkew) {
    // The checks run in order (audience, then not-before, then expiration) and stop at the first
    // failure.
    boolean isValid = false;
    JWTClaimsSet jwtClaims = extractJWTClaimsSet(signedJWT);
    if (jwtClaims != null) {
      /* verify audience; if there is no audience defined, consider it valid */
      String audienceValue = jwtGlobalConfig.getAudience();
      isValid = verifyAudienceClaim(jwtClaims.getAudience(), audienceValue);
      if (isValid) {
        JournalLogger.logDebugPlus(4, 163, " Audience ");

        /* get skew, either from global config, or from specific issuer */
        Integer maxGlobalSkew = jwtGlobalConfig.getMaxGlobalSkew();
        // An issuer-specific skew replaces the global one even when larger. For example, global 60
        // with issuer 300 applies 300.
        Integer skewToApply = maxGlobalSkew;
        if (issuerSkew != null) {
          skewToApply = issuerSkew;
          // This is debug level log statement.
          JournalLogger.logDebugPlus(16, 163,
              new Object[] { issuerSkew, maxGlobalSkew });
        }

        /* verify not before, then expiration, against the current time */
        Date currentTime = Calendar.getInstance().getTime();

        isValid = verifyNotBeforeTimeClaim(jwtClaims.getNotBeforeTime(),
            currentTime, skewToApply);
        if (isValid) {
          JournalLogger.logDebugPlus(4, 163, " Not Before Time");

          isValid = verifyExpTimeClaim(jwtClaims.getExpirationTime(),
              currentTime, skewToApply);
          if (isValid) {
            JournalLogger.logDebugPlus(4, 163, " Expiration Time");
          }
        }
      }
    }
    return isValid;
  }

  /**
   * Verifies the 'nbf' claim, skew is applied In second
   * 
   * @param notBeforeTime
   * @param currentTime
   * @param skewToApply - in second
   * @return false if the not-before time lies further in the future than the skew
   */
  public static boolean verifyNotBeforeTimeClaim(Date notBeforeTime,
      Date currentTime, int skewToApply) {
    boolean isValid = true; // default valid

    if (notBeforeTime != null) {
      long notBeforeTimeInMillis = notBeforeTime.getTime();
      long currentTimeInMillis = currentTime.getTime();

      // The skew is converted from seconds to milliseconds, e.g. 30 becomes 30000.
      int maxTimeSkewInMillis = skewToApply * 1000;

      // not-before time may lie in the future by at most the skew
      if (notBeforeTime.after(currentTime)) {
        JournalLogger.logInfo(14, 163, maxTimeSkewInMillis);
        long timeDiff = notBeforeTimeInMillis - currentTimeInMillis;
        if (timeDiff > maxTimeSkewInMillis) {
          isValid = false;
          JournalLogger.logDebug(8, 163);
        }
      }
    }
    return isValid;
  }

  /**
   * Verifies the 'exp' claim, skew is applied in second
   * 
   * @param expTime
   * @param currentTime
   * @param skewToApply
   * @return false if the expiration time lies further in the past than the skew
   */
  public static boolean verifyExpTimeClaim(Date expTime, Date currentTime,
      int skewToApply) {
    boolean isValid = true; // default valid

    if (expTime != null) {
      long expTimeInMillis = expTime.getTime();
      long currentTimeInMillis = currentTime.getTime();

      int maxTimeSkewInMillis = skewToApply * 1000;

      // expiration time may lie in the past by at most the skew
      if (expTime.before(currentTime)) {
        JournalLogger.logInfo(15, 163, maxTimeSkewInMillis);
        long timeDiff = currentTimeInMillis - expTimeInMillis;
        if (timeDiff > maxTimeSkewInMillis) {
          isValid = false;
          JournalLogger.logDebug(9, 163);
        }
      }
    }
    return isValid;
  }

  /**
   * @param signedJWT parsed token
   * @return the claims set, or null if it cannot be parsed
   */
  private static JWTClaimsSet extractJWTClaimsSet(SignedJWT signedJWT) {
    JWTClaimsSet jwtClaims = null;
    try {
      jwtClaims = signedJWT.getJWTClaimsSet();
    } catch (ParseException parseException) {
      JournalLogger.logDebug(9999, 163,
          parseException.getLocalizedMessage());
    }
    return jwtClaims;
  }

  /**
   * @param signedJWT parsed token
   * @return the subject claim, or null if it cannot be parsed
   */
  private static String extractUserIDFromJWT(SignedJWT signedJWT) {
    String userID = null;

    try {
      // The subject is returned as is, even when null or empty. An empty subject is only logged.
      userID = signedJWT.getJWTClaimsSet().getSubject();
      if (Strings.isEmpty(userID)) {
        JournalLogger.logDebug(6, 163);
      }
    } catch (ParseException e) {
      JournalLogger.logDebug(9999, 163,
          e.getLocalizedMessage());
    }

    return userID;
  }

  /**
   * @param audClaim
   * @param audienceValue
   * @return t/f
   */
  private static boolean verifyAudienceClaim(List<String> audClaim,
      String audienceValue) {
    boolean isValid = false;

    // When no audience is configured, every token is accepted, including one without an aud claim.
    if (Strings.isEmpty(audienceValue)) {
      isValid = true;
    } else {
      // for each aud value in the audience claim, try to convert into a URI
      // remove those that are not
      // check for audience URI value amongst these aud claims
      for (String aud : audClaim) {
        try {
          // The URI is built only to test the syntax and is then discarded.
          new URI(aud);
        } catch (URISyntaxException e) {
          // discard this audience claim candidate value
          continue;
        }

        if (audienceValue.equalsIgnoreCase(aud))
          isValid = true;
      }

      if (!isValid) {
        // This is debug level log statement.
        JournalLogger.logDebug(7, 163);
      }
    }

    return isValid;
  }
}
