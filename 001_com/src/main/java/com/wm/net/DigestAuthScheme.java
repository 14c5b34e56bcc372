/*
 * Builds the Authorization value that answers one Digest challenge. It parses the challenge's
 * parameters, picks the hash and the qop, then hashes HA1, HA2 and the response with a fresh
 * random cnonce. The same instance counts its answers in nonceCount, so nc rises with each call.
 */
package com.wm.net;

import com.wm.net.socket.HTTPEntity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers an HTTP Digest challenge (RFC 7616: MD5 or SHA-256, qop "auth" or "auth-int", or the
 * older form without qop) for one request.
 */
public class DigestAuthScheme {

    /**
     * Matches name=value, where the value is either quoted or a bare token that ends at a comma or
     * a space. For realm="a b", qop=auth, group 2 is "a b" and group 3 is "auth".
     */
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String user;
    private final String password;
    private final URL url;
    private final String method;
    private final HTTPEntity entity;
    /**
     * Goes up by one on each getAuthHeader call and is never reset, even when the nonce changes.
     */
    private int nonceCount;

    public DigestAuthScheme(String user, String password, URL url, String method, String contentType, HTTPEntity entity) {
        this.user = user;
        this.password = password;
        this.url = url;
        this.method = method == null ? "GET" : method;
        this.entity = entity;
    }

    /** The Authorization value for a "Digest ..." challenge. */
    public String getAuthHeader(String challenge) {
        Map<String, String> p = new HashMap<>();
        // Skips the scheme word up to the first space. With no space, indexOf gives -1, so parsing
        // starts at 0.
        Matcher m = PARAM.matcher(challenge.substring(challenge.indexOf(' ') + 1));
        // Names are lower-cased, and when a name repeats, the last value wins.
        while (m.find())
            p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        String realm = p.getOrDefault("realm", "");
        String nonce = p.getOrDefault("nonce", "");
        String algorithm = p.getOrDefault("algorithm", "MD5");
        // "SHA-256" and "SHA-256-sess" choose SHA-256. Any other value, including an unknown one,
        // falls back to MD5.
        String hashName = algorithm.toUpperCase().startsWith("SHA-256") ? "SHA-256" : "MD5";
        String qop = null;
        if (p.get("qop") != null) {
            for (String q : p.get("qop").split(",")) {
                q = q.trim();
                // "auth" always wins. "auth-int" is taken only while nothing is chosen yet, so
                // "auth-int, auth" gives auth and "auth-int" alone gives auth-int.
                if (q.equals("auth") || (q.equals("auth-int") && qop == null))
                    qop = q;
            }
        }
        // getFile is the path plus the query.
        String uri = url.getFile().isEmpty() ? "/" : url.getFile();
        String cnonce = Long.toHexString(RANDOM.nextLong());
        // The count as eight hex digits; the first call gives 00000001.
        String nc = String.format("%08x", ++nonceCount);

        String ha1 = hash(hashName, user + ":" + realm + ":" + password);
        // The -sess forms hash HA1 again with the nonce and the cnonce.
        if (algorithm.toLowerCase().endsWith("-sess"))
            ha1 = hash(hashName, ha1 + ":" + nonce + ":" + cnonce);
        String a2 = method + ":" + uri;
        if ("auth-int".equals(qop)) {
            // auth-int also hashes the body; with no entity or no body, it hashes zero bytes.
            byte[] body = entity == null || entity.getBody() == null ? new byte[0] : entity.getBody();
            a2 += ":" + hex(digest(hashName, body));
        }
        String ha2 = hash(hashName, a2);
        // Without qop, the older form leaves out nc and cnonce.
        String response = qop == null
            ? hash(hashName, ha1 + ":" + nonce + ":" + ha2)
            : hash(hashName, ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);

        StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
            .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", algorithm=")
            .append(algorithm).append(", response=\"").append(response).append('"');
        if (qop != null)
            sb.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
        if (p.get("opaque") != null)
            sb.append(", opaque=\"").append(p.get("opaque")).append('"');
        return sb.toString();
    }

    private static String hash(String name, String s) {
        // Characters outside Latin-1 become '?'.
        return hex(digest(name, s.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static byte[] digest(String name, byte[] b) {
        try {
            return MessageDigest.getInstance(name).digest(b);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256 are required in every Java platform, so this is only a guard.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
