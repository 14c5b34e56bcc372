// Stand-in for the deployer's cipher (com.webmethods.deployer.common.cipher), which no registry
// serves: AES-GCM through JCA, with a key kept in ~/.cipherutil.key (made on first use).
package com.webmethods.deployer.common.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

/** Encrypts values as "{AES}" followed by the Base64 of IV and cipher text, and decrypts them. */
public final class CipherUtil {

    private static final String PREFIX = "{AES}";
    private static final int IV_LENGTH = 12;

    private CipherUtil() {
    }

    public static boolean isEncrypted(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return PREFIX + Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + ct.length).put(iv).put(ct).array());
    }

    public static String decrypt(String value) throws Exception {
        byte[] all = Base64.getDecoder().decode(value.substring(PREFIX.length()));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
        return new String(c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static synchronized SecretKeySpec key() throws Exception {
        File f = new File(System.getProperty("user.home"), ".cipherutil.key");
        if (!f.isFile()) {
            byte[] k = new byte[32];
            new SecureRandom().nextBytes(k);
            Files.write(f.toPath(), k);
        }
        return new SecretKeySpec(Files.readAllBytes(f.toPath()), "AES");
    }
}
