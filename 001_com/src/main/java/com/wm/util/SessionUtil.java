/*
 * Decides whether session IDs should be masked and masks them. getSessionMaskingProperty loads the
 * maskSessionID flag on its first call and caches it as an int. The flag comes from
 * maskSessionID.properties, found under the watt.server.homeDir directory in
 * config/security/session. Any missing directory on that path is created.
 */
package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SessionUtil {

    //Caching int value instead of Boolean, to avoid reading property again when
    //value false is returned.
    private static int sessionMaskingPropValue = -1;

    private static final String MASK_SESSION_FILE = "maskSessionID.properties";
    private static final String MASK_SESSION_PROPERTY = "maskSessionID";
    private static final String ROOT_DIR = "watt.server.homeDir";
    private static final String MASK_SESSION_FILE_PATH = "security/session";
    private static final String CONFIG_DIR = "config";

    private static void loadSessionMaskingProperty() {

        FileInputStream inputStream = null;
        try {
            String maskSessionPropFilePath = getMaskSessionResourceDir()
                    + File.separator + MASK_SESSION_FILE;
            File maskSessionPropFile = new File(maskSessionPropFilePath);
            // A missing file throws FileNotFoundException here, before the exists check, and the
            // catch below stores 0.
            inputStream = new FileInputStream(maskSessionPropFile);
            if(maskSessionPropFile.exists()){
                Properties prop = new Properties();
                prop.load(inputStream);
                String value = prop.getProperty(MASK_SESSION_PROPERTY);
                // Only "true", in any letter case, gives 1; "TRUE" gives 1, "yes" or a missing key
                // gives 0.
                if(null != value && "true".equalsIgnoreCase(value)){
                    sessionMaskingPropValue = 1;
                }else{
                    sessionMaskingPropValue = 0;
                }
            }else{
                sessionMaskingPropValue = 0;
            }
        } catch (FileNotFoundException fe) {
            sessionMaskingPropValue = 0;
            JournalLogger.logError(9998, 48, fe);
        } catch (IOException ie) {
            sessionMaskingPropValue = 0;
            JournalLogger.logError(9998, 48, ie);
        } catch (Exception e) {
            sessionMaskingPropValue = 0;
            JournalLogger.logError(9998, 48, e);
        }finally {
            if(null != inputStream){
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    JournalLogger.logError(9998, 48, ioe);
                }
            }
        }
    }

    /**
     * -1 means not loaded yet. A failed load also stores 0, so the file is not read again after a
     * failure.
     */
    public static int getSessionMaskingProperty(){
        if(sessionMaskingPropValue == -1){
            loadSessionMaskingProperty();
        }
        return sessionMaskingPropValue;
    }

    /**
     * Null or empty input returns null; "abc1" returns "****", the same length, because "."
     * matches each character except line terminators.
     */
    public static String getMaskedSessionID(String sessionID){
        String maskedSessionID = null;
        if(null != sessionID && sessionID.length() > 0){
            //* to indicate hiding of sessionID
            maskedSessionID = sessionID.replaceAll(".", "*");
        }
        return maskedSessionID;
    }

    /**
     * Turns '/' in path into the platform separator, so "security/session" becomes
     * security\session on Windows.
     */
    private static File getFile(File base, String path) {
        return new File(base, path.replace('/', File.separatorChar));
    }

    private static File getMaskSessionResourceDir () {

        return getFile(getConfigDir(), MASK_SESSION_FILE_PATH);

    }

    private static File getConfigDir() {

        File rootDir = getRootDir();

        return getDir(rootDir, CONFIG_DIR);

    }

    /**
     * mkdirs runs only when the directory is absent; its boolean result is not checked.
     */
    private static File getDir(File base, String path) {

        File f = getFile(base, path);
        if (f.exists()) return f;
        if (!f.exists()) f.mkdirs();
        return f;

    }

    private static File getRootDir() {

        // The server home comes from the watt.server.homeDir setting read through Config.
        String rootDirStr = Config.getProperty(ROOT_DIR);

        File rootDir = new File(rootDirStr);

        if (!rootDir.exists()) rootDir.mkdirs();

        return rootDir;

    }
}
