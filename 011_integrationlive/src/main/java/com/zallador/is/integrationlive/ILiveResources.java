/*
 * Resolves the integrationlive directory under the server config directory, plus its gitkeys,
 * applications and docker subdirectories. Each getter returns early if the directory exists.
 * Otherwise, when asked to create it, the getter re-checks and calls mkdirs inside a block
 * synchronized on one shared lock. Subdirectory getters resolve the parent through
 * getILiveConfigDir with the same flag, and the no-argument overloads pass true. With createDirs
 * false nothing is created and the returned File may not exist on disk.
 */
package com.zallador.is.integrationlive;

import com.wm.app.b2b.server.Server;

import java.io.File;

public class ILiveResources {
    private static final String ILIVE_GITKEYS_CONFIG_DIR_NAME = "gitkeys";
    private static final String ILIVE_METADATA_CONFIG_DIR_NAME = "applications";
    private static final String ILIVE_DOCKER_CONFIG_DIR_NAME = "docker";
    /**
     * One lock for every getter, so creation of any of these directories is serialized within this
     * class.
     */
    private static Object lockObject = new Object();

    public static File getGitKeysConfigDir(boolean createDirs) {
        // The parent is created here only when createDirs is true.
        File iLiveConfigDir = getILiveConfigDir(createDirs);
        File gitKeysConfigDir = new File(iLiveConfigDir, ILIVE_GITKEYS_CONFIG_DIR_NAME);
        if (gitKeysConfigDir.exists()) {
            return gitKeysConfigDir;
        }

        if (createDirs) {
            synchronized (lockObject) {
                // Re-checked under the lock because another thread may have created the directory
                // between the first check and acquiring the lock. The result of mkdirs is not
                // examined, and the File is returned either way.
                if (!gitKeysConfigDir.exists()) {
                    gitKeysConfigDir.mkdirs();
                }
            }
        }

        return gitKeysConfigDir;
    }

    public static File getGitKeysConfigDir() {
        return getGitKeysConfigDir(true);
    }

    public static File getILiveConfigDir(boolean createDirs) {
        // Resolves to <server config dir>/integrationlive; callers cannot tell from the returned
        // File whether it exists.
        File configDir = Server.getResources().getConfigDir();
        File iLiveConfigDir = new File(configDir, "integrationlive");
        if (iLiveConfigDir.exists()) {
            return iLiveConfigDir;
        }

        if (createDirs) {
            synchronized (lockObject) {
                if (!iLiveConfigDir.exists()) {
                    iLiveConfigDir.mkdirs();
                }
            }
        }

        return iLiveConfigDir;
    }

    public static File getILiveConfigDir() {
        return getILiveConfigDir(true);
    }

    public static File getApplicationsConfigDir(boolean createDirs) {
        // As with the git keys dir, the parent is created only when createDirs is true.
        File iLiveConfigDir = getILiveConfigDir(createDirs);
        File metadataConfigDir = new File(iLiveConfigDir, ILIVE_METADATA_CONFIG_DIR_NAME);
        if (metadataConfigDir.exists()) {
            return metadataConfigDir;
        }

        if (createDirs) {
            synchronized (lockObject) {
                if (!metadataConfigDir.exists()) {
                    metadataConfigDir.mkdirs();
                }
            }
        }

        return metadataConfigDir;
    }

    /**
     * Resolves <integrationlive>/docker with the same check, lock and create steps as the other
     * subdirectory getters.
     */
    public static File getDockerConfigDir(boolean createDirs) {
        File iLiveConfigDir = getILiveConfigDir(createDirs);
        File metadataConfigDir = new File(iLiveConfigDir, ILIVE_DOCKER_CONFIG_DIR_NAME);
        if (metadataConfigDir.exists()) {
            return metadataConfigDir;
        }

        if (createDirs) {
            synchronized (lockObject) {
                if (!metadataConfigDir.exists()) {
                    metadataConfigDir.mkdirs();
                }
            }
        }

        return metadataConfigDir;
    }

    public static File getApplicationsConfigDir() {
        return getApplicationsConfigDir(true);
    }
}
