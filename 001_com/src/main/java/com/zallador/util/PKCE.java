package com.zallador.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** Proof Key for Code Exchange (RFC 7636): checks a code verifier against its challenge. */
public final class PKCE {

    private PKCE() {
    }

    /**
     * True when the verifier answers the challenge: method "S256" compares the unpadded base64url
     * SHA-256 of the verifier, "plain" (or none) the verifier itself. Another method never
     * matches.
     */
    public static boolean pkceMatch(String codeVerifier, String codeChallenge, String codeChallengeMethod) {
        if (codeVerifier == null || codeChallenge == null)
            return false;
        if (codeChallengeMethod == null || "plain".equals(codeChallengeMethod))
            return MessageDigest.isEqual(codeVerifier.getBytes(StandardCharsets.US_ASCII), codeChallenge.getBytes(StandardCharsets.US_ASCII));
        if (!"S256".equals(codeChallengeMethod))
            return false;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
            return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), codeChallenge.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
