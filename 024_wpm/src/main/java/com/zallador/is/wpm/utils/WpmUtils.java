/*
 * Static helpers for a package manager. They pull a package's git repository into a destination
 * folder, set up authorization against a remote registry, and find and fetch missing dependencies
 * of installed packages by reading their manifest.v3 files. pullRepoContents clones through
 * openAndCloneRepository, resolves and checks out a version, checks the runtime version, can
 * force-enable the manifest, and copies the files, releasing the repository in a finally block.
 * verifyPackageDependencies fills caller-supplied maps. installMissingPackageDependencies searches
 * every registry for those entries, runs updates and then installs, and repeats the check for the
 * packages it just added. The class holds no mutable state, only two constants.
 */
package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IRegistryPackage;
import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.RepositoryException;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.WprRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.registry.RemoteRegistry;
import com.zallador.is.wpm.repo.OperationState;
import com.zallador.is.wpm.repo.RepoResponse;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.WpmAuthException;
import com.zallador.is.wpm.security.git.GitAuthStrategySsh;
import com.zallador.util.IDataMap;
import com.wm.util.Values;
import com.wm.util.VersionComparator;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.StringUtils;

/**
 * A holder for a few useful utilities.
 */
public final class WpmUtils {

    /**
     * Name of the package manifest that pullRepoContents edits inside the checked-out working
     * directory when force-enabling.
     */
    private static final String MANIFEST_V3_FILE_NAME = "manifest.v3";
    /**
     * Port given to every RemoteRegistry this class builds, both for listing registries and for
     * searching each of them.
     */
    private static final int DEFAULT_SSL_PORT = 443;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private WpmUtils() {
    }

