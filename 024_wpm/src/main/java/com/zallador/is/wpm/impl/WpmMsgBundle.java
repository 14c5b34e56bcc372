/*
 * Supplies the English text for wpm's log and console messages through the standard
 * ListResourceBundle lookup. Each int constant is a message number, and the contents table pairs
 * the decimal string of that number with a pattern, so a caller turns a constant into a key with
 * Integer.toString and looks it up with getString or getObject. Patterns carry positional slots
 * {0} to {3} that the caller fills in; the bundle itself only returns the raw pattern. Message
 * numbers run from 1 to 79 with 34 skipped, plus 9998 and 9999 for generic exception and debug
 * text.
 */
package com.zallador.is.wpm.impl;

import java.util.ListResourceBundle;

/**
 * List resource bundle for the Messages displayed from wPM.
 */
public class WpmMsgBundle extends ListResourceBundle {

    // Identifiers for the components / prefixes
    public static final int FACILITY_ID  =  178;

    /**
     * Example lookup: START_WPM is 1, Integer.toString turns it into "1", and getString("1")
     * returns "Starting wpm"; keys are strings, so a number has to be converted the same way the
     * table converts it.
     */
    public static final int START_WPM    =   1;
    /**
     * One slot, {0}, for the argument text; formatted with java.text.MessageFormat and no
     * argument, the literal "{0}" stays in the output.
     */
    public static final int OVERRIDES_PROCESSING = 2;
    /**
     * A fixed sentence with no slots, so any arguments passed with it do not appear in the text.
     */
    public static final int ARGUMENTS_REQUIRED = 3;
    /**
     * Install (4 to 6), update (7 to 9) and remove (10 to 12) each form a group of a start line, a
     * package list in {0} and a result in {0}.
     */
    public static final int INSTALL_START = 4;
    public static final int INSTALLING_PACKAGES = 5;


    public static final int INSTALLATION_RESULT = 6;
    public static final int UPDATE_START = 7;
    public static final int UPDATING_PACKAGES = 8;
    public static final int UPDATE_RESULT = 9;
    public static final int REMOVE_START = 10;
    public static final int REMOVING_PACKAGES = 11;
    public static final int REMOVAL_RESULT = 12;
    /**
     * END_WPM closes the run that START_WPM opens; neither pattern has slots.
     */
    public static final int END_WPM = 13;
    /**
     * Search, list, validate and upload (14 to 21) come in pairs of a fixed start line and a
     * result line with the result in {0}.
     */
    public static final int SEARCH_START = 14;
    public static final int SEARCH_RESULT = 15;
    public static final int LIST_START = 16;
    public static final int LIST_RESULT = 17;
    public static final int VALIDATE_START= 18;
    public static final int VALIDATE_RESULT= 19;
    public static final int UPLOAD_START= 20;
    public static final int UPLOAD_RESULT= 21;
    /**
     * Two arguments in order: {0} is the package and {1} the source it is cloned from; swapping
     * them swaps their places in the sentence.
     */
    public static final int CLONING_PACKAGE = 22;
    /**
     * TASK_STARTED takes the task in {0} and the total work in {1}; TASK_ENDED and TOTAL_TASKS
     * each take one value in {0}.
     */
    public static final int TASK_STARTED = 23;
    public static final int TASK_ENDED = 24;
    public static final int TOTAL_TASKS = 25;
    /**
     * {0} is the property name and {1} the value that replaces the earlier one.
     */
    public static final int PROPERTY_ALREADY_SET = 26;
    /**
     * CREDENTIALS_REQUIRED and PASSWORD_REQUIRED both put the command name in {0}.
     */
    public static final int CREDENTIALS_REQUIRED = 27;
    public static final int PASSWORD_REQUIRED = 28;
    /**
     * Clean messages use 29 to 32; CLEAN_RESULT's row sits after WORKINGDIR_NO_GITREPO_MSG in the
     * table, which has no effect because lookup goes by key, not by position.
     */
    public static final int CLEAN_START = 29;
    public static final int CLEAN_DELETING_REPOS = 30;
    public static final int CLEAN_DELETING_ALL = 31;
    public static final int CLEAN_RESULT = 32;
    public static final int WORKINGDIR_NO_GITREPO_MSG = 33;
    /**
     * Number 34 is not assigned, so the table has no key "34" and getString("34") throws
     * MissingResourceException unless a parent bundle supplies it. Numbers 35 to 42 cover running
     * without wpm.yml and resolving target_installation and working_dir; only REPO_NOTFOUND_IN_YML
     * and USE_DEFAULT_LOCAL_REPO take an argument, in {0}.
     */
    public static final int NO_YML_PROVIDED = 35;
    public static final int INSTALLPATH_KEY_REQUIRED = 36;
    public static final int REPO_NOTFOUND_IN_YML = 37;
    public static final int USE_DEFAULT_LOCAL_REPO = 38;
    public static final int REPO_NOT_FOUND_IN_DEFAULT = 39;
    public static final int USE_DEFAULT_INSTALLPATH_IS = 40;
    public static final int USE_DEFAULT_INSTALLPATH_MSR = 41;
    public static final int INSTALLPATH_KEY_INVALID = 42;

