/*
 * Runs the wpm command line. It looks for wpm.yml two folders above the running jar. It merges
 * that file's switch values with the parsed command-line options into a shared option map, fills
 * in defaults for the local repository and the target installation, checks the target, and then
 * dispatches to install, update, remove, clean, config, help or version. The command handlers read
 * the static optionMap, packagesArgs, coreConfig and usingYml that main and parseOverrides set
 * first. They build Git or registry repositories, call the core API, log the response messages and
 * may clean local repositories. The process exit code follows the response status.
 */
package com.zallador.is.wpm.cli;

import com.zallador.is.wpm.CoreManager;
import com.zallador.is.wpm.api.API;
import com.zallador.is.wpm.api.ICoreAPI;
import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.IPackage;
import com.zallador.is.wpm.api.IResponse;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.Status;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.config.BaseRepoConfig;
import com.zallador.is.wpm.config.CoreConfig;
import com.zallador.is.wpm.config.GitRepoConfig;
import com.zallador.is.wpm.config.LocalRepoConfig;
import com.zallador.is.wpm.config.WprRepoConfig;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.registry.RemoteRegistry;
import com.zallador.is.wpm.repo.git.GitLocalRepository;
import com.zallador.is.wpm.repo.git.GitRemoteRepository;
import com.zallador.is.wpm.repo.git.GitRepository;
import com.zallador.is.wpm.security.git.GitAuthStrategyBasic;
import com.zallador.is.wpm.util.CommandUtils;
import com.zallador.is.wpm.util.FileUtils;
import com.zallador.is.wpm.util.OptionsDictionary;
import com.zallador.is.wpm.utils.LogUtils;
import com.zallador.is.wpm.utils.WpmUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Main {

    /**
     * Core configuration obtained from CoreManager in main. parseOverrides reads switch values
     * from it, so it must be set before options are parsed. The command handlers later store the
     * target server path on it.
     */
    private static CoreConfig coreConfig = null;

    /**
     * Help text resource, loaded once when the class initializes. printHelp closes it after
     * reading, so it serves a single help screen per process.
     */
    private static final InputStream helpInputStream = Main.class.getClassLoader().getResourceAsStream("helpScreen.txt");

    /**
     * Arguments that follow the command word, set by parseOverrides. readPackages turns each one
     * into a package, with an optional version after ':'.
     */
    private static List<String> packagesArgs;

    private static final String INSTALL_COMMAND = "install";
    private static final String REMOVE_COMMAND = "remove";
    private static final String UPDATE_COMMAND = "update";
    private static final String CLEAN_COMMAND = "clean";

    private static final String PACKAGES_KEY = "packages";
    /**
     * Maps option long names to values. It is seeded from wpm.yml switches, overridden by the
     * command line, and then extended with defaults for local_repo and target_installation before
     * a command runs.
     */
    private static Map<String, String> optionMap;
    /**
     * The command word, or the help/version/config switch, chosen by parseOverrides. It stays null
     * when no command is given, and main then maps it to help.
     */
    private static String arg;
    private static final ICoreAPI api = API.get();
    /**
     * Set only by createDefaultLocalRepo. checkLocalRepo reads it right after that call for its
     * trace message.
     */
    private static File DEFAULT_LOCAL_REPO = null;

    protected static final String DEFAULT_REPO_NAME = "defaultLocalRepo";

    /**
     * Starts true and turns false when wpm.yml is missing, when a git_repo alias given for install
     * or update is absent from it, or when wpr_server is supplied. Later steps then run with
     * usingYml false.
     */
    private static boolean usingYml = true;

    /**
     * Fills local_repo with the temp-folder default only when neither yml nor the command line
     * gave a value. The put must come before the trace, because DEFAULT_LOCAL_REPO stays null
     * until createDefaultLocalRepo runs.
     */
    private static void checkLocalRepo(Map<String, String> optionMap, File currFile) {

        // If no local repo was supplied, default to a folder in the temp directory
        if (optionMap.get("local_repo") == null) {
            optionMap.put("local_repo", createDefaultLocalRepo().toString());
            LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_LOCAL_REPO, DEFAULT_LOCAL_REPO.toString());
        }
    }

    /**
     * Builds <java.io.tmpdir>/defaultLocalRepo and creates any missing folders. The mkdirs result
     * is not checked, so an existing folder is reused as is.
     */
    private static File createDefaultLocalRepo() {
        DEFAULT_LOCAL_REPO = new File(System.getProperty("java.io.tmpdir") + "/" + DEFAULT_REPO_NAME);
        DEFAULT_LOCAL_REPO.mkdirs();
        return DEFAULT_LOCAL_REPO;
    }

    private static String getDefaultLocalRepoPath() {
        // Resolves to <java.io.tmpdir>/defaultLocalRepo, the same folder that
        // createDefaultLocalRepo creates. clean and checkDefaultRepo use this path.
        File defaultLocalRepo = new File(System.getProperty("java.io.tmpdir") + "/" + DEFAULT_REPO_NAME);

        return defaultLocalRepo.getPath();
    }

    /**
     * Main arguments method
     *
     * @param args
     */
    public static void main(String args[]) {
        // A fresh map for each run. parseOverrides and the default-filling steps below write into
        // it, and every command handler reads from it.
        optionMap = new HashMap<>();
        IResponse response = null;
        try {
            LogUtils.logTrace(WpmMsgBundle.START_WPM);

            CoreManager coreManager = CoreManager.instance();
            // Resolves the location the class was loaded from. For a jar at /opt/wpm/lib/wpm.jar
            // the next line looks for /opt/wpm/wpm.yml, two folders up. A malformed URI ends up in
            // the Throwable handler and exits with status 1.
            File currFile = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File ymlFile = new File(currFile.getParentFile().getParentFile().getAbsolutePath() + "/wpm.yml");
            // When wpm.yml exists it becomes the config source before getCoreConfig is called, so
            // the returned configuration reflects the file. Otherwise usingYml becomes false.
            if (ymlFile.exists()) {
                coreManager.setConfigSource(new FileInputStream(ymlFile));
            } else {
                usingYml = false;
            }
            // coreConfig is captured once here. parseOverrides reads it, and the handlers later
            // change it through setServerPath.
            coreConfig = coreManager.getCoreConfig();

            // Parse command and arguments
            parseOverrides(args);

            // If no parameter was given, display help (same as -h or --help)
            if (arg == null) {
                arg = "-h";
            }

            // For install and update, a git_repo value that matches no alias in the yml repo
            // configs switches the run to non-yml mode. The same defaulting steps as a missing
            // wpm.yml then apply.
            if (usingYml) {
                String repo = optionMap.get("git_repo");
                if (("install".equals(arg) || "update".equals(arg)) && (repo != null && !findRepo(optionMap.get("git_repo")))) {
                    LogUtils.logInfo(WpmMsgBundle.REPO_NOTFOUND_IN_YML, repo);
                    usingYml = false;
                }
            }

            // If wpm.yml was not found and no local repo was supplied, the repository directory will be
            // <java.io.tmpdir>/defaultLocalRepo
            if (!usingYml) {
                // Only install and update need a local repository folder. Remove also gets a
                // target installation derived from wpm.home when none was given.
                if (INSTALL_COMMAND.equals(arg) || UPDATE_COMMAND.equals(arg)) {
                    checkLocalRepo(optionMap, currFile);
                }
                if (INSTALL_COMMAND.equals(arg) || UPDATE_COMMAND.equals(arg) || REMOVE_COMMAND.equals(arg)) {
                    String targetInstallation = optionMap.get("target_installation");
                    if (targetInstallation == null || targetInstallation.isEmpty()) {
                        setDefaultTargetInstallation();
                    }
                }
            }

            // The checks below apply only to install, update and remove. The second check runs
            // only after the first has ruled out a null or empty value, so contains is never
            // called on null.
            String targetInstallation = optionMap.get("target_installation");
            if ((INSTALL_COMMAND.equals(arg) || UPDATE_COMMAND.equals(arg) || REMOVE_COMMAND.equals(arg)) && (targetInstallation == null || targetInstallation.isEmpty())) {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_EMPTY);
            }
            // This is a case-sensitive substring test. For example,
            // /opt/x/IntegrationServer/instances/default passes and /opt/x/is fails.
            if ((INSTALL_COMMAND.equals(arg) || UPDATE_COMMAND.equals(arg) || REMOVE_COMMAND.equals(arg)) && (!targetInstallation.contains("IntegrationServer"))) {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_INVALID);
            }

            // Only install, update, remove and clean set response. Help, version and config leave
            // it null, which the finally block treats as success.
            switch (arg) {
                case INSTALL_COMMAND:
                    response = install();
                    break;
                case UPDATE_COMMAND:
                    response = update();
                    break;
                case REMOVE_COMMAND:
                    response = remove();
                    break;
                case CLEAN_COMMAND:
                    response = clean();
                    break;
                case "-c":
                case "--config":
                    // The yml path is passed even when the file is absent, so printConfig can
                    // report where it looked.
                    printConfig(ymlFile, optionMap);
                    break;
                case "-h":
                case "--help":
                    printHelp();
                    break;
                case "--version":
                case "-v":
                    getVersion();
                    break;
                default:
                    throw new WpmClientException(String.format("command=%s is not supported!", arg));
            }
        } catch (WpmException e) {
            // System.exit halts the JVM here, so the finally block and its end trace run only when
            // the try block completes without an exception. Any exception exits with status 1.
            LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.CRITICAL, e);
            System.exit(1);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        } finally {
            LogUtils.logTrace(WpmMsgBundle.END_WPM);
            // Exits with status 1 when a command returned a non-success status, and with 0 when it
            // succeeded or produced no response.
            if (response != null && !Status.SUCCESS.equals(response.getStatus())) {
                System.exit(1);
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Reads the bundled help resource line by line into one string and prints it. The assert fires
     * only when assertions are enabled; otherwise a missing resource makes the InputStreamReader
     * constructor throw.
     */
    protected static void printHelp() throws IOException {
        StringBuilder result = new StringBuilder();

        assert helpInputStream != null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(helpInputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
        }
        System.out.println(result);
    }

    /**
     * Prints the wpm.yml path and content, or the path searched when the file is absent, followed
     * by every option-map entry. Entries with a null value print as "null". Returns the same text
     * it prints.
     */
    protected static String printConfig(File ymlFile, Map<String, String> optionMap) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;

        if (ymlFile.exists()) {
            result.append("===== wpm.yml has been found in:" + ymlFile.getAbsolutePath() + "=====\n");
            result.append("START of wpm.yml file content:\n");
            InputStream wpmInputStream = new FileInputStream(ymlFile);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(wpmInputStream))) {
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
            }
            result.append("END of wpm.yml file content\n");
        } else {
            result.append("===== wpm.yml NOT found. Looking in:" + ymlFile.getAbsolutePath() + "=====");
        }
        result.append("\n");

        result.append("OptionMap content:\n");
        if (optionMap != null) {
            for (Map.Entry<String, String> entry : optionMap.entrySet()) {
                result.append("  " + entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
            }
        }

        System.out.println(result);
        return result.toString();
    }

    /**
     * Finds the installation root by going three folders up from the wpm.home system property. For
     * wpm.home /a/b/c/d it checks /a/IntegrationServer. A missing property makes the File
     * constructor throw NullPointerException.
     */
    private static void setDefaultTargetInstallation() throws WpmClientException {

        String wpmHome = System.getProperty("wpm.home");

        // Get InstallDir folder
        File installPath = new File(wpmHome)
                .getParentFile()
                .getParentFile()
                .getParentFile();

        File is = new File(installPath, "IntegrationServer");
        if (is.exists()) {
            checkIsDefaultInstallationExists(is);
        } else {
            throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
        }
    }

    /**
     * Accepts two layouts, and both must contain packages/WmRoot. With an instances folder the
     * target becomes IntegrationServer/instances/default; without one the target is the
     * IntegrationServer folder itself. An instances folder without a valid default instance fails
     * rather than falling back to the flat layout.
     */
    private static void checkIsDefaultInstallationExists(File is) throws WpmClientException {

        File instanceFolder = new File(is, "instances");

        if (instanceFolder.exists()) {

            // Instances layout: check for the default instance
            File defaultInstance = new File(instanceFolder, "default");
            File pkgfolder = new File(defaultInstance, "packages");
            File wmRoot = new File(pkgfolder, "WmRoot");

            if (defaultInstance.exists() && pkgfolder.exists() && wmRoot.exists()) {
                optionMap.put("target_installation", defaultInstance.toString());
                LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_INSTALLPATH_IS);
            } else {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
            }
        } else {

            // No instances folder: check the packages folder directly under IntegrationServer
            File pkgfolder = new File(is, "packages");
            File wmRoot = new File(pkgfolder, "WmRoot");

            if (pkgfolder.exists() && wmRoot.exists()) {
                optionMap.put("target_installation", is.toString());
                LogUtils.logTrace(WpmMsgBundle.USE_DEFAULT_INSTALLPATH_MSR);
            } else {
                throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
            }
        }
    }

    /**
     * Parses the command line options, the command and its arguments.
     *
     * @param args The command line arguments to be parsed.
     */
    private static void parseOverrides(String[] args) throws ParseException {
        LogUtils.logTrace(WpmMsgBundle.OVERRIDES_PROCESSING, Arrays.asList(args));

        OptionsDictionary optionsDictionary = new OptionsDictionary();
        Options options = optionsDictionary.getOptions();
        CommandLineParser parser = new DefaultParser();
        CommandLine commandLine = parser.parse(options, args);

        // Each option first takes the yml switch with the same long name, then the command line
        // replaces it. A flag without an argument becomes "true" and an option with a value takes
        // that value. An option absent from the command line keeps the yml value, which may be
        // null and then reads like a missing key.
        for (Option o : options.getOptions()) {
            String optName = o.getLongOpt();
            if (coreConfig != null) {
                optionMap.put(optName, coreConfig.getSwitchConfigByKey(optName));
            }

            if (commandLine.hasOption(optName) && (!o.hasArg())) {
                optionMap.put(optName, "true");
            } else {
                if (commandLine.getOptionValue(optName) != null) {
                    optionMap.put(optName, commandLine.getOptionValue(optName));
                }
            }
        }

        // A first argument containing any of the listed substrings is taken verbatim as the
        // command, and the parser's leftover arguments are ignored. For example, ["-h"] gives arg
        // "-h" and no package arguments.
        boolean byPassArgs = false;
        if (args.length == 0) {
            // default is help command if no arguments
            byPassArgs = false;
        } else if (args[0].contains("-v") || args[0].contains("--version") || args[0].contains("-h") || args[0].contains("--help") || args[0].contains("-c") || args[0].contains("--config")) {
            byPassArgs = true;
        }

        String[] argArr = commandLine.getArgs();

        // The first remaining argument is the command (install, remove, update...), the rest are packages
        if (argArr.length == 0 && !byPassArgs) {
            LogUtils.logInfo(WpmMsgBundle.ARGUMENTS_REQUIRED);
        } else if (!byPassArgs) {
            arg = argArr[0];
            packagesArgs = new ArrayList<>();
            // subList(1, length) is empty when only the command word was given, so packagesArgs is
            // an empty list, not null.
            packagesArgs.addAll(Arrays.asList(argArr).subList(1, argArr.length));
        }

        // Help, version and config commands are taken from the raw arguments
        if (byPassArgs) {
            // The list is taken from the raw args, so any options after the switch also land in
            // packagesArgs. The help, version and config handlers never read it.
            arg = args[0];
            packagesArgs = new ArrayList<>();
            packagesArgs.addAll(Arrays.asList(args).subList(1, args.length));
        }
    }

    /**
     * Packages install method
     *
     * @throws WpmException
     */
    private static IResponse install() throws WpmException {
        LogUtils.logTrace(WpmMsgBundle.INSTALL_START);

        // Supplying wpr_server forces non-yml mode for the rest of the run. The git_repo alias is
        // resolved through CommandUtils only while still in yml mode.
        String scanBranches = optionMap.get("scan_branches");
        String targetInstallation = optionMap.get("target_installation");
        String keepLocalRepos = optionMap.get("keep_local_repo");
        String repo = optionMap.get("git_repo");
        if (optionMap.get("wpr_server") != null) {
            usingYml = false;
        }
        if (usingYml && optionMap.get("wpr_server") == null) {
            repo = CommandUtils.resolveRepository(coreConfig, repo, INSTALL_COMMAND);
        }

        String autoInstallDep = optionMap.get("auto_install_deps");

        Set<IPackage> packages = readPackages();
        // The target installation is stored on the shared core config before any API call is made.
        coreConfig.setServerPath(targetInstallation);
        LogUtils.logInfo(WpmMsgBundle.INSTALLING_PACKAGES, packages.stream().map(IPackage::getName).collect(Collectors.joining(", ")));
        WprRepoConfig wprRepoConfig = null;
        IResponse iResponse;
        // Because && binds tighter than ||, this reads as (yml mode and the alias maps to a
        // WprRepoConfig) or (non-yml mode with both wpr_server and git_repo). This branch resolves
        // a registry config and a Git repository, installs from Git, and keeps the registry config
        // for dependency installation.
        if (usingYml && coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig || !usingYml && optionMap.get("wpr_server") != null && optionMap.get("git_repo") != null) {

            // use case: both repo and registry are configured
            wprRepoConfig = CommandUtils.getWprRepoConfig(coreConfig, optionMap, usingYml, INSTALL_COMMAND);
            GitRepository gitRepository = CommandUtils.getGitRepoConfig(coreConfig, optionMap, usingYml, INSTALL_COMMAND);
            iResponse = api.install(gitRepository, packages);
        } else if (usingYml && coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig || !usingYml && optionMap.get("wpr_server") != null) {
            // use case: install from the registry only
            wprRepoConfig = CommandUtils.getWprRepoConfig(coreConfig, optionMap, usingYml, INSTALL_COMMAND);
            // Reached in non-yml mode when wpr_server is set without git_repo. Installs from the
            // registry, with authorization done in installFromRegistry.
            iResponse = installFromRegistry(wprRepoConfig, packages);
        } else {
            // In every other case a Git repository is built through CommandUtils and used for the
            // install.
            GitRepository gitRepository = CommandUtils.getGitRepoConfig(coreConfig, optionMap, usingYml, INSTALL_COMMAND);
            iResponse = api.install(gitRepository, packages);
        }
        logResult(iResponse, WpmMsgBundle.INSTALLATION_RESULT);

        // The two maps go to verifyPackageDependencies and then to
        // installMissingPackageDependencies. Dependency checking runs whatever the install status
        // was.
        Map<String, String> missingPkgsInstall = new HashMap<>();
        Map<String, String> missingPkgsUpdate = new HashMap<>();
        WpmUtils.verifyPackageDependencies(packages, new File(targetInstallation), missingPkgsInstall, missingPkgsUpdate);
        // Missing dependencies are installed only when auto_install_deps is exactly "true" and a
        // registry config was resolved, which happens in the first two branches above.
        if ("true".equals(autoInstallDep) && wprRepoConfig != null) {
            String authToken = FileUtils.getWmrAuthToken(wprRepoConfig.getAlias());
            WpmUtils.installMissingPackageDependencies(new File(targetInstallation), missingPkgsInstall, missingPkgsUpdate, null, wprRepoConfig, authToken);
        } else {
            LogUtils.logInfo(WpmMsgBundle.DEP_AUTO_INSTALL_NOT_SET);
        }

        // doCleanUp acts only on a successful response and when keep_local_repo is not "true".
        doCleanUp(iResponse, keepLocalRepos);
        return iResponse;
    }

    /**
     * Packages update method
     *
     * @throws WpmException
     */
    private static IResponse update() throws WpmException {
        LogUtils.logInfo(WpmMsgBundle.UPDATE_START);

        // Chooses between two routes: the registry when the yml alias is a WprRepoConfig or
        // wpr_server is supplied, and Git otherwise.
        String targetInstallation = optionMap.get("target_installation");
        String keepLocalRepos = optionMap.get("keep_local_repo");
        String repo = optionMap.get("git_repo");
        if (optionMap.get("wpr_server") != null) {
            usingYml = false;
        }
        if (usingYml) {
            repo = CommandUtils.resolveRepository(coreConfig, repo, INSTALL_COMMAND);
        }

        // Unlike install, the server path is set before packages are parsed. Dependency
        // verification runs only after a successful update, and no maps are passed to collect
        // missing packages.
        coreConfig.setServerPath(targetInstallation);
        Set<IPackage> packages = readPackages();
        LogUtils.logTrace(WpmMsgBundle.UPDATING_PACKAGES, packages.stream().map(IPackage::getName).collect(Collectors.joining(", ")));
        IResponse iResponse;
        if (usingYml && coreConfig.getRepoConfigByAlias(repo) instanceof WprRepoConfig || !usingYml && optionMap.get("wpr_server") != null) {
            WprRepoConfig wprRepoConfig = CommandUtils.getWprRepoConfig(coreConfig, optionMap, usingYml, UPDATE_COMMAND);
            iResponse = updateFromRegistry(wprRepoConfig, packages);
        } else {
            GitRepository gitRepository = CommandUtils.getGitRepoConfig(coreConfig, optionMap, usingYml, UPDATE_COMMAND);
            iResponse = api.update(gitRepository, packages);
        }

        if (Status.SUCCESS == iResponse.getStatus()) {
            WpmUtils.verifyPackageDependencies(packages, new File(targetInstallation), null, null);
        }
        logResult(iResponse, WpmMsgBundle.UPDATE_RESULT);
        doCleanUp(iResponse, keepLocalRepos);
        return iResponse;
    }

    /**
     * Packages remove method
     *
     * @throws WpmException
     */
    private static IResponse remove() throws WpmException {
        LogUtils.logTrace(WpmMsgBundle.REMOVE_START);

        String targetInstallation = optionMap.get("target_installation");
        // Works on the target installation without looking up any configured repository; the API
        // receives a local repository object named removeRepo. Dependencies are checked again only
        // when the removal succeeded.
        if (targetInstallation != null && !targetInstallation.isEmpty()) {
            coreConfig.setServerPath(targetInstallation);
            GitRepository gitRepository = new GitLocalRepository("removeRepo");

            Set<IPackage> packages = readPackages();
            LogUtils.logInfo(WpmMsgBundle.REMOVING_PACKAGES, packages.stream().map(IPackage::getName).collect(Collectors.joining(", ")));
            IResponse iResponse = api.remove(gitRepository, packages);
            if (Status.SUCCESS == iResponse.getStatus()) {
                WpmUtils.verifyPackageDependencies(packages, new File(targetInstallation), null, null);
            }
            logResult(iResponse, WpmMsgBundle.REMOVAL_RESULT);
            return iResponse;
        } else {
            throw new WpmClientException(WpmMsgBundle.INSTALLPATH_KEY_REQUIRED);
        }
    }

    private static void search() {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");

        List<String> additionalArgs = packagesArgs;
        if (additionalArgs.isEmpty()) {
            throw new IllegalStateException("Search expression must be supplied when using wpm search.");
        }
        if (additionalArgs.size() > 1) {
            throw new IllegalStateException("Only 1 additional argument can be supplied when using wpm search");
        }
        String searchExp = additionalArgs.get(0);

        LogUtils.logInfo(WpmMsgBundle.LIST_START);
        if (repo == null || repo.isEmpty()) {
            throw new IllegalStateException("Repo alias must be supplied when using wpm list");
        }
        GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
        if (gitRepoConfig == null) {
            if (!(username == null || username.isEmpty())) { //Username not empty and not null
                if (!(password == null || password.isEmpty())) { //password not empty and not null
                    throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                } else {
                    throw new IllegalStateException("Username must be supplied when using wpm list with a repository URL.");
                }
            } else {
                throw new IllegalStateException("Username  must be supplied when using wpm listwith a repository URL.");
            }
        } else {
            username = gitRepoConfig.getUser();
            password = gitRepoConfig.getPassword();
        }
        GitRepository gitRepository = new GitRemoteRepository(repo);
        gitRepository.setLocation(gitRepoConfig.getLocation());
        gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));

        IResponse iResponse = api.search(gitRepository, searchExp);
        logResult(iResponse, WpmMsgBundle.SEARCH_RESULT);
    }

    private static void list() {
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");
        LogUtils.logInfo(WpmMsgBundle.LIST_START);
        if (repo == null || repo.isEmpty()) {
            throw new IllegalStateException("Repo alias must be supplied when using wpm list");
        }
        GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
        if (gitRepoConfig == null) {
            if (!(username == null || username.isEmpty())) { //Username not empty and not null
                if (!(password == null || password.isEmpty())) { //password not empty and not null
                    throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                } else {
                    throw new IllegalStateException("Username must be supplied when using wpm list with a repository URL.");
                }
            } else {
                throw new IllegalStateException("Username  must be supplied when using wpm listwith a repository URL.");
            }
        } else {
            username = gitRepoConfig.getUser();
            password = gitRepoConfig.getPassword();
        }
        GitRepository gitRepository = new GitRemoteRepository(repo);
        gitRepository.setLocation(gitRepoConfig.getLocation());
        gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));

        IResponse iResponse = api.list(gitRepository);
        logResult(iResponse, WpmMsgBundle.LIST_RESULT);
    }

    private static void upload() {
        LogUtils.logInfo(WpmMsgBundle.UPLOAD_START);
        String username = optionMap.get("username");
        String password = optionMap.get("password");
        String repo = optionMap.get("git_repo");
        if (repo == null || repo.isEmpty()) {
            throw new IllegalStateException("Repo alias must be supplied when using wpm upload");
        }
        GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
        if (gitRepoConfig == null) {
            if (!(username == null || username.isEmpty())) { //Username not empty and not null
                if (!(password == null || password.isEmpty())) { //password not empty and not null
                    throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
                } else {
                    throw new IllegalStateException("Username must be supplied when using wpm uploadwith a repository URL.");
                }
            } else {
                throw new IllegalStateException("Username must be supplied when using wpm uploadwith a repository URL.");
            }
        }
        GitRepository gitRepository = new GitRemoteRepository(repo);
        gitRepository.setLocation(gitRepoConfig.getLocation());
        gitRepository.setAuthStrategy(new GitAuthStrategyBasic(username, password));
        gitRepository.setWorkingDir(new File(gitRepoConfig.getWorkingDir()));
        Set<IPackage> packages = new HashSet<>();
        for (String packageName : packagesArgs) {
            packages.add(new ISPackage(packageName));
        }
    }

    private static void validate() {
        String repo = optionMap.get("git_repo");
        LogUtils.logInfo(WpmMsgBundle.VALIDATE_START);
        if (repo == null || repo.isEmpty()) {
            throw new IllegalStateException("Repo alias must be supplied when using wpm validate");
        }
        GitRepoConfig gitRepoConfig = (GitRepoConfig) coreConfig.getRepoConfigByAlias(repo);
        if (gitRepoConfig == null) {
            throw new IllegalStateException(String.format("Repo %s was not found in wpm.yml.", repo));
        }
        GitRepository gitRepository = new GitLocalRepository(repo);
        gitRepository.setLocation(gitRepoConfig.getLocation());
        gitRepository.setWorkingDir(new File(gitRepoConfig.getWorkingDir()));
        Set<IPackage> packages = new HashSet<>();
        for (String packageName : packagesArgs) {
            packages.add(new ISPackage(packageName));
        }
        IResponse iResponse = api.validate(gitRepository, packages);
        logResult(iResponse, WpmMsgBundle.VALIDATE_RESULT);
    }

    /**
     * Scans the yml repo configs in order for an exact, case-sensitive alias match. An empty list
     * gives false.
     */
    private static boolean findRepo(String repoAlias) {
        boolean findRepo = false;
        List<BaseRepoConfig> repos = coreConfig.getRepoConfigs();
        for (BaseRepoConfig repo : repos) {
            if (repo.getAlias().equals(repoAlias)) {
                findRepo = true;
                break;
            }
        }
        return findRepo;
    }

    /**
     * Builds a registry client on port 443 from the config's registry name and location. A
     * registry named anything other than "default" (ignoring case) is first authorized with the
     * token stored for the repo alias. A non-null error response from authorize is returned
     * without installing. A null registry name skips authorization.
     */
    private static IResponse installFromRegistry(WprRepoConfig wmrRepoConfig, Set<IPackage> packages) {

        String requestedRegistry = wmrRepoConfig.getRegistry();
        RemoteRegistry registry = new RemoteRegistry(requestedRegistry, wmrRepoConfig.getLocation(), 443);
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "Initiating install from wpr registry " + requestedRegistry);

        // If target registry has been provided (i.e. not default), perform authorization
        // Always communicate using https
        if (requestedRegistry != null && !"default".equalsIgnoreCase(requestedRegistry)) {

            // Retrieve the auth token for the WPR Registry associated with the specific repo alias
            String authToken = FileUtils.getWmrAuthToken(wmrRepoConfig.getAlias());

            // Check WMR Access Permissions & Credentials
            IResponse errorResponse = WpmUtils.authorize(OperationType.INSTALL, authToken, wmrRepoConfig, registry);
            if (errorResponse != null) {
                return errorResponse;
            }
        }

        return api.install(registry, packages);
    }

    /**
     * Follows the same flow as installFromRegistry, but authorizes with OperationType.UPDATE and
     * then calls api.update.
     */
    private static IResponse updateFromRegistry(WprRepoConfig wmrRepoConfig, Set<IPackage> packages) {

        String requestedRegistry = wmrRepoConfig.getRegistry();
        RemoteRegistry registry = new RemoteRegistry(requestedRegistry, wmrRepoConfig.getLocation(), 443);
        LogUtils.logTrace(WpmMsgBundle.DEBUG, "Initiating update from wpr registry " + requestedRegistry);

        // If target registry has been provided (i.e. not default), perform authorization
        // Always communicate using https
        if (requestedRegistry != null && !"default".equalsIgnoreCase(requestedRegistry)) {

            // Retrieve the auth token for the WPR Registry associated with the specific repo alias
            String authToken = FileUtils.getWmrAuthToken(wmrRepoConfig.getAlias());

            // Check WMR Access Permissions & Credentials
            IResponse errorResponse = WpmUtils.authorize(OperationType.UPDATE, authToken, wmrRepoConfig, registry);
            if (errorResponse != null) {
                return errorResponse;
            }
        }

        return api.update(registry, packages);
    }

    /**
     * Convert packageNames given in args into IPackage
     *
     * @return the packages, with an optional version after ':'
     */
    private static Set<IPackage> readPackages() {
        // Splits each argument at its first ':' into a name and a version. "WxA:1.2" gives WxA
        // with version 1.2, "WxA" gives version null, and "a:b:c" gives name a with version "b:c".
        // The third constructor argument is false only when keep_package_state is exactly "true".
        Set<IPackage> packages = new HashSet<>();
        for (String packageName : packagesArgs) {
            if (packageName.indexOf(':') > -1) {
                packages.add(new ISPackage(packageName.substring(0, packageName.indexOf(':')),
                        packageName.substring(packageName.indexOf(':') + 1),
                        !"true".equals(optionMap.get("keep_package_state"))));
            } else {
                packages.add(new ISPackage(packageName, null, !"true".equals(optionMap.get("keep_package_state"))));
            }
        }
        return packages;
    }

    private static IResponse clean() throws WpmException {
        LogUtils.logInfo(WpmMsgBundle.CLEAN_START);
        // git_repo may hold a comma-separated list: "r1,r2" cleans r1 and r2. Spaces are not
        // trimmed, so "r1, r2" yields " r2".
        String repos = optionMap.get("git_repo");
        String localRepo = optionMap.get("local_repo");
        IResponse iResponse = null;
        if (repos != null && !repos.isEmpty()) {
            String[] repoList = repos.split(",");
            LogUtils.logInfo(WpmMsgBundle.CLEAN_DELETING_REPOS, Arrays.asList(repoList));
            // In yml mode the aliases are cleaned by name. Otherwise the local_repo folder is
            // used, defaulting to the temp-folder repo when that folder exists and failing when it
            // does not.
            if (usingYml) {
                iResponse = api.clean(new HashSet<>(Arrays.asList(repoList)));
            } else {
                if (localRepo == null) {
                    if (!new File(getDefaultLocalRepoPath()).exists()) {
                        throw new WpmClientException(WpmMsgBundle.REPO_NOT_FOUND_IN_DEFAULT);
                    }
                    optionMap.put("local_repo", getDefaultLocalRepoPath());
                    localRepo = optionMap.get("local_repo");
                }
                iResponse = api.clean(new HashSet<>(Arrays.asList(repoList)), localRepo);
            }
        } else {
            LogUtils.logInfo(WpmMsgBundle.CLEAN_DELETING_ALL);
            // With no git_repo, everything is cleaned. The temp-folder default repo is put into
            // the map returned by getRepoConfigsMap before cleanAll is called.
            Map<String, BaseRepoConfig> repoConfigs = CoreManager.instance().getCoreConfig().getRepoConfigsMap();
            // Add the default local repo to the configs if its directory exists, so it is cleaned too
            checkDefaultRepo(repoConfigs);
            iResponse = api.cleanAll();
        }

        // A failed clean logs each message text at ERROR level but still returns the response, so
        // main exits with status 1.
        if (iResponse != null) {
            if (Status.FAILURE == iResponse.getStatus()) {
                for (IMessage imsg : iResponse.getMessages()) {
                    for (String msg : imsg.getText()) {
                        LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.ERROR, msg);
                    }
                }
            } else {
                logResultAtInfo(iResponse, WpmMsgBundle.CLEAN_RESULT);
            }
        }
        return iResponse;
    }

    /**
     * Registers the temp-folder default repo under DEFAULT_REPO_NAME only when its folder exists,
     * replacing any entry that already has that key.
     */
    private static void checkDefaultRepo(Map<String, BaseRepoConfig> repoConfigs) {
        Path path = Paths.get(getDefaultLocalRepoPath());
        File workingDir = path.toFile();
        if (workingDir.exists()) {
            repoConfigs.put(DEFAULT_REPO_NAME, new LocalRepoConfig(DEFAULT_REPO_NAME, "localRepo", getDefaultLocalRepoPath()));
        }
    }

    /**
     * Passes a successful response to api.clean unless keep_local_repo is "true" in any letter
     * case; for example, "TRUE" keeps the repos. The clean result replaces iResponse only inside
     * this method, so callers still return the original response.
     */
    private static void doCleanUp(IResponse iResponse, String keepLocalRepos) throws WpmException {
        if (Status.SUCCESS == iResponse.getStatus() && !"true".equalsIgnoreCase(keepLocalRepos)) {
            // If operation was successful and keepLocalRepos not set then clean local repositories
            iResponse = api.clean(iResponse);
            logResultAtInfo(iResponse, WpmMsgBundle.CLEAN_RESULT);
        }
    }

    /**
     * Logs every text of every message under the given code, skipping a null response, a null
     * message list or a null text list. logResultAtInfo below does the same without those inner
     * null checks.
     */
    private static void logResult(IResponse response, int messageCode) {
        if (response != null && response.getMessages() != null) {
            response.getMessages().forEach(msg -> {
                if (msg.getText() != null) {
                    msg.getText().stream().forEach(text -> LogUtils.logInfo(messageCode, text));
                }
            });
        }
    }

    private static void logResultAtInfo(IResponse response, int messageCode) {
        if (response != null) {
            for (IMessage message : response.getMessages()) {
                for (String text : message.getText()) {
                    LogUtils.logInfo(messageCode, text);
                }
            }
        }
    }

    private static void getVersion() {
        System.out.println(getWPMVersionWithISBuildNum());
    }

    /**
     * Finds the manifest of the jar that holds this class and builds a two-line version string
     * from its attributes. A missing class resource, an unreadable manifest or a missing
     * Implementation-Version ends in an empty string.
     */
    private static String getWPMVersionWithISBuildNum() {
        Class cls = Main.class;
        String clsName = cls.getSimpleName() + ".class";
        URL clsRes = cls.getResource(clsName);
        String clsPath = (clsRes == null ? null : clsRes.toString());
        // cls.getName() is used as a regex, so each dot matches any character, including '/'. For
        // a resource like jar:file:/x/wpm.jar!/com/zallador/is/wpm/cli/Main.class the match
        // replaces the class path with META-INF/MANIFEST.MF, giving the manifest of the jar this
        // class was loaded from.
        String manifestPath = (clsPath == null ? clsPath : clsPath.replaceFirst(cls.getName() + ".class$", "META-INF/MANIFEST.MF"));
        if (manifestPath == null) {
            return "";
        }
        try {
            Manifest mani = new Manifest(new URL(manifestPath).openStream());
            Attributes attrs = mani.getMainAttributes();
            String implementationVersion = attrs.getValue("Implementation-Version");
            // Splits on a dash followed by any leading zeros. "1.2-0007" gives build number "7",
            // and a value without a dash gives one part and so an empty build number.
            String[] verBld = implementationVersion.split("\\-0*");
            String buildNumber = verBld.length == 2 ? verBld[1] : "";
            return "WPM version: " + attrs.getValue("WPM-Implementation-Version") + "." + buildNumber + "\nIntegration Server build: " + attrs.getValue("Implementation-Version");
        } catch (Exception e) {
            return "";
        }
    }
}
