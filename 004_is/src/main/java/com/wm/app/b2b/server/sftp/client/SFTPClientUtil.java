package com.wm.app.b2b.server.sftp.client;

/** Helpers of the SFTP client. */
public final class SFTPClientUtil {

    private SFTPClientUtil() {
    }

    /**
     * The name of the public key file with the key's type added, so that keys of several types of
     * one server are kept apart: "hosts/a.pub" with "ssh-rsa" gives "hosts/a_ssh-rsa.pub"; a name
     * without ".pub" gets the type at its end.
     */
    public static String getPublicKeyFileWithTypeSuffixV2(String publicKeyFile, String algorithm) {
        String suffix = "_" + algorithm;
        if (publicKeyFile.endsWith(".pub"))
            return publicKeyFile.substring(0, publicKeyFile.length() - 4) + suffix + ".pub";
        return publicKeyFile + suffix;
    }
}
