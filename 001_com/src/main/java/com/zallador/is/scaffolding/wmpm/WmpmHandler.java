/*
 * Installs or updates packages and fetches jar libraries for the manifest processor.
 * installPackage and updatePackage differ only in the flag they pass to runPackageTask. That
 * method points the shared CoreManager instance at the server home, builds an unauthenticated git
 * repository named for the package, and asks it for the one package at the given version.
 * getLibrary works apart from the package manager: it reads repo + "/" + source as a URL and
 * copies it into a folder. The outcome of each task is written to the manifest processor log, and
 * a WpmException or IOException is logged there rather than thrown.
 */
package com.zallador.is.scaffolding.wmpm;

import com.zallador.is.scaffolding.manifest.ManifestProcessorLogger;
import com.zallador.is.scaffolding.util.FileUtils;
import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * The package tasks of a manifest, run through the package manager (CoreManager) on the server
 * home (watt.server.homeDir): packages come from the git repository at repo + "/" + package name,
 * libraries are fetched from repo + "/" + source.
 */
public class WmpmHandler {

    /**
     * Read once, when the handler is made; "." when the property is not set.
     */
    private final String serverDir = System.getProperty("watt.server.homeDir", ".");

    public void installPackage(String repo, String pkgName, String version) {
        runPackageTask(false, repo, pkgName, version);
    }

    public void updatePackage(String repo, String pkgName, String version) {
        runPackageTask(true, repo, pkgName, version);
    }

    /** Copies the jar at repo + "/" + source into the folder location (relative to the server home unless absolute). */
    public void getLibrary(String repo, String source, String location) {
        // A null location counts as empty, so null resolves to the server home itself and a
        // relative one such as "lib/jars" resolves to serverDir/lib/jars.
        File dir = new File(location == null ? "" : location);
        if (!dir.isAbsolute()) {
            dir = new File(serverDir, location == null ? "" : location);
        }
        try (InputStream in = new URL(repo + "/" + source).openStream()) {
            // Runs only after the stream opened, so a URL that cannot be read creates no folder.
            dir.mkdirs();
            // REPLACE_EXISTING lets a newer jar of the same name overwrite the one already there.
            Files.copy(in, new File(dir, FileUtils.getJarName(source)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            ManifestProcessorLogger.logInfo(18, new Object[] {source, dir});
        } catch (IOException e) {
            ManifestProcessorLogger.logError(19, new Object[] {source, e});
        }
    }

    /**
     * Package name, version and the outcome go to log messages 16 or 17; nothing is returned to
     * the caller.
     */
    private void runPackageTask(boolean update, String repo, String pkgName, String version) {
        CoreManager api = CoreManager.instance();
        // Set on every call, because the CoreManager instance is shared and another caller may
        // have changed its configuration.
        api.getCoreConfig().setServerPath(serverDir);
        GitRemoteRepository repository = new GitRemoteRepository(pkgName);
        repository.setLocation(repo);
        repository.setAuthStrategy(new GitAuthStrategyNone());
        IPackage pkg = api.createPackage(pkgName);
        pkg.setVersion(version);
        IResponse response;
        try {
            response = update ? api.update(repository, Collections.singleton(pkg))
                    : api.install(repository, Collections.singleton(pkg));
        } catch (WpmException e) {
            // A thrown WpmException returns at once, so no response is read; message 17 carries
            // the exception's text instead of the response messages.
            ManifestProcessorLogger.logError(17, new Object[] {pkgName, e.getMessage()});
            return;
        }
        // All response message texts are joined with spaces; the result is used only in the
        // failure log.
        StringBuilder text = new StringBuilder();
        for (IMessage m : response.getMessages()) {
            text.append(String.join(" ", m.getText())).append(' ');
        }
        // Any status other than SUCCESS is logged as failure 17.
        if (response.getStatus() == Status.SUCCESS) {
            ManifestProcessorLogger.logInfo(16, new Object[] {pkgName, version});
        } else {
            ManifestProcessorLogger.logError(17, new Object[] {pkgName, text.toString().trim()});
        }
    }
}