    /**
     * Returns a string representation of a stack trace.
     *
     * @param t target exception
     * @return string representation of a stack trace
     */
    public static String stackTraceToString(Throwable t) {
        // printStackTrace writes the trace and its cause chain through the PrintWriter into the
        // StringWriter's buffer, which is returned as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Creates a directory in the system default temp directory.
     * The name of the created directory starts with 'wpmRepo'
     *
     * @return temp-created {@link File}
     * @throws IOException failed to create temp wpmRepo dir
     */
    public static File createDefaultWorkingDir() throws IOException {
        // Files.createTempDirectory adds a unique suffix to the "wpmRepo" prefix, so repeated
        // calls never collide. The directory is not deleted automatically.
        Path workingPath = Files.createTempDirectory("wpmRepo");
        return workingPath.toFile();

    }

    /**
     * Checks if the <code>workingDir</code> corresponds to a git repository.
     *
     * @param workingDir working filesystem path
     * @return true if the <code>workingDir</code> corresponds to a git repository.
     */
    public static boolean isGitWorkingDir(File workingDir) {
        // Both the .git entry and its config file must exist. Only existence is checked, so a
        // directory without a .git subfolder, such as a bare repository, returns false.
        File gitDir = new File(workingDir, ".git");
        File gitConfig = new File(gitDir, "config");
        return gitDir.exists() && gitConfig.exists();
    }

    /**
     * Creates a valid git URL string.
     *
     * @param location target location
     * @return git URL string suitable for usage by the git VCS.
     * @throws RepositoryException invalid URI syntax
     */
    public static String normalizeGitURI(String location) throws RepositoryException {
        // Null and empty input are rejected here, before URIish is built, so callers always get a
        // RepositoryException rather than a parser error.
        if (StringUtils.isEmptyOrNull(location)) {
            throw new RepositoryException("Missing 'location'");
        }
        try {
            // URIish accepts both URL forms and scp-like git locations. toASCIIString renders the
            // parsed form back as ASCII text.
            URIish uri = new URIish(location);
            return uri.toASCIIString();
        } catch (URISyntaxException ue) {
            // The parse failure becomes a RepositoryException that carries both the offending
            // location and the parser's own message.
            throw new RepositoryException(
                    String.format("%s is invalid. %s", location, ue.getMessage()));
        }
    }

    /**
     * Retrieves the repository contents for the given <code>repository</code>, and performs
     * the needed file operations to place the appropriate files in the <code>destinationFolder</code> folder.
     *
     * @param operationType  the {@link OperationType}
     * @param repository     target {@link IRepository}
     * @param iPackage       target {@link IPackage}
     * @param destinationFolder destination folder in the file system
     * @param serverLibPath    target server lib
     * @return {@link IMessage}
     * @throws WpmException failed to clone or check out the repository
     */
    public static IMessage pullRepoContents(OperationType operationType, IRepository repository, IPackage iPackage, File destinationFolder, File serverLibPath)
            throws WpmException {
        // Both flags are true, so tags and branches are searched, and the same pair is passed to
        // every lookup below so that they all see the same set of versions.
        boolean scanTags = true;
        boolean scanBranches = true;

        // Collects the timing texts and the final success line. The error paths return a fresh ERR
        // message instead, so the timings gathered so far are dropped on failure.
        Messages result = new Messages(MessageType.OUT);

        String repoDetail = repository.getName() + " from " + repository.getLocation();
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin cloning repository " + repoDetail);
        long cloneRepoStart = System.currentTimeMillis();

        // The clone happens before the try block. If it throws, openAndCloneRepository has already
        // closed and destroyed its own repository, and the finally block below is never entered.
        GitRepository gitRepository = openAndCloneRepository(repository, iPackage);
        // A null version on the package means no version was requested, and it is resolved from
        // the repository's tags and branches below.
        String requestedVersion = iPackage.getVersion();
        try {

        // The elapsed time covers opening and cloning together, measured in milliseconds.
        long cloneRepoEnd = System.currentTimeMillis();
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end cloning repository " + repoDetail + " Time spent: " + (cloneRepoEnd - cloneRepoStart));
        result.addText("Time spent cloning repository " + repository.getName() + " from " + repository.getLocation() + ": " + (cloneRepoEnd - cloneRepoStart));

        if (requestedVersion == null) {
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin resolving version to check out.");
            long versionStart = System.currentTimeMillis();

            // Replaces the null request with a version picked from every tag and branch version
            // number, so the lookups below have a name. The else branch further down handles the
            // case where this still yields null.
            requestedVersion = VersionUtils.getMaxVersionOrMain(gitRepository.getAllVersionNumbers(scanTags, scanBranches));

            long versionEnd = System.currentTimeMillis();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end resolving version to check out.  Resolution result: " + requestedVersion
                              + ". Time spent: " + (versionEnd - versionStart));
            result.addText("Time spent determining version to pull (result - " + requestedVersion + "): " + (versionEnd - versionStart));
        }

        // The finally block also runs on every early return below, so the Git handle and the
        // repository are released on each error path.
            // we need to determine the exact name of the version if 'version' was a substring. If it was the complete
            // name, then there will be no change.
            if (!gitRepository.versionExists(requestedVersion, scanTags, scanBranches)) {
                // the version or branch given cannot be found within the repository named
                if (requestedVersion != null) {
                    // Any operation type other than INSTALL gets the update wording of the
                    // message.
                    int messageIndex = OperationType.INSTALL.equals(operationType) ? WpmMsgBundle.PACKAGE_INSTALL_NOT_IN_REPO_MSG : WpmMsgBundle.PACKAGE_UPDATE_NOT_IN_REPO_MSG;
                    LogUtils.logInfo(messageIndex, requestedVersion, iPackage.getName(), gitRepository.getLocation());
                    String errorMessage = LogUtils.getString(messageIndex, new Object[] { requestedVersion, iPackage.getName(), gitRepository.getLocation() });
                    // Returns before checkout; the finally block still releases the Git handle and
                    // the repository.
                    return new Messages(MessageType.ERR, errorMessage);
                } else {
                    int messageIndex = OperationType.INSTALL.equals(operationType) ? WpmMsgBundle.NO_VERSIONS_IN_REPO_INSTALL : WpmMsgBundle.NO_VERSIONS_IN_REPO_UPDATE;
                    LogUtils.logInfo(messageIndex, iPackage.getName(), gitRepository.getLocation());
                    String errorMessage = LogUtils.getString(messageIndex, new Object[] { iPackage.getName(), gitRepository.getLocation() });
                    return new Messages(MessageType.ERR, errorMessage);
                }
            }

            // versionExists having passed, the reference is fetched; a null here is still reported
            // as an error rather than dereferenced.
            Ref versionRef = gitRepository.getVersionReference(requestedVersion, scanTags, scanBranches);
            if (versionRef == null) { // something must be wrong
                int messageIndex = OperationType.INSTALL.equals(operationType) ? WpmMsgBundle.NO_VERSION_REFERENCE_INSTALL : WpmMsgBundle.NO_VERSION_REFERENCE_UPDATE;
                LogUtils.logInfo(messageIndex, requestedVersion);
                String errorMessage = LogUtils.getString(messageIndex, requestedVersion);
                return new Messages(MessageType.ERR, errorMessage);
            }

            // refresh version to the name of the reference that was found
            requestedVersion = versionRef.getName().substring(versionRef.getName().lastIndexOf('/') + 1);

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin checkout of " + requestedVersion);
            long checkoutStart = System.currentTimeMillis();

            // Looks the reference up again using the short name cut from versionRef, which is the
            // text after the last slash. For example, refs/tags/1.2.0 yields 1.2.0, and that name
            // also appears in the timing and success messages.
            gitRepository.checkout(gitRepository.getVersionReference(requestedVersion, scanTags, scanBranches));

            long checkoutEnd = System.currentTimeMillis();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end checkout of " + requestedVersion + ". Time spent: " + (checkoutEnd - checkoutStart));
            result.addText("Time spent checking out version " + requestedVersion + ": " + (checkoutEnd - checkoutStart));

            // Compares the server's lib folder with the checked-out working directory. An ERR
            // result aborts before anything is copied; otherwise its texts are merged into result.
            IMessage versionComparisonMessage = VersionUtils.verifyDestinationRuntimeVersion(serverLibPath, gitRepository.getWorkingDir());

            if (MessageType.ERR.equals(versionComparisonMessage.getType())) {
                return versionComparisonMessage;
            }

            versionComparisonMessage.getText().forEach(result::addText);

            // The manifest is edited in the checked-out working directory before the copy step, so
            // the destination receives a manifest that is already enabled.
            if (iPackage.getForceEnable()) {
                // enable the package in its manifest, if force-enabling is requested.
                PackageManifestWrapper manifestWrapper = new PackageManifestWrapper(new File(gitRepository.getWorkingDir(), MANIFEST_V3_FILE_NAME));

                if (!manifestWrapper.isEnabled()) {
                    manifestWrapper.enablePackage();
                }
            }

            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: begin repository contents copy to " + destinationFolder.getAbsolutePath());

            // The destination is prepared before copying. A null return means there is nothing to
            // report.
            IMessage cleanFolderMessage = WpmFileUtils.prepareDestinationFolder(destinationFolder, iPackage);

            if (cleanFolderMessage != null) {
                cleanFolderMessage.getText().forEach(result::addText);
            }

            long copyStart = System.currentTimeMillis();

            // A null return means the copy succeeded; any message returned is treated as the
            // failure outcome and returned below.
            IMessage message = WpmFileUtils.copyRepositoryContents(destinationFolder, gitRepository, iPackage.getName());

            long copyEnd = System.currentTimeMillis();
            LogUtils.logTrace(WpmMsgBundle.DEBUG, "CoreManager: end repository contents copy. Time spent: " + (copyEnd - copyStart));
            result.addText("Time spent copying repo to " + destinationFolder + ": " + (copyEnd - copyStart));

            if (message != null) {
                LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: end operation unsuccessfully.  Additional information: " + message);
                return message;
            }

        } finally {
            // Runs on every return and exception inside the try block. The Git handle is closed
            // first, then the repository, then the repository is destroyed.
            gitRepository.getGit().close();
            gitRepository.close();
            gitRepository.destroy();
        }

        LogUtils.logDebug(WpmMsgBundle.DEBUG, "CoreManager: end operation successfully.");

        // The success text names the resolved short version, not the substring or null the caller
        // passed in.
        result.addText(LogUtils.getString(OperationType.INSTALL.equals(operationType) ? WpmMsgBundle.INSTALL_SUCCESS_MSG : WpmMsgBundle.UPDATE_SUCCESS_MSG, new Object[] { iPackage.getName(), requestedVersion }));

        return result;
    }