    //manifest messages
    public static final int MISSING_PACKAGE_DEPENDENCY = 43;
    /**
     * In the manifest group 43 to 49, MISSING_PACKAGE_DEPENDENCY takes the missing dependency in
     * {0} and the parent package in {1}; every other member takes a single name or detail in {0}.
     */
    public static final int MISSING_PACKAGE_MANIFEST = 44;
    public static final int CANNOT_ADD_DEPENDENCY_TO_MANIFEST = 45;
    public static final int PACKAGE_REMOVED_NOT_UNINSTALLED = 46;
    public static final int PACKAGE_UNINSTALLED_SUCCESSFULLY = 47;
    public static final int ERRORS_WHILE_REMOVING_PACKAGE = 48;
    public static final int CANNOT_REMOVE_DEPENDENCY_FROM_MANIFEST = 49;

    /**
     * Numbers 50 to 53 are fixed sentences with no slots.
     */
    public static final int GIT_URL_REQUIRED = 50;
    public static final int CANNOT_SAVE_DEPLOY_TOKEN = 51;
    public static final int GIT_AUTH_MISSING = 52;
    public static final int WPM_SERVER_REQUIRED = 53;

    /**
     * Numbers 54 and 55 also take no arguments.
     */
    public static final int CTP_PARAMETERS_REQUIRED = 54;
    public static final int NO_TOKEN_FROM_CLOUD = 55;

    //ISPackage provisioning
    public static final int MANIFEST_FILE_DOES_NOT_EXIST = 56;
    /**
     * In the provisioning group 56 to 72, CANNOT_READ_MANIFEST_FILE and CANNOT_SAVE_MANIFEST (73)
     * put the file in {0} and the reason in {1}, while MANIFEST_FILE_DOES_NOT_EXIST takes only the
     * file.
     */
    public static final int CANNOT_READ_MANIFEST_FILE = 57;
    public static final int NO_TARGET_RUNTIME_IN_PACKAGE = 58;
    /**
     * LOWER_DESTINATION_RUNTIME_VERSION and DESTINATION_RUNTIME_VERSION_OK both take the required
     * version in {0} and the actual target version in {1}, in that order.
     */
    public static final int LOWER_DESTINATION_RUNTIME_VERSION = 59;
    public static final int DESTINATION_RUNTIME_VERSION_OK = 60;
    public static final int PACKAGE_NOT_DETECTED_IN_REPO = 61;
    /**
     * Three arguments: the package in {0}, the destination in {1} and the error details in {2}.
     */
    public static final int PACKAGE_COPY_ERROR_MSG = 62;
    public static final int CANNOT_GET_WORKING_DIR = 63;
    /**
     * Install and update messages come in parallel pairs that differ only in the closing sentence:
     * 64 and 67 take version, package and repository in {0} to {2}; 65 and 68 take package and
     * repository; 66 and 69 take package and version; 70 and 71 take the version only.
     */
    public static final int PACKAGE_INSTALL_NOT_IN_REPO_MSG = 64;
    public static final int NO_VERSIONS_IN_REPO_INSTALL = 65;
    public static final int INSTALL_SUCCESS_MSG = 66;
    public static final int PACKAGE_UPDATE_NOT_IN_REPO_MSG = 67;
    public static final int NO_VERSIONS_IN_REPO_UPDATE = 68;
    public static final int UPDATE_SUCCESS_MSG = 69;
    public static final int NO_VERSION_REFERENCE_INSTALL = 70;
    public static final int NO_VERSION_REFERENCE_UPDATE = 71;
    /**
     * Has no slots; the next number, 73 (CANNOT_SAVE_MANIFEST), is declared apart from this group
     * but continues the sequence without a gap.
     */
    public static final int INSTALLPATH_KEY_EMPTY = 72;

