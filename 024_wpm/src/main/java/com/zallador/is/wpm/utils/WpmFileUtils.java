package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.repo.git.GitRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * File system tasks of the core commands: where packages, the server's lib folder and the
 * clones live, and copying or removing them.
 */
public final class WpmFileUtils {

    private static final String PACKAGES_FOLDER = "packages";
    private static final String LIB_FOLDER = "lib";
    private static final String MANIFEST_V3_FILE_NAME = "manifest.v3";

    private WpmFileUtils() {
    }

    /**
     * @return the folder of the package under the packages folder of the target server
     */
    public static File resolvePackageToFolder(CoreConfig coreConfig, IPackage iPackage) {
        return new File(new File(serverPath(coreConfig), PACKAGES_FOLDER), iPackage.getName());
    }

    /**
     * @return the lib folder of the target server
     */
    public static File resolveISLibFolder(CoreConfig coreConfig) {
        return new File(serverPath(coreConfig), LIB_FOLDER);
    }

    private static String serverPath(CoreConfig coreConfig) {
        return (String) coreConfig.getServerConfigByKey(CoreConfig.KEY_SERVER_PATH);
    }

    /**
     * @return the folder, under the repository's working directory, that the package is cloned to
     * @throws WpmException when the working directory cannot be had
     */
    public static String resolveWorkingDir(IRepository repository, String packageName) throws WpmException {
        try {
            return new File(repository.getWorkingDir(), packageName).getAbsolutePath();
        } catch (WpmException e) {
            throw new WpmException(WpmMsgBundle.CANNOT_GET_WORKING_DIR, e.getMessage());
        }
    }

    /**
     * Empties the destination folder of a package so that the new version replaces the old one.
     *
     * @return a message when an earlier version was removed, else null
     * @throws WpmException when the earlier version cannot be removed
     */
    public static IMessage prepareDestinationFolder(File destinationFolder, IPackage iPackage) throws WpmException {
        if (!destinationFolder.exists()) {
            return null;
        }
        try {
            FileUtils.deleteDirectory(destinationFolder);
        } catch (IOException e) {
            throw new WpmException(WpmMsgBundle.PACKAGE_COPY_ERROR_MSG, iPackage.getName(), destinationFolder, e.getMessage());
        }
        return new Messages(MessageType.OUT, String.format("Removed the earlier contents of package %s from %s.",
                iPackage.getName(), destinationFolder));
    }

    /**
     * Copies the checked-out package, without its .git folder, to the destination folder.
     *
     * @return null on success, else an error message
     * @throws WpmException when the working directory cannot be had
     */
    public static IMessage copyRepositoryContents(File destinationFolder, GitRepository gitRepository, String packageName)
            throws WpmException {
        File source = gitRepository.getWorkingDir();
        if (!new File(source, MANIFEST_V3_FILE_NAME).exists()) {
            return new Messages(MessageType.ERR, LogUtils.getString(WpmMsgBundle.PACKAGE_NOT_DETECTED_IN_REPO, packageName));
        }
        File gitDir = new File(source, ".git");
        try {
            FileUtils.copyDirectory(source, destinationFolder, file -> !file.equals(gitDir));
        } catch (IOException e) {
            return new Messages(MessageType.ERR, LogUtils.getString(WpmMsgBundle.PACKAGE_COPY_ERROR_MSG, packageName, destinationFolder, e.getMessage()));
        }
        return null;
    }

    /**
     * Deletes the working directory of a repository and records the outcome in msgs.
     */
    public static void deleteWorkingDir(Path path, File workingDir, String repositoryName, List<IMessage> msgs) {
        try {
            FileUtils.deleteDirectory(workingDir);
            msgs.add(new Messages(MessageType.OUT,
                    String.format("working dir %s of repository %s deleted.", path, repositoryName)));
        } catch (IOException e) {
            msgs.add(new Messages(MessageType.ERR, String.format("Could not delete working dir %s of repository %s. Details: %s",
                    path, repositoryName, e.getMessage())));
        }
    }
}
