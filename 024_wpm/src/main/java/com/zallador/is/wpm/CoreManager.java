/*
 * Exposes one shared object that turns package and repository requests into response objects
 * carrying an operation type, messages and a status. Install, update and remove apply a
 * per-package function to each requested package through a common executor, and getResStatus folds
 * the resulting message types into SUCCESS, FAILURE or BOTH. Registry-based install and update
 * first check every requested package against the registry's list. They then build a temporary git
 * remote per package, with ssh or no authentication, and reuse the same per-package functions.
 * Commit-and-push, pull, commit listing and reset each wrap the caller's repository in a fresh
 * GitRemoteRepository and open it before use. Configuration is loaded lazily by getCoreConfig;
 * install, update and remove read the coreConfig field directly, so it must have been loaded
 * first.
 */
package com.zallador.is.wpm;

import com.zallador.is.wpm.api.ICoreAPI;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRegistry;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.RepositoryType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.LocalRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.registry.RemoteRegistry;
import com.zallador.is.wpm.repo.OperationState;
import com.zallador.is.wpm.repo.RepoResponse;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.repo.git.RepositoryFactory;
import com.zallador.is.wpm.security.git.GitAuthStrategyNone;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.zallador.is.wpm.utils.GitUtils;
import com.zallador.is.wpm.utils.LogUtils;
import com.zallador.is.wpm.utils.WpmFileUtils;
import com.zallador.is.wpm.utils.WpmUtils;
import com.wm.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;

/**
 * Singleton implementation of the core API; callers obtain it through instance(), since the
 * constructor is private.
 */
public final class CoreManager implements ICoreAPI {

    //region -------- Fields/Attributes --------------
    private CoreConfig coreConfig = null;
    /**
     * Optional explicit config file; when null, loadCoreConfigFile fills it with a default
     * location.
     */
    private File coreConfigFile = null;
    /**
     * Optional config stream; when set, getCoreConfig uses it in preference to any file.
     */
    private InputStream coreConfigStream = null;
    /**
     * Lazily created single instance, guarded by the synchronized instance() method.
     */
    private static CoreManager me = null;

    /**
     * Message templates filled in with String.format; the number of %s placeholders must match the
     * arguments passed at each use.
     */
    private static final String PARAMETER_REQUIRED = "%s is a required parameter.";
    private static final String REPO_CREATE_ERROR_MSG = "An error was encountered creating repository %s of type %s";
    private static final String PACKAGE_UPDATE_ERROR_MSG = "There was an error updating package %s. Details: %s";
    private static final String PACKAGE_INSTALL_ERROR_MSG = "There was an error installing package %s. Details: %s";
    private static final String PACKAGE_ALREADY_INSTALLED_MSG =
            "Package %s already installed. Use 'update' to update its version or "
                    + "'remove' to remove and reinstall";
    private static final String PACKAGE_REMOVE_ERROR_MSG = "Could not delete package %s located in %s. Details: %s.";
    private static final String REMOVE_SUCCESS_MSG = "Package %s removed successfully.";

    /**
     * Used both when a package name resolves outside the packages folder and when the package
     * folder simply does not exist.
     */
    private static final String REMOVE_NO_PKG_MSG = "Package %s does not exist in %s.";

    private static final String WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG =
            "working dir %s of repository %s does not exist. Nothing to clean.";
    /**
     * Joined with the server "path" setting to locate installed package folders during remove.
     */
    private static final String PACKAGES_FOLDER = "packages";
    /**
     * Package name, compared case-insensitively, that install pulls again even when its
     * destination folder already exists.
     */
    private static final String CONFIG_REPO_NAME = "config.dir";
    /**
     * Repository name used for the temporary remotes built per registry package and for the
     * failure responses of registry operations.
     */
    private static final String TEMP_REPO_NAME = "wpm-ssh";
    //endregion