    //manifest messages added
    public static final int CANNOT_SAVE_MANIFEST = 73;

    // logs
    public static final int PACKAGE_FOUND_IN_REGISTRY = 74;
    /**
     * Registry messages 74 and 75 take the package names in {0} and the registry in {1}.
     */
    public static final int PACKAGE_NOT_FOUND_IN_REGISTRY = 75;
    /**
     * {0} is the dependency package and {1} the package that depends on it.
     */
    public static final int PACKAGE_ALREADY_INSTALLED_BUT_DISABLED = 76;
    /**
     * Four arguments: {0} the dependency, {1} the requiring package, {2} the required version, {3}
     * the current version; {0} occurs twice and MessageFormat fills both places with the same
     * argument.
     */
    public static final int PACKAGE_REQ_VER_INSTALL_VER_MISMATCH = 77;

    // upgrade
    public static final int DEP_AUTO_INSTALL_NOT_SET = 78;

    // WPR
    public static final int WPR_TOKEN_NULL = 79;


    /**
     * Set far above the sequential range, so numbers continuing from 79 stay clear of them up to
     * 9997. EXCEPTION prefixes its single argument with "Exception --> ", while DEBUG's pattern is
     * just "{0}", so the argument becomes the whole message; 78 and 79 above take no arguments.
     */
    public static final int EXCEPTION    = 9998;
    public static final int DEBUG        = 9999;