    private static GitRepository openAndCloneRepository(IRepository repository, IPackage iPackage) throws WpmException {
        String actualRepoLocation = repository.getLocation() + "/" + iPackage.getName();

        // The .git suffix is added only for the SSH auth strategy, and only when it is not already
        // present.
        if ((repository.getAuthStrategy() instanceof GitAuthStrategySsh) && (!actualRepoLocation.endsWith(".git"))) {
            actualRepoLocation = actualRepoLocation + ".git";
        }

        String actualWorkingDir = WpmFileUtils.resolveWorkingDir(repository, iPackage.getName());

        GitRepository gitRepository = new GitRemoteRepository(iPackage.getName());
        gitRepository.setLocation(actualRepoLocation);
        gitRepository.setWorkingDir(new File(actualWorkingDir));
        gitRepository.setAuthStrategy(repository.getAuthStrategy());
        gitRepository.setIgnoreStructure(repository.getIgnoreStructure());
        // Opens the repository only when it is not open yet, so the open call is never repeated.
        if (!gitRepository.isOpen()) {
            gitRepository.open();
        }

        // The flag tells the finally block whether cloning failed. On failure the repository is
        // closed and destroyed and the exception still propagates; on success the caller owns the
        // repository and must release it, as pullRepoContents does.
        boolean cloned = false;
        try {
            gitRepository.cloneRepository(actualRepoLocation);
            cloned = true;
        } finally {
            if (!cloned) {
                gitRepository.close();
                gitRepository.destroy();
            }
        }
        return gitRepository;
    }

