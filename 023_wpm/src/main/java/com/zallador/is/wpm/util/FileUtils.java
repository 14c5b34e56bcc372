package com.zallador.is.wpm.util;

import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {

    }

    /**
     * Retrieve the mounted token for a registry
     *
     * @param wmrAlias - The alias of the WmR to retrieve the token for
     * @return WmR token as a String
     */
    public static String getWmrAuthToken(String wmrAlias) {
        // The path is relative to the process working directory. A missing or unreadable file
        // yields null, and a read failure is also logged as EXCEPTION. Content is returned
        // unmodified, including any trailing newline.
        File tokenFile = new File("./.token/" + wmrAlias);

        if(tokenFile.exists()) {
            try {
                return org.apache.commons.io.FileUtils.readFileToString(tokenFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.ERROR, e);
            }
        }

        return null;
    }

    /**
     * Retrieve a docker mounted secret
     *
     * @param secret - The name of the secret to retrieve
     * @return secret contents as a String
     */
    public static String getSecret(String secret) {
        // Reads /run/secrets/<name>, the Docker secrets mount, with the same null and logging
        // rules as getWmrAuthToken.
        File tokenFile = new File("/run/secrets/" + secret);

        if(tokenFile.exists()) {
            try {
                return org.apache.commons.io.FileUtils.readFileToString(tokenFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.ERROR, e);
            }
        }

        return null;
    }
}