    private CoreManager() {

    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized CoreManager instance() {
        if (me == null) {
            me = new CoreManager();
        }

        return me;
    }

    @Override
    public Set<IPackage> createPackages(String... names) {
        // A null array is rejected, while an empty array yields an empty set; the results are
        // collected into a Set.
        if (names == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'names'"));
        }

        return Arrays.stream(names)
                .map(this::createPackage)
                .collect(Collectors.toSet());
    }

    @Override
    public IPackage createPackage(String name) {
        if (name == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'name'"));
        }

        return new ISPackage(name);
    }

    @Override
    public CoreConfig createConfig() {
        return new CoreConfig();
    }

    @Override
    public IRepository getRepository(String name, RepositoryType type) throws RepositoryException {
        if (name == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'name'"));
        }
        if (type == null) {
            throw new IllegalArgumentException(String.format(PARAMETER_REQUIRED, "'type'"));
        }
        try {
            // A RepositoryException from the factory is passed through unchanged; any other
            // exception is wrapped with the name and type in the message.
            return RepositoryFactory.createRepository(name, type);
        } catch (RepositoryException e) {
            throw e;
        } catch (Exception e) {
            String msg = String.format(REPO_CREATE_ERROR_MSG, name, type);
            throw new RepositoryException(msg, e);
        }
    }

    /**
     * Per-package update: resolves the destination folder from coreConfig and pulls with
     * OperationType.UPDATE. A WpmException becomes an ERR message instead of propagating, so a
     * failing package does not stop the others processed by packageActionExecutor.
     */
    private IMessage update(IRepository repository, IPackage iPackage) {
        boolean scanTags = true;
        boolean scanBranches = true;
        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: invoking update");
        File destinationFolder = WpmFileUtils.resolvePackageToFolder(this.coreConfig, iPackage);
        // Starts as IN; on success the type and text are replaced by those of the pull result.
        Messages result = new Messages(MessageType.IN);
        try {
            File serverLibPath = WpmFileUtils.resolveISLibFolder(coreConfig);
            IMessage pullResults = WpmUtils.pullRepoContents(OperationType.UPDATE, repository, iPackage, destinationFolder,
                    serverLibPath);
            result.setType(pullResults.getType());
            result.setText(pullResults.getText());
            return result;
        } catch (WpmException e) {
            result.setType(MessageType.ERR);
            result.addText(String.format(PACKAGE_UPDATE_ERROR_MSG, iPackage.getName(), e.getMessage()));
            return result;
        }
    }

    @Override
    public IResponse update(IRepository repository, Set<IPackage> packages) throws WpmException {
        // Delegates with both scan flags set to true.
        return this.update(repository, packages, true, true);
    }

    @Override
    public IResponse update(IRepository repository, Set<IPackage> packages, boolean scanTags,
            boolean scanBranches) throws WpmException {
        // Runs the private per-package update for each package and aggregates the results into one
        // response.
        return packageActionExecutor(repository, packages, this::update, OperationType.UPDATE);
    }

    /**
     * Per-package install: pulls only when the destination folder is absent or the package is the
     * config.dir package. Otherwise it returns an ERR message; for example, package "Foo" with an
     * existing folder gets the already-installed text and no pull happens.
     */
    private IMessage install(IRepository repository, IPackage iPackage) {
        Messages result = new Messages(MessageType.OUT);
        File destinationFolder = WpmFileUtils.resolvePackageToFolder(this.coreConfig, iPackage);
        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: invoking install to " + destinationFolder.getAbsolutePath());
        if (!destinationFolder.exists() || CONFIG_REPO_NAME.equalsIgnoreCase(iPackage.getName())) {
            try {
                File serverLibPath = WpmFileUtils.resolveISLibFolder(coreConfig);
                IMessage pullResults = WpmUtils.pullRepoContents(OperationType.INSTALL, repository, iPackage, destinationFolder,
                        serverLibPath);
                result.setType(pullResults.getType());
                result.setText(pullResults.getText());
                return result;
            } catch (WpmException e) {
                // Logs the same text that is added to the result, so the failure can also be found
                // in the debug log.
                LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: install failed.  Additional information: " +
                        String.format(PACKAGE_INSTALL_ERROR_MSG, iPackage.getName(), e.getMessage()));
                result.setType(MessageType.ERR);
                result.addText(String.format(PACKAGE_INSTALL_ERROR_MSG, iPackage.getName(), e.getMessage()));
                return result;
            }
        } else {
            LogUtils.logDebug(WpmMsgBundle.DEBUG, "in coremanager install else block, " + iPackage.getName() + " package already installed.");
            result.setType(MessageType.ERR);
            result.addText(String.format(PACKAGE_ALREADY_INSTALLED_MSG, iPackage.getName()));
            return result;
        }
    }

    @Override
    public IResponse install(IRepository repository, Set<IPackage> packages) throws WpmException {
        return this.install(repository, packages, true, true);
    }

