package com.wm.app.b2b.server.sftp.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The default algorithms of the SFTP client by client version ("v1": the first client's), the
 * ones an SFTP server alias offers when it names none, and the Diffie-Hellman group sizes.
 */
public final class SFTPClientCommonConfig {

    private static final Map<String, String[]> DEFAULTS = new HashMap<>();
    private static final int MIN_DH_KEY_SIZE = 1024;
    private static final int MAX_DH_KEY_SIZE = 8192;

    private SFTPClientCommonConfig() {
    }

    /** Sets the defaults of each version: key exchange, ciphers, MACs. */
    public static synchronized void loadDefaultConfiguration() {
        DEFAULTS.put("v1", new String[] {
            "diffie-hellman-group-exchange-sha256,diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1,diffie-hellman-group1-sha1",
            "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,aes192-cbc,aes256-cbc,3des-cbc,blowfish-cbc",
            "hmac-sha2-256,hmac-sha1,hmac-sha1-96,hmac-md5,hmac-md5-96" });
    }

    private static synchronized String get(String version, int i) {
        if (DEFAULTS.isEmpty())
            loadDefaultConfiguration();
        String[] d = DEFAULTS.get(version);
        return d == null ? null : d[i];
    }

    public static String getKex(String version) {
        return get(version, 0);
    }

    public static String getCiphersC2S(String version) {
        return get(version, 1);
    }

    public static String getMac_c2s(String version) {
        return get(version, 2);
    }

    public static String getMac_s2c(String version) {
        return get(version, 2);
    }

    public static int getMinDHKeySize() {
        return MIN_DH_KEY_SIZE;
    }

    public static int getMaxDHKeySize() {
        return MAX_DH_KEY_SIZE;
    }
}