	/**
	 * Order of preference: an explicit authToken, then the token stored in the config, then a
	 * user/password login, then anonymous access. The method returns null on every path except
	 * when both login attempts fail, which yields a FAILURE response.
	 */
	public static RepoResponse authorize(OperationType operationType, String authToken, WprRepoConfig wmrRepoConfig, RemoteRegistry registry) {
		if (authToken == null) {
			// The configured token is applied through its toString form.
			if (wmrRepoConfig.getToken() != null) {
				LogUtils.logDebug(WpmMsgBundle.DEBUG, "Using existing token.");
				registry.setAuthorizationToken(wmrRepoConfig.getToken().toString());
			} else {
				// A login is attempted only when user and password are both set; with either one
				// missing, the registry is used without authorization.
				if ((wmrRepoConfig.getUser() != null) && (wmrRepoConfig.getPassword()) != null) {
					LogUtils.logDebug(WpmMsgBundle.DEBUG, "Attempting to login to the server using the credentials supplied for repository " + wmrRepoConfig.getAlias());
					try {
						registry.login(wmrRepoConfig.getUser(), wmrRepoConfig.getPassword());
						LogUtils.logDebug(WpmMsgBundle.DEBUG, "Login successful.");
					} catch (WpmAuthException e) {
						// When the first login is rejected, loginEmpower is tried with the same
						// credentials. Only if that also fails is the FAILURE response built.
						try {
							registry.loginEmpower(wmrRepoConfig.getUser(), wmrRepoConfig.getPassword());
							LogUtils.logDebug(WpmMsgBundle.DEBUG, "Empower login successful.");
						} catch (WpmAuthException auth) {
							LogUtils.logDebug(WpmMsgBundle.DEBUG, "Login attempt failed. Error: " + e.getMessage());
							// Callers test only for a non-null response. The FAILURE status and
							// the OUT message naming the registry are what they log.
							return new RepoResponse(
									new GitLocalRepository("Wpr repo"),
									new OperationState(operationType, Collections.singletonList(new Messages(MessageType.OUT, "Failed to login to registry " + registry.getName())), Status.FAILURE));
						}
					}
				} else {
					LogUtils.logDebug(WpmMsgBundle.DEBUG, "Attempting to access registry " + registry.getName() + " without authorization.");
				}
			}
		} else {
			registry.setAuthorizationToken(authToken);
			LogUtils.logDebug(WpmMsgBundle.DEBUG, "Authorization token for registry " + registry.getName() + " found. Using it to access the registry.");
		}
		return null;
	}

	/**
	 * Each entry is split at its first colon into name and version. "PkgA:1.0" gives name PkgA
	 * with version 1.0, "PkgA" gives a name only, and "A:1:2" gives name A with version "1:2". A
	 * null list throws when iterated.
	 */
	public static Set<IPackage> readPackages(List<String> packageList) {
		Set<IPackage> packages = new HashSet();
		for (String packageName : packageList) {
			if (packageName.indexOf(':') > -1) {
				packages.add(new ISPackage(packageName.substring(0, packageName.indexOf(':')), packageName.substring(packageName.indexOf(':') + 1)));
			} else {
				packages.add(new ISPackage(packageName));
			}
		}
		return packages;
	}

	/**
	 * Logs every text line of every message at info level under the given code, skipping a null
	 * response, a null message list and a null text list.
	 */
	private static void logResult(IResponse response, int messageCode) {
		if ((response != null) && (response.getMessages() != null))
			response.getMessages().forEach(msg -> {
			if (msg.getText() != null) {
				msg.getText().stream().forEach(text -> LogUtils.logInfo(messageCode, text));
			}
		});
	}