    /**
     * Each row is a key and a pattern; ListResourceBundle rejects a null key or value when it
     * loads the rows, and row order has no effect on lookup. A new message needs both a constant
     * and a row keyed by Integer.toString of it, and each number must be unique, since two
     * constants with one value share one key and only one of their texts can be returned.
     */
    protected static final Object[][] contents = {
            { Integer.toString( START_WPM ), "Starting wpm" },

            { Integer.toString( OVERRIDES_PROCESSING ), "Processing command line arguments. {0}" },

            { Integer.toString( ARGUMENTS_REQUIRED ), "wpm requires at least 1 argument." },

            { Integer.toString( INSTALL_START ), "wpm install starting" },
            { Integer.toString( INSTALLING_PACKAGES ), "Installing packages: {0}." },
            { Integer.toString( INSTALLATION_RESULT ), "Installation result: {0}" },

            { Integer.toString( UPDATE_START ), "wpm update starting" },
            { Integer.toString( UPDATING_PACKAGES ), "Updating packages: {0}." },
            { Integer.toString( UPDATE_RESULT ), "Update result: {0}" },

            { Integer.toString( REMOVE_START ), "wpm remove starting" },
            { Integer.toString( REMOVING_PACKAGES ), "Removing packages: {0}." },
            { Integer.toString( REMOVAL_RESULT ), "Removal result: {0}" },

            { Integer.toString( END_WPM ), "Stopping wpm" },

            { Integer.toString( SEARCH_START ), "wpm search starting" },
            { Integer.toString( SEARCH_RESULT ), "Search result: {0}" },

            { Integer.toString( LIST_START ), "wpm list starting" },
            { Integer.toString( LIST_RESULT ), "List result: {0}" },

            { Integer.toString( VALIDATE_START ), "wpm validate starting" },
            { Integer.toString( VALIDATE_RESULT ), "Validate result: {0}" },

            { Integer.toString( UPLOAD_START ), "wpm upload starting" },
            { Integer.toString( UPLOAD_RESULT ), "Upload result: {0}" },

            { Integer.toString( CLONING_PACKAGE ), "Cloning package {0} from: {1}" },

            { Integer.toString( TASK_STARTED ), "Task started: {0} with total work: {1}." },

            { Integer.toString( TASK_ENDED ), "Task ended: {0}." },

            { Integer.toString( TOTAL_TASKS ), "Total tasks: {0}." },

            { Integer.toString( PROPERTY_ALREADY_SET ), "Property {0} already set. Replacing with {1}." },

            { Integer.toString( CREDENTIALS_REQUIRED ), "Username, private key, or a token must be supplied when using wpm {0} with a repository URL." },

            { Integer.toString( PASSWORD_REQUIRED ), "Password or passphrase must be supplied when using wpm {0} with a repository URL." },

            {Integer.toString(CLEAN_START), "wpm clean starting"},
            {Integer.toString(CLEAN_DELETING_REPOS), "Deleting working dir of repositories: {0}."},
            {Integer.toString(CLEAN_DELETING_ALL), "Deleting all the working dirs."},

            { Integer.toString( WORKINGDIR_NO_GITREPO_MSG ), "No valid Git Repo in working dir {0}."},
            {Integer.toString(CLEAN_RESULT), "cleaning result: {0}"},
            {Integer.toString(NO_YML_PROVIDED), "wpm.yml is not provided, loading the parameters from commandLine."},
            {Integer.toString(INSTALLPATH_KEY_REQUIRED), "target_installation must be supplied when using wpm without providing wpm.yml."},
            {Integer.toString(REPO_NOT_FOUND_IN_DEFAULT), "repo is not found in default working_dir. working_dir must be supplied for wpm clean if wpm.yml is not provided."},
            {Integer.toString(REPO_NOTFOUND_IN_YML), "repo {0} is not found in the wpm.yml, getting repo configuration from command line."},
            {Integer.toString(USE_DEFAULT_LOCAL_REPO), "working_dir is not provided, use the default working dir {0} for the repo."},
            {Integer.toString(USE_DEFAULT_INSTALLPATH_IS), "target_installation is not provided, installed packages for the default instance of IS under the same installation path of wpm."},
            {Integer.toString(USE_DEFAULT_INSTALLPATH_MSR), "target_installation is not provided, installed packages for MSR under the same installation path of wpm."},
            {Integer.toString(INSTALLPATH_KEY_INVALID), "target_installation is not a valid IntegrationServer or MSR path."},

            // manifest
            { Integer.toString(MISSING_PACKAGE_DEPENDENCY), "Dependent package {0} missing for parent package {1}."},
            { Integer.toString(MISSING_PACKAGE_MANIFEST), "Manifest for {0} does not exist. Cannot add dependency." },
            { Integer.toString(CANNOT_ADD_DEPENDENCY_TO_MANIFEST), "Unable to add dependency to the manifest: {0}."},

            {Integer.toString(PACKAGE_REMOVED_NOT_UNINSTALLED), "The package was removed from scaffolding but not uninstalled because it is referenced in {0}." },
            {Integer.toString(PACKAGE_UNINSTALLED_SUCCESSFULLY), "The package {0} was successfully uninstalled."},
            {Integer.toString(ERRORS_WHILE_REMOVING_PACKAGE), "There were errors when removing the package: {0}."},
            { Integer.toString(CANNOT_REMOVE_DEPENDENCY_FROM_MANIFEST), "Unable to delete dependency from the manifest: {0}."},

            { Integer.toString(GIT_URL_REQUIRED), "Git URL cannot be empty. Fix the input and retry." },
            { Integer.toString(CANNOT_SAVE_DEPLOY_TOKEN), "There were errors when saving deploy token to file. Cannot provision" },
            { Integer.toString(GIT_AUTH_MISSING), "Missing authentication/authorization - either git username with developer token or deploy token must be provided."},
            { Integer.toString(WPM_SERVER_REQUIRED), "Wpr server cannot be empty. Fix the input and retry." },

            { Integer.toString(CTP_PARAMETERS_REQUIRED), "One of the three parameters set for Cloud IS is missing. Provisioning from CTP is only available for Cloud IS. Please add git details for the package or reissue this call to a Cloud IS."},
            { Integer.toString(NO_TOKEN_FROM_CLOUD), "Authorization token was not received from the cloud. Cannot provision package."},

            { Integer.toString(MANIFEST_FILE_DOES_NOT_EXIST), "Package manifest file {0} does not exist."},
            { Integer.toString(CANNOT_READ_MANIFEST_FILE), "Unable to read manifest file {0}. Reason: {1}."},
            { Integer.toString(CANNOT_SAVE_MANIFEST), "Unable to save manifest file {0}. Reason: {1}."},
            { Integer.toString(NO_TARGET_RUNTIME_IN_PACKAGE), "Package does not indicate a minimum required runtime version. Proceeding with the operation."},
            { Integer.toString(LOWER_DESTINATION_RUNTIME_VERSION), "Required runtime version {0}  is higher than the actual target runtime version {1}. Canceling the operation."},
            { Integer.toString(DESTINATION_RUNTIME_VERSION_OK), "Required runtime version {0}  is lower or equal than the actual target runtime version {1}. Proceeding with the operation."},
            { Integer.toString(PACKAGE_NOT_DETECTED_IN_REPO), "Could not detect package {0} in the cloned repository. Manifest.v3 does not exist. Package not installed."},
            { Integer.toString(PACKAGE_COPY_ERROR_MSG), "Could not copy the contents of the package {0} to {1}. Details: {2}."},
            { Integer.toString(CANNOT_GET_WORKING_DIR), "Unable to get working directory for the repository. Details: {0}."},
            { Integer.toString(PACKAGE_INSTALL_NOT_IN_REPO_MSG), "Could not find version {0} of package {1} in repository {2}. Package not installed."},
            { Integer.toString(NO_VERSIONS_IN_REPO_INSTALL ), "The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to install. Package not installed."},
            { Integer.toString(INSTALL_SUCCESS_MSG), "Package {0} successfully installed (version {1})."},
            { Integer.toString(PACKAGE_UPDATE_NOT_IN_REPO_MSG), "Could not find version {0} of package {1} in repository {2}. Package not updated."},
            { Integer.toString(NO_VERSIONS_IN_REPO_UPDATE), "The repository for package {0} ({1}) does not contain any branches or tags, cannot resolve the version to update. Package not updated."},
            { Integer.toString(UPDATE_SUCCESS_MSG), "Package {0} successfully updated (version {1})."},
            { Integer.toString(NO_VERSION_REFERENCE_INSTALL), "Unable to read the reference for version {0} in the repository. Package not installed."},
            { Integer.toString(NO_VERSION_REFERENCE_UPDATE), "Unable to read the reference for version {0} in the repository. Package not updated."},
            {Integer.toString(INSTALLPATH_KEY_EMPTY), "target_installation is empty both in command line (-d) and in configuration file." },

            // logs
            { Integer.toString( PACKAGE_FOUND_IN_REGISTRY ), "package(s) \"{0}\" found in {1} registry."},
            { Integer.toString( PACKAGE_NOT_FOUND_IN_REGISTRY ), "package(s) \"{0}\" not found in {1} registry."},

            { Integer.toString( PACKAGE_ALREADY_INSTALLED_BUT_DISABLED ), "Dependency package \"{0}\" for package \"{1}\" is already installed but disabled."},

            {
                    Integer.toString( PACKAGE_REQ_VER_INSTALL_VER_MISMATCH ),
                    "Version of package \"{0}\" required by package \"{1}\" is \"{2}\". Current version is \"{3}\". Package \"{0}\" will be upgraded to a compatible version if available."
            },

            // upgrade
            { Integer.toString( DEP_AUTO_INSTALL_NOT_SET ), "Skipping the automatic installation of dependency package(s) since parameter is not set."},

            {Integer.toString(WPR_TOKEN_NULL), "Pairing token for the package registry is missing. Provide empower credentials in Settings to pair with the package registry and retry."},

            {Integer.toString(DEBUG), "{0}"},
            {Integer.toString(EXCEPTION), "Exception --> {0}"}
    };

    /**
     * ListResourceBundle calls this when its entries are first needed and copies the rows into its
     * own lookup map, so changes made to the array after that load are not seen by lookups.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static array itself, not a copy.
        return contents;
    }

}
