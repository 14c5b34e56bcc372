package com.zallador.installer.security;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the installer's AES-GCM decrypter (the maker's installer is not part of this
 * project). It decrypts through JCA: the data is Base64 of a 12-byte IV followed by the ciphertext
 * and its 16-byte tag, and the key is the raw AES key (16, 24 or 32 bytes).
 */
public class AESGCMDecrypt {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public byte[] decryptBase64EncodedData(byte[] base64Data, byte[] key) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(base64Data);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