	/**
	 * Queries through a registry built with an empty name at the configured location. A failed
	 * authorization is only logged, and the listing call is still made.
	 */
	private static Map<String, String> getAllRegistries(WprRepoConfig wmrRepoConfig, String authToken) throws WpmException {
		RemoteRegistry remoteRegistry = new RemoteRegistry("", wmrRepoConfig.getLocation(), DEFAULT_SSL_PORT);
		IResponse errorResponse = WpmUtils.authorize(OperationType.SEARCH, authToken, wmrRepoConfig, remoteRegistry);
		if (errorResponse != null)
			logResult(errorResponse, WpmMsgBundle.CREDENTIALS_REQUIRED);
		// installMissingPackageDependencies uses only the keys of this map, as registry names.
		return CoreManager.instance().getAllRegistries(remoteRegistry);
	}

	/**
	 * For each given package, reads packages/<name>/manifest.v3 under installDir, and checks the
	 * "requires" entries only if the package is enabled. Missing dependencies go into
	 * missingPkgsInstall and outdated enabled ones into missingPkgsUpdate, both filled in place.
	 * The returned map covers only missing dependencies, mapping each to the packages that require
	 * it. Null maps are replaced by local ones whose contents the caller never sees.
	 */
	public static Map<String, ArrayList<String>> verifyPackageDependencies(Set<IPackage> packages, File installDir, Map<String, String> missingPkgsInstall, Map<String, String> missingPkgsUpdate)
			throws WpmException {
		HashMap<String, Values> isPkgs = new HashMap();
		HashMap<String, ArrayList<String>> missingPkgsParents = new HashMap();

		File pkgDir = new File(installDir, "packages");
		VersionComparator vCompare = new VersionComparator();
		if (missingPkgsInstall == null) {
			missingPkgsInstall = new HashMap();
		}
		if (missingPkgsUpdate == null) {
			missingPkgsUpdate = new HashMap();
		}
		// A null package set skips the scan and returns an empty map.
		if (packages != null)
			for (IPackage inPackage : packages) {
				String pkgName = inPackage.getName();
				File inPkgDir = new File(pkgDir, pkgName);
				File manifest = new File(inPkgDir, "manifest.v3");
				// A package with no manifest on disk is skipped without any log.
				if (manifest.exists()) {
					try {
						// One coder reads both the package manifest and every dependency manifest
						// of that package.
						Coder coder = new XMLCoder(true);
						Values manvals = coder.readFromFile(manifest);
						Values dependencies = manvals.getValues("requires");
						manvals.getString("version");
						// Only the exact value "yes" counts as enabled; anything else, including a
						// missing entry, counts as disabled.
						boolean packageEnabled = "yes".equals(manvals.getString("enabled"));
						isPkgs.put(pkgName, dependencies);
						if ((packageEnabled) && (dependencies != null)) {
							IDataMap depMap = new IDataMap(dependencies);
							for (String depPkgName : depMap.keySet()) {
								// Each "requires" entry maps a dependency package name to the
								// version string it needs.
								String depPkgVersion = (String)depMap.get(depPkgName);
								int compareResult;
								File depPkgDir;
								ArrayList parents;
								depPkgDir = new File(pkgDir, depPkgName);
								File depFileManifest = new File(depPkgDir, "manifest.v3");
								if (depFileManifest.exists()) {
									Values depManVals = coder.readFromFile(depFileManifest);
									boolean installedDepPkgEnabled = "yes".equals(depManVals.getString("enabled"));
									if (installedDepPkgEnabled) {
										String installedDepPkgVersion = depManVals.getString("version");
										// A positive result means the required version is newer
										// than the installed one. For example, a requirement of
										// 2.1 against an installed 2.0 queues the dependency for
										// update at 2.1; equal or older requirements are ignored.
										compareResult = vCompare.compare(depPkgVersion, installedDepPkgVersion);
										if (compareResult > 0) {
											LogUtils.logWarning(WpmMsgBundle.PACKAGE_REQ_VER_INSTALL_VER_MISMATCH, new Object[] {
													depPkgName, pkgName, depPkgVersion, installedDepPkgVersion });
											// The highest requirement wins across parents. If A
											// needs X 1.0 and B needs X 1.5, the entry ends at 1.5
											// in either scan order.
											if (missingPkgsUpdate.get(depPkgName) == null) {
												missingPkgsUpdate.put(depPkgName, depPkgVersion);
											} else {
												compareResult = vCompare.compare(depPkgVersion, missingPkgsUpdate.get(depPkgName));
												if (compareResult > 0) {
													missingPkgsUpdate.put(depPkgName, depPkgVersion);
												}
											}
										}
									} else {
										// A dependency that is installed but disabled is only
										// warned about and is queued for neither update nor
										// install.
										LogUtils.logWarning(WpmMsgBundle.PACKAGE_ALREADY_INSTALLED_BUT_DISABLED, new Object[] { depPkgName, pkgName });
									}
								}
								else {
									// Parent lists are kept without duplicates per dependency, and
									// they are built only for dependencies with no manifest on
									// disk.
									parents = missingPkgsParents.get(depPkgName);
									if (parents == null) {
										parents = new ArrayList();
									}
									if (!parents.contains(pkgName)) {
										parents.add(pkgName);
									}
									missingPkgsParents.put(depPkgName, parents);
									// The same highest-version rule as the update map applies to
									// missing packages.
									if (missingPkgsInstall.get(depPkgName) == null) {
										missingPkgsInstall.put(depPkgName, depPkgVersion);
									} else {
										compareResult = vCompare.compare(
												depPkgVersion,
												missingPkgsInstall.get(depPkgName));
										if (compareResult > 0) {
											missingPkgsInstall.put(depPkgName, depPkgVersion);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure on one package is logged as critical and the loop goes on.
						// Entries already added to the maps for that package stay in place.
						LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
					}
				}
			}
		// Logs one warning per missing dependency, listing its requiring packages joined with ",
		// ".
		if (!missingPkgsParents.isEmpty()) {
			Set<String> deps = missingPkgsParents.keySet();
			for (String d : deps) {
				ArrayList<String> par = missingPkgsParents.get(d);
				LogUtils.logWarning(WpmMsgBundle.MISSING_PACKAGE_DEPENDENCY, new Object[] { d, par.stream().collect(Collectors.joining(", ")) });
			}
		}
		return missingPkgsParents;
	}

	/**
	 * Looks up each pending entry in every registry, then runs the updates before the installs.
	 * While any registry reports success, it repeats the check for the packages just handled.
	 * Entries found are removed from the caller's maps, so whatever is left afterwards was found
	 * in no registry.
	 */
	public static void installMissingPackageDependencies(File installDir, Map<String, String> missingPkgsInstall, Map<String, String> missingPkgsUpdate, List<IPackage> affectedPackages,
			WprRepoConfig wprRepoConfig, String authToken) throws WpmException {
		IResponse iResponseInstall = null;IResponse iResponseUpdate = null;
		Map<RemoteRegistry, List<String>> packagesByRegForUpdate = new HashMap();
		Map<RemoteRegistry, List<String>> packagesByRegForInstall = new HashMap();
		// With both maps empty, no registry is contacted and nothing happens.
		if ((!missingPkgsInstall.isEmpty()) ||
				(!missingPkgsUpdate.isEmpty())) {
			Map<String, String> allRegistries = getAllRegistries(wprRepoConfig, authToken);

			for (Map.Entry<String, String> registryToScan : allRegistries.entrySet()) {
				String registryName = registryToScan.getKey();

				// Each registry is addressed by its name from the listing, with the configured
				// location and the default port.
				RemoteRegistry registry = new RemoteRegistry(registryName, wprRepoConfig.getLocation(), DEFAULT_SSL_PORT);
				IResponse errorResponse = WpmUtils.authorize(OperationType.SEARCH, authToken, wprRepoConfig, registry);
				if (errorResponse != null)
					logResult(errorResponse, WpmMsgBundle.CREDENTIALS_REQUIRED);
				// A registry that returns null or no packages is skipped.
				List<IRegistryPackage> packagesInRegistry = CoreManager.instance().readPackagesFromRegistry(registry);
				if ((packagesInRegistry != null) && (!packagesInRegistry.isEmpty())) {
					// Builds "name:version" strings for pending updates offered by this registry.
					// The toList call collects them before the loop below removes them from the
					// map, so the map is not changed while it is streamed. Removal means a later
					// registry, in the listing's iteration order, never claims the same package.
					List<String> packagesToUpdate = missingPkgsUpdate.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).filter(pkg -> CoreManager.instance().packageInRegistry(new ISPackage(pkg.substring(0, pkg.indexOf(":"))), packagesInRegistry)).toList();
					// The text before the first colon is the map key.
					for (String packageName : packagesToUpdate) {
						missingPkgsUpdate.remove(packageName.substring(
								0, packageName.indexOf(":")));
					}
					if (!packagesToUpdate.isEmpty()) {
						packagesByRegForUpdate.put(registry, packagesToUpdate);

						LogUtils.logInfo(WpmMsgBundle.PACKAGE_FOUND_IN_REGISTRY, new Object[] {
								packagesToUpdate.stream().collect(Collectors.joining(", ")), registryName });
					}
					// Same lookup and removal as for updates, applied to the packages that are
					// missing entirely.
					List<String> packagesToInstall = missingPkgsInstall.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).filter(pkg -> CoreManager.instance().packageInRegistry(new ISPackage(pkg.substring(0, pkg.indexOf(":"))), packagesInRegistry)).toList();
					for (String packageName : packagesToInstall) {
						missingPkgsInstall.remove(packageName.substring(
								0, packageName.indexOf(":")));
					}
					if (!packagesToInstall.isEmpty()) {
						packagesByRegForInstall.put(registry, packagesToInstall);

						LogUtils.logInfo(WpmMsgBundle.PACKAGE_FOUND_IN_REGISTRY, new Object[] {
								packagesToInstall.stream().collect(Collectors.joining(", ")), registryName });
					}
				}
			}
			// The update and install sets hold only the last registry's packages, while packageSet
			// gathers every package handled in this round.
			Set<IPackage> updatePackageSet = null;
			Set<IPackage> installPackageSet = null;
			Set<IPackage> packageSet = new HashSet();
			boolean anySucceeded = false;
			// All updates, across every registry, run before any install.
			if (!packagesByRegForUpdate.isEmpty()) {
				for (RemoteRegistry registry : packagesByRegForUpdate.keySet()) {
					List<String> packagesInRegToUpdate = packagesByRegForUpdate.get(registry);
					updatePackageSet = readPackages(packagesInRegToUpdate);
					packageSet.addAll(updatePackageSet);
					iResponseUpdate = CoreManager.instance().update(registry, updatePackageSet);
					// A single successful response from any registry, update or install, is enough
					// to set the flag.
					anySucceeded |= (iResponseUpdate != null) && Status.SUCCESS.equals(iResponseUpdate.getStatus());
					logResult(iResponseUpdate, WpmMsgBundle.INSTALLATION_RESULT);
				}
			}
			if (!packagesByRegForInstall.isEmpty()) {
				for (RemoteRegistry registry : packagesByRegForInstall.keySet()) {
					List<String> packagesInRegToInstall = packagesByRegForInstall.get(registry);
					installPackageSet = readPackages(packagesInRegToInstall);
					packageSet.addAll(installPackageSet);
					iResponseInstall = CoreManager.instance().install(registry, installPackageSet);
					anySucceeded |= (iResponseInstall != null) && Status.SUCCESS.equals(iResponseInstall.getStatus());
					logResult(iResponseInstall, WpmMsgBundle.INSTALLATION_RESULT);
				}
			}
			// The responses of all registries handled in both loops are taken into account here. Any
			// success, together with a non-empty package set, triggers another round that checks
			// the dependencies of the packages just installed or updated.
			if (anySucceeded &&
					(packageSet != null) && (!packageSet.isEmpty())) {
				// Fresh maps mean the next round sees only the dependencies of the packages
				// handled in this round. For example, installing A, which requires a missing B,
				// queues B in that round. Rounds stop once a check finds nothing or no response
				// succeeds.
				missingPkgsInstall = new HashMap();
				missingPkgsUpdate = new HashMap();
				verifyPackageDependencies(packageSet, installDir, missingPkgsInstall, missingPkgsUpdate);
				if ((!missingPkgsInstall.isEmpty()) || (!missingPkgsUpdate.isEmpty())) {
					installMissingPackageDependencies(installDir, missingPkgsInstall, missingPkgsUpdate, affectedPackages, wprRepoConfig, authToken);
				}
				// Deeper rounds add their packages first, so affectedPackages ends up with
				// transitive dependencies ahead of the packages that required them.
				if (affectedPackages != null)
					affectedPackages.addAll(packageSet);
			}
		}
	}
}