    @Override
    public IResponse install(IRepository repository, Set<IPackage> packages, boolean scanTags, boolean scanBranches) {
        return packageActionExecutor(repository, packages, this::install, OperationType.INSTALL);
    }

    @Override
    public IResponse install(IRegistry registry, Set<IPackage> packages) {
        // Registry install reuses the same per-package install function, applied to a temporary
        // remote built for each package.
        return startRegistryOperation(registry, packages, OperationType.INSTALL, this::install);
    }

    @Override
    public IResponse update(IRegistry registry, Set<IPackage> packages) {
        return startRegistryOperation(registry, packages, OperationType.UPDATE, this::update);
    }

    /**
     * Reads the registry, aborts with FAILURE if it is empty or unreadable, and aborts if any
     * requested package is not listed. Only when every package is known does it run the operation
     * per package. The responses always carry a placeholder GitRemoteRepository rather than a real
     * repository.
     */
    private IResponse startRegistryOperation(IRegistry registry, Set<IPackage> packages, OperationType operationType,
            BiFunction<IRepository, IPackage, IMessage> operation) {
        Messages result = new Messages(MessageType.OUT);
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving packages information from the package registry.");
        List<IRegistryPackage> existingPackages = readPackagesFromRegistry(registry);
        // readPackagesFromRegistry returns an empty list on error, so an unreachable registry and
        // an empty one both end here with FAILURE.
        if (existingPackages == null || existingPackages.size() == 0) {
            return new RepoResponse(
                    new GitRemoteRepository(TEMP_REPO_NAME),
                    new OperationState(operationType,
                            Collections.singletonList(
                                    new Messages(MessageType.OUT, "Failed to read packages from the registry.")
                            ),
                            Status.FAILURE)
            );
        }
        // All-or-nothing check: a single unlisted package aborts the whole request before any
        // package is touched; names are compared case-insensitively.
        List<IPackage> missingPackages = packages.stream().filter(pkg ->
                !packageInRegistry(pkg, existingPackages)).toList();

        if (!missingPackages.isEmpty()) {
            missingPackages.forEach(pkg -> {
                String message = "Information about package " + pkg.getName() + " is missing in registry " +
                        registry.getName() + ". Operation aborted.";
                result.addText(message);
                LogUtils.logTrace(WpmMsgBundle.DEBUG, message);
            });
            result.setType(MessageType.ERR);
            // The result holds only an ERR message at this point, so getResStatus yields FAILURE.
            Status resultStatus = getResStatus(Collections.singletonList(result));
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Finished processing the package.");
            return new RepoResponse(
                    new GitRemoteRepository(TEMP_REPO_NAME),
                    new OperationState(operationType, Collections.singletonList(result), resultStatus)
            );
        }
        // Null results from the operation are dropped before the status is decided.
        List<IMessage> messages = packages.stream().map(pkg -> performRegistryOperation(registry, pkg, operation))
                .filter(Objects::nonNull).collect(Collectors.toList());
        // Any one ERR message makes the whole response FAILURE, unlike packageActionExecutor,
        // which reports BOTH. For example, one OUT and one ERR message give FAILURE here.
        MessageType errorPresent = messages.stream().map(IMessage::getType).filter(MessageType.ERR::equals).findFirst().orElse(null);
        if (errorPresent != null) {
            return new RepoResponse(
                    new GitRemoteRepository("wpm"),
                    new OperationState(operationType, messages, Status.FAILURE)
            );
        }
        return new RepoResponse(
                new GitRemoteRepository("wpm"),
                new OperationState(operationType, messages, Status.SUCCESS)
        );
    }

    /**
     * Returns the registry's package list, logging its names. A WpmException is logged as critical
     * and turned into an empty list rather than thrown.
     */
    public List<IRegistryPackage> readPackagesFromRegistry(IRegistry registry) {
        try {
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving packages from registry " + registry.getName() + " at " +
                    registry.getServer().getHostname());
            List<IRegistryPackage> existingPackages = registry.getPackages();
            String packageNames = existingPackages.stream().map(IRegistryPackage::getName).collect(Collectors.joining(", "));
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Retrieved the following packages from the registry: " + packageNames);
            return existingPackages;
        } catch (WpmException e) {
            LogUtils.logDebug(WpmMsgBundle.DEBUG, "Failed to retrieve information for packages in the registry. Stopping the operation.");
            LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
        }
        return Collections.emptyList();
    }

    /**
     * Builds a temporary git remote for one registry package and applies the given install or
     * update function to it. The deploy token is written to a temporary key file that is deleted
     * in finally on every path.
     */
    private IMessage performRegistryOperation(IRegistry registry, IPackage pkg,
            BiFunction<IRepository, IPackage, IMessage> operation) {
        File privateRepoKey = null;
        try {
            // Created before anything else so that finally has a file to delete even if a later
            // step fails.
            privateRepoKey = Files.createTempFile("wpm", ".key").toFile();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Begin retrieving location information for package " + pkg.getName() + ".");
            IRegistryPackage registryPackage = registry.getPackage(pkg.getName());
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "End retrieving location information for package " + pkg.getName() + ".");
            // Only whether the token is empty is logged, never its content.
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "The deploy token in the location information is " +
                    (Strings.isEmpty(registryPackage.getPackageLocation().getSourceToken()) ? "empty." : "not empty."));
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Saving private key to the file to be used for git operations.");
            // The token's text becomes the key file that the ssh strategy below points at.
            FileUtils.writeStringToFile(privateRepoKey, registryPackage.getPackageLocation().getSourceToken(),
                    Charset.defaultCharset());
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Private key saved to " + privateRepoKey.getAbsolutePath());
            GitRepository gitRepository = new GitRemoteRepository(TEMP_REPO_NAME);
            String sourceURL = registryPackage.getPackageLocation().getSourceURL();
            if (sourceURL.endsWith(".git")) {
                sourceURL = sourceURL.substring(0, sourceURL.lastIndexOf('/'));
            }
            if (registryPackage.getPackageLocation().getSourceToken() != null && sourceURL.startsWith("http")) {
                sourceURL = "git@" + sourceURL.substring(sourceURL.indexOf("//") + 2);
                sourceURL = sourceURL.replaceFirst("/", ":");
            }
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "Calculated git location to use for cloning: " + sourceURL);
            gitRepository.setLocation(sourceURL);
            // A non-null token selects ssh authentication with the saved key file; a null token
            // selects no authentication.
            if (registryPackage.getPackageLocation().getSourceToken() != null) {
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "Setting authentication strategy to ssh strategy.");
                gitRepository.setAuthStrategy(new GitAuthStrategySsh(privateRepoKey, ""));
            } else {
                LogUtils.logTrace(WpmMsgBundle.DEBUG, "Setting authentication strategy to no strategy.");
                gitRepository.setAuthStrategy(new GitAuthStrategyNone());
            }
            LogUtils.logTrace(WpmMsgBundle.DEBUG,
                    "Setting working directory to " + new File(System.getProperty("java.io.tmpdir")).getAbsolutePath());
            // Uses the JVM temp directory as the working directory of the temporary repository.
            gitRepository.setWorkingDir(new File(System.getProperty("java.io.tmpdir")));
            // Copies name and version into a new ISPackage so that the operation receives the
            // requested version.
            ISPackage isPackage = new ISPackage(pkg.getName(), pkg.getVersion());
            return operation.apply(gitRepository, isPackage);
        } catch (IOException | WpmException e) {
            return new Messages(MessageType.ERR, "Failed to read packages from the registry " + e.getMessage());
        } finally {
            if (privateRepoKey != null && privateRepoKey.exists()) {
                privateRepoKey.delete();
            }
        }
    }

    /**
     * Matches on name only, case-insensitively; versions are not compared.
     */
    public boolean packageInRegistry(IPackage pkg, List<IRegistryPackage> registryPackages) {
        return registryPackages.stream()
                .filter(registryPackage -> registryPackage.getName().equalsIgnoreCase(pkg.getName()))
                .findFirst().orElse(null) != null;
    }

    /**
     * Deletes the package folder under "<server path>/packages". Names that normalize to the
     * packages folder itself or to somewhere outside it are rejected. For example, "../other"
     * resolves outside and "." resolves to the base, and both get REMOVE_NO_PKG_MSG as ERR.
     */
    private IMessage remove(IRepository repository, IPackage iPackage) {
        Path targetPackagesPath = Paths.get((String) this.coreConfig.getServerConfigByKey("path"),
                PACKAGES_FOLDER);
        Path basePackagesPath = targetPackagesPath.toAbsolutePath().normalize();
        Path packagePath = basePackagesPath.resolve(iPackage.getName()).normalize();
        if (packagePath.equals(basePackagesPath) || !packagePath.startsWith(basePackagesPath)) {
            return new Messages(MessageType.ERR,
                    String.format(REMOVE_NO_PKG_MSG, iPackage.getName(), targetPackagesPath));
        }
        File packageFolder = packagePath.toFile();
        Messages msg;
        // A package whose folder is already absent is reported as IN, so getResStatus counts it as
        // a success.
        if (packageFolder.exists()) {
            try {
                FileUtils.deleteDirectory(packageFolder);
            } catch (IOException e) {
                return new Messages(MessageType.ERR,
                        String.format(PACKAGE_REMOVE_ERROR_MSG, iPackage.getName(), packageFolder.getAbsolutePath(),
                                e.getMessage()));
            }

            msg = new Messages(MessageType.IN, String.format(REMOVE_SUCCESS_MSG, iPackage.getName()));
        } else {
            msg = new Messages(MessageType.IN, String.format(REMOVE_NO_PKG_MSG, iPackage.getName(), targetPackagesPath));
        }

        return msg;
    }

    @Override
    public IResponse remove(IRepository repository, Set<IPackage> packages)  {
        // Applies the private remove to each package; the repository argument is passed along but
        // not used by remove.
        return packageActionExecutor(repository, packages, this::remove, OperationType.REMOVE);
    }

    /**
     * Validate, list, search and status always throw UnsupportedOperationException.
     */
    @Override
    public IResponse validate(IRepository repository, Set<IPackage> packages) {
        throw new UnsupportedOperationException("validate is not supported.");
    }

    @Override
    public IResponse list(IRepository repository) {
        throw new UnsupportedOperationException("list is not supported.");
    }

    @Override
    public IResponse search(IRepository repository, String searchExpr) {
        throw new UnsupportedOperationException("search is not supported.");
    }

    @Override
    public IResponse status(IRepository repository) { throw new UnsupportedOperationException("status is not supported."); }


    /**
     * Looks up each alias after trimming it; null lookups are skipped by cleanUp, so an unknown
     * alias adds no message.
     */
    @Override
    public IResponse clean(Set<String> repository) throws WpmException {
        List<BaseRepoConfig> repos = new ArrayList<>();
        for (String r : repository) {
            // Goes through getCoreConfig, so the configuration is loaded here if it has not been
            // loaded yet.
            repos.add(instance().
                    getCoreConfig()
                    .getRepoConfigByAlias(r.trim()));
        }
        return cleanUp(repos);
    }

    /**
     * Builds one LocalRepoConfig per name, all sharing the given localRepo argument, and cleans
     * them.
     */
    @Override
    public IResponse clean(Set<String> repository, String localRepo) throws WpmException {
        List<BaseRepoConfig> repos = new ArrayList<>();
        for (String r : repository) {
            BaseRepoConfig repoFromCli = new LocalRepoConfig(r, "localRepo", localRepo);
            repos.add(repoFromCli);
        }
        return cleanUp(repos);
    }

    @Override
    public IResponse cleanAll() {
        // Cleans every repository listed in the loaded configuration.
        List<BaseRepoConfig> repos = instance().getCoreConfig().getRepoConfigs();
        return cleanUp(repos);
    }

    /**
     * Deletes the working directory named in an earlier response. A missing directory yields an
     * OUT message, so the status can still be SUCCESS.
     */
    @Override
    public IResponse clean(IResponse iResponse) throws WpmException {
        List<IMessage> msgs = new ArrayList<>();
        File workingDir = iResponse.getRepositoryLocalRepo();
        if (workingDir.exists()) {
            WpmFileUtils.deleteWorkingDir(workingDir.toPath(), workingDir, iResponse.getRepositoryName(), msgs);
        } else {
            String msg = String.format(WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG, workingDir.getPath(),
                    iResponse.getRepositoryName());
            msgs.add(new Messages(MessageType.OUT, msg));
        }
        Status resultStatus = getResStatus(msgs);
        return new RepoResponse(new GitLocalRepository(iResponse.getRepositoryName()),
                new OperationState(OperationType.CLEAN, msgs, resultStatus));
    }

    /**
     * Opens the repository, stages either everything or the files that match the given set,
     * commits, pushes, and reports FAILURE if any remote ref update was rejected.
     */
    @Override
    public IResponse commitAndPush(IRepository repository, String message, String committer, String version,
            Set<String> files, boolean saveAllFiles, boolean force) throws WpmException {
        Messages result = new Messages(MessageType.OUT);

        GitRepository gitRepository = openGitRepoAndFailIfNotGit(repository, "commit-repo");

        // TODO if 'saveAllFiles' is being used, does it even make sense to pass in 'files' also?
        boolean pushFailed = false;
        Set<String> matchingFiles = new HashSet<>();
        try {
            org.eclipse.jgit.api.Status currentStatus = gitRepository.getGit().status().call();
            // When all files are saved, matchingFiles stays empty, and that empty set is what
            // commit receives.
            if (saveAllFiles) {
                // add all changes even untracked ones
                gitRepository.getGit().add().addFilepattern(".").call();
                // stage modifications and deletions of already tracked files
                gitRepository.getGit().add().setUpdate(true).addFilepattern(".").call();
                gitRepository.getGit().rm().addFilepattern(".").call();
            } else {
                // Otherwise the helpers compare the current status with the requested files, and
                // the union of their matches is handed to commit.
                matchingFiles.addAll(GitUtils.addFiles(currentStatus, gitRepository, files));
                matchingFiles.addAll(GitUtils.removeFiles(currentStatus, gitRepository, files));
                matchingFiles.addAll(GitUtils.updateFiles(currentStatus, gitRepository, files));
            }
        } catch (Exception e) {
            // Any staging error is rethrown as a WpmException carrying only the message; the
            // original exception is not attached as the cause.
            throw new WpmException(e.getMessage());
        }
        RevCommit revCommit = gitRepository.commit(matchingFiles, message, committer);
        result.addText(String.format("Commit %s successful (%s, '%s')",
                revCommit.getName(),
                revCommit.getCommitterIdent().getName(),
                revCommit.getShortMessage()
        ));
        // Only updates that are neither OK nor UP_TO_DATE count as failures; the first such update
        // supplies the reported status.
        List<PushResult> pushResults = gitRepository.push(version, force);
        RemoteRefUpdate failedUpdate = pushResults.stream().flatMap(pushResult -> pushResult.getRemoteUpdates().stream())
                .filter(update ->
                        !update.getStatus().equals(RemoteRefUpdate.Status.OK) &&
                                !update.getStatus().equals(RemoteRefUpdate.Status.UP_TO_DATE)
                ).findFirst().orElse(null);
        if (failedUpdate == null) {
            result.addText("Push operation successful.");
        } else {
            pushFailed = true;
            result.addText("Push operation failed: " + failedUpdate.getStatus());

        }
        return new RepoResponse(
                repository,
                new OperationState(OperationType.SAVE, Collections.singletonList(result),
                        pushFailed ? Status.FAILURE : Status.SUCCESS
                )
        );
    }

    /**
     * Pulls with the given strategy and appends the fetch, merge and rebase results that are
     * present. The status comes from PullResult.isSuccessful. A WpmException from pull becomes a
     * FAILURE response, but one from opening the repository is thrown.
     */
    @Override
    public IResponse pull(IRepository repository, MergeStrategy mergeStrategy, boolean rebase)
            throws WpmException {
        Messages result = new Messages(MessageType.OUT);
        GitRepository gitRepository = openGitRepoAndFailIfNotGit(repository, "pull-repo");
        try {
            PullResult pullResult = gitRepository.pull(mergeStrategy, rebase);
            if (pullResult.getFetchResult() != null) {
                result.addText(pullResult.getFetchResult().toString());
            }
            if ( pullResult.getMergeResult() != null) {
                result.addText(pullResult.getMergeResult().toString());
            }
            if (pullResult.getRebaseResult() != null) {
                result.addText(pullResult.getRebaseResult().toString());
            }
            return new RepoResponse(repository, new OperationState(OperationType.PULL, Collections.singletonList(result),
                    pullResult.isSuccessful() ? Status.SUCCESS : Status.FAILURE));
        } catch (WpmException e) {
            result.addText("Failed pulling down remote changes: " + e.getMessage());
            return new RepoResponse(repository, new OperationState(OperationType.PULL, Collections.singletonList(result),
                    Status.FAILURE));
        }
    }

    /**
     * Adds four text entries per commit: full message, author name, commit time and commit id. An
     * empty history leaves status false and yields FAILURE.
     */
    @Override
    public IResponse listCommits(IRepository repository) throws WpmException {
        Messages result = new Messages(MessageType.OUT);
        GitRepository gitRepository = openGitRepoAndFailIfNotGit(repository, "listCommits-repo");
        boolean status = false;
        try {
            Iterable<RevCommit> commitLogs = gitRepository.getGit().log().call();
            if (commitLogs != null) {
                for (RevCommit commitLog: commitLogs) {
                    result.addText(commitLog.getFullMessage());
                    result.addText(commitLog.getAuthorIdent().getName());
                    result.addText(String.valueOf(commitLog.getCommitterIdent().getWhen()));
                    result.addText(commitLog.getId().getName());
                    status = true;
                }
            }
        } catch (GitAPIException e) {
           // Git log errors escape as an unchecked RuntimeException rather than a WpmException.
           throw new RuntimeException(e);
        }
        return new RepoResponse(
                repository,
                new OperationState(OperationType.LISTCOMMITS, Collections.singletonList(result),
                        status ? Status.SUCCESS : Status.FAILURE
                )
        );
    }


    /**
     * Copies location, working dir, auth strategy and ignore structure into a new
     * GitRemoteRepository and opens it if needed. With ssh auth, ".git" is appended when it is
     * missing; for example, "git@host:g/p" becomes "git@host:g/p.git".
     */
    public GitRepository openGitRepoAndFailIfNotGit(IRepository repository, String gitRepoName) throws WpmException {
        String actualRepoLocation = repository.getLocation();
        if (repository.getAuthStrategy() instanceof GitAuthStrategySsh && !actualRepoLocation.endsWith(".git")) {
            actualRepoLocation = actualRepoLocation + ".git";
        }
        GitRepository gitRepository = new GitRemoteRepository(gitRepoName);
        gitRepository.setLocation(actualRepoLocation);
        gitRepository.setWorkingDir(repository.getWorkingDir());
        gitRepository.setAuthStrategy(repository.getAuthStrategy());
        gitRepository.setIgnoreStructure(repository.getIgnoreStructure());
        if (!gitRepository.isOpen()) {
            gitRepository.open();
        }
        return gitRepository;
    }

    /**
     * Builds and opens the repository the same way as openGitRepoAndFailIfNotGit, then resets to
     * the given commit. A null Ref from reset yields FAILURE.
     */
    @Override
    public IResponse reset(IRepository repository, ResetCommand.ResetType resetType, String commitHash) throws WpmException {
        Messages result = new Messages(MessageType.OUT);
        String actualRepoLocation = repository.getLocation();
        if (repository.getAuthStrategy() instanceof GitAuthStrategySsh && !actualRepoLocation.endsWith(".git")) {
            actualRepoLocation = actualRepoLocation + ".git";
        }
        GitRepository gitRepository = new GitRemoteRepository("pull-repo");
        gitRepository.setLocation(actualRepoLocation);
        gitRepository.setWorkingDir(repository.getWorkingDir());
        gitRepository.setAuthStrategy(repository.getAuthStrategy());
        gitRepository.setIgnoreStructure(repository.getIgnoreStructure());
        if (!gitRepository.isOpen()) {
            gitRepository.open();
        }
        Ref resetResult = gitRepository.reset(resetType, commitHash);
        if (resetResult != null) {
            result.addText("Reset successfully to " + resetResult.getName() +
                    " (hash: " + resetResult.getObjectId().getName() + ").");
        } else {
            result.addText("Reset operation failed.");
        }
        return new RepoResponse(
                repository,
                new OperationState(OperationType.RESET, Collections.singletonList(result),
                        resetResult != null ? Status.SUCCESS : Status.FAILURE
                )
        );
    }

    /**
     * Handles each config in turn: nulls are skipped, an unparsable working dir adds an ERR and is
     * skipped, an existing dir is deleted, and a missing dir adds an OUT note. The status is
     * computed over all of these messages.
     */
    private IResponse cleanUp(List<BaseRepoConfig> repoConfig) {
        List<IMessage> msgs = new ArrayList<>();
        for (BaseRepoConfig config: repoConfig) {
            if (config != null) {
                Path path = null;
                boolean validPath = true;
                try {
                    // A null working dir also lands in the catch, because Paths.get rejects null
                    // with an exception.
                    path = Paths.get(config.getWorkingDir());
                } catch (Exception e) {
                   // report the invalid working dir and skip this repository
                   validPath = false;
                   msgs.add(new Messages(MessageType.ERR, String.format(
                           "working dir %s of repository %s is not a valid path.",
                           config.getWorkingDir(), config.getAlias())));
                }

                if (!validPath) {
                    continue;

                }
                File workingDir = path.toFile();
                if (workingDir.exists()) {
                    // WpmFileUtils appends its own success or error messages to msgs, and those
                    // feed the final status.
                    WpmFileUtils.deleteWorkingDir(path, workingDir, config.getAlias(), msgs);
                } else {
                    String msg = String.format(WORKINGDIR_CLEAN_NOTEXIST_INFO_MSG,
                            workingDir.getPath(), config.getAlias());
                    msgs.add(new Messages(MessageType.OUT, msg));
                 }
             }
        }
        Status resultStatus = getResStatus(msgs);
        return new RepoResponse(new GitLocalRepository("all repositories"),
                                new OperationState(OperationType.CLEAN,msgs, resultStatus));
    }

    /**
     * Only takes effect if called before the first getCoreConfig call.
     */
    public void setConfigSource(File configSourceFile) {
        this.coreConfigFile = configSourceFile;
    }

    public void setConfigSource(InputStream configSource) {
        this.coreConfigStream = configSource;
    }

    /**
     * Loads the configuration on first use, in this order of precedence: the stream, then an
     * existing file (explicit or located), then defaults.
     */
    public CoreConfig getCoreConfig() {
        if (this.coreConfig == null) {
            if (this.coreConfigStream != null) {
                this.coreConfig = new CoreConfig(this.coreConfigStream);
            } else {
                loadCoreConfigFile();
                // loadCoreConfigFile always leaves coreConfigFile set, so there is a file object
                // to test here.
                if (coreConfigFile.exists()) {
                    this.coreConfig = getCoreConfigFromFile();
                } else {
                    this.coreConfig = new CoreConfig();
                }
            }
        }

        return this.coreConfig;
    }

    /**
     * Without an explicit file, it defaults to wpm.yml in the parent of user.dir; for example,
     * /opt/app/bin gives /opt/app/wpm.yml. If that is missing, a resource of the same name beside
     * this class is tried.
     */
    private void loadCoreConfigFile() {
        String wpmYmlPath = String.format("%s", "wpm.yml");
        String userDir = System.getProperty("user.dir");
        File cwd = new File(userDir).getParentFile();
        if (this.coreConfigFile == null) {
            this.coreConfigFile = new File(cwd, wpmYmlPath);
        }

        if (!this.coreConfigFile.exists()) {
            try {
                URL u = this.getClass().getResource(wpmYmlPath);
                if (u != null) {
                    // Converting a resource URL that is not a file URL makes the File constructor
                    // throw, which is caught below and logged as info.
                    this.coreConfigFile = new File(u.toURI());
                }
            } catch (Exception e) {
                LogUtils.logInfo(WpmMsgBundle.NO_YML_PROVIDED);
            }
        }
    }

    private CoreConfig getCoreConfigFromFile() {
        return new CoreConfig(this.coreConfigFile);
    }

    /**
     * Applies func to every package and derives the status from the collected messages. An empty
     * set produces no messages and therefore SUCCESS.
     */
    private IResponse packageActionExecutor(IRepository repository, Set<IPackage> packages,
            BiFunction<IRepository, IPackage, IMessage> func, OperationType operationType) {
        List<IMessage> resultMessages = packages.stream().map(pkg ->
                func.apply(repository, pkg)).toList();
        Status resultStatus = getResStatus(resultMessages);
        return new RepoResponse(repository, new OperationState(operationType, resultMessages,
                resultStatus));
    }

    /**
     * ERR marks a failure and IN or OUT a success. Messages of both kinds give BOTH, only ERR
     * gives FAILURE, and anything else, including an empty list, gives SUCCESS; for example, [IN,
     * ERR] gives BOTH.
     */
    private Status getResStatus(List<IMessage> resultMessages) {
        boolean hasFailures = resultMessages.stream().filter(
                message -> MessageType.ERR.equals(message.getType())).findFirst().orElse(null) != null;
        boolean hasSuccess = resultMessages.stream().filter(
                message -> MessageType.IN.equals(message.getType()) ||
                        MessageType.OUT.equals(message.getType())).findFirst().orElse(null) != null;
        Status resultStatus;
        if (hasFailures && hasSuccess) {
            resultStatus = Status.BOTH;
        } else {
            resultStatus = hasFailures ? Status.FAILURE : Status.SUCCESS;
        }
        return resultStatus;
    }

    /**
     * Requests every registry by passing "ALL" and returns the map unchanged.
     */
    public Map<String, String> getAllRegistries(RemoteRegistry registry) throws WpmException {
        return registry.getRegistries("ALL");
    }
}
