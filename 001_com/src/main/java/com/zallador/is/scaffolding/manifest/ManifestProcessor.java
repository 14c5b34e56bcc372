package com.zallador.is.scaffolding.manifest;

import com.zallador.is.scaffolding.cloud.RequestHandler;
import com.zallador.is.scaffolding.util.FileUtils;
import com.zallador.is.wpm.utils.VersionUtils;
import com.zallador.is.scaffolding.wmpm.WmpmHandler;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The main processor for project manifests.
 *
 */
public final class ManifestProcessor {

    private static final String PROPERTIES_FILE_NAME = "application.properties";
    private static final String TEMPLATE_ENV_VARIABLE = "SAG_IS_CONFIG_PROPERTIES";
    private static final String VERSION_KEY = "version";
    private static final String REPO_KEY = "repo";
    private static final String SOURCE_KEY = "source";
    private static final String TARGET_KEY = "target";


	private ManifestProcessor() {
	} // default constructor

    /**
     * Sends a request to cloud to get the manifest, if it was provided. It returns a map of a regular information of
     * the manifest: the manifest as string, its name and its contents as a map.
     *
     * @param url url the request will be sent to
     * @param token token given by the user
     * @return a ManifestData object with all the collected information
     * @throws IOException if there's an error reading the response
     */
    private static ManifestData registerInCloud(String url, String token) throws IOException {
        IData cloudData = RequestHandler.registerAgent(url, token);
        IDataMap dm = new IDataMap(cloudData);
        String manifestString = dm.getAsString("manifest", "");
        String manifestName = dm.getAsString("manifestName", "");
        // SafeConstructor limits the loaded YAML to standard maps, lists and scalars, so no
        // arbitrary classes are built from the cloud response.
        Yaml yaml = new Yaml(new SafeConstructor());
        Map<String, Object> manifestMap = yaml.load(manifestString);
        return new ManifestData(manifestName, manifestString, manifestMap);
    }

    /**
     * Retrieves the cloud url parameter from the start arguments
     *
     * @param args arguments provided to runtime in order to start it
     * @return the string representing the url
     */
    private static String getCloudParam(String[] args) {
        // The value is the argument after -cloudurl. A flag in last position has no value and is
        // skipped, and the first flag followed by a value wins.
        int max = args.length;
        for (int i = 0; i < max; i++) {
            if ("-cloudurl".equals(args[i])) {
                int j = i + 1;
                if (j < max) {
                    return args[j];
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the cloud token parameter from the start arguments
     *
     * @param args arguments provided to runtime in order to start it
     * @return the string representing the token
     */
    private static String getTokenParam(String[] args) {
        // Same rule as getCloudParam: the first -cloudtoken followed by a value wins.
        int max = args.length;
        for (int i = 0; i < max; i++) {
            if ("-cloudtoken".equals(args[i])) {
                int j = i + 1;
                if (j < max) {
                    return args[j];
                }
            }
        }
        return null;
    }

    /**
     * If a cloud url and token were provided, retrieves the manifest from the cloud, processes the new resources and
     * configuration, updates the application.properties file and stores the manifest.
     *
     * @param isDir the Integration Server base folder.
     * @param args arguments provided to runtime in order to start it
     * @throws IOException if there's an error retrieving or processing the manifest
     */
    public static void refreshManifests(String isDir, String[] args) throws IOException {
        String cloudUrlParam = getCloudParam(args);
        String cloudTokenParam = getTokenParam(args);
        // Environment variables take precedence over the start arguments. An empty environment
        // value is not null, so it still wins and makes the check below return.
        String cloudUrl = System.getenv("SAG_IS_CLOUD_REGISTER_URL");
        if (cloudUrl == null) {
            cloudUrl = cloudUrlParam;
        }
        String token = System.getenv("SAG_IS_CLOUD_REGISTER_TOKEN");
        if (token == null) {
            token = cloudTokenParam;
        }
        // Without both a URL and a token nothing happens: no log file, no request and no file
        // changes.
        if (cloudUrl == null || "".equals(cloudUrl) || token == null || "".equals(token)) {
            return;
        }
        // The logger is initialised before the cloud request so RequestHandler messages reach
        // scaffolding.log, because log() drops messages before init. An IOException from init ends
        // the whole refresh.
        ManifestProcessorLogger.init(new File(FileUtils.buildPath(isDir, "logs")));
        ManifestData manifestData = registerInCloud(cloudUrl, token);
        Map<String, Object> storedManifestContent = null;
        Properties configurationVariables = new Properties();
        String configDir = FileUtils.buildPath(isDir, "config");
        try {
            // The stored manifest is looked up under the name the cloud returned, so a manifest
            // with a new name is processed as if nothing was stored.
            storedManifestContent = getStoredManifest(configDir, manifestData.getManifestName());
        } catch (IOException e) { // NOSONAR
            // the manifest is then processed as if no stored manifest existed
            ManifestProcessorLogger.logError(9, new Object[] {manifestData.getManifestName(), e});
        }
        // Processing runs first, then properties are saved, and the manifest is saved last. A
        // runtime exception during processing therefore leaves the previous stored manifest as the
        // baseline for the next comparison.
        processManifestData(manifestData, storedManifestContent, configurationVariables);
        saveProperties(configurationVariables);
        saveManifest(manifestData.getManifestName(), manifestData.getManifestString(), configDir);
        ManifestProcessorLogger.logInfo(8);
    }

    /**
     * Installs new packages and retrieve new libraries given by the incoming manifest data.
     *
     * @param manifestData the data representing the manifest
     * @param storedManifestContent the manifest that was stored in a previous execution (may be null)
     * @param configurationVariables the variable found while processing the manifest to be added to application.properties
     */
    private static void processManifestData(ManifestData manifestData, Map<String, Object> storedManifestContent,
			Properties configurationVariables) {
        WmpmHandler wmpmHandler = new WmpmHandler();
        // The incoming manifest must hold packages, configurations and libraries lists. A missing
        // list is null and its forEach throws NullPointerException.
        List<Map<String, Object>> packages = (List<Map<String, Object>>) manifestData.getManifestContent().get("packages");
        List<Map<String, Object>> configurations = (List<Map<String, Object>>) manifestData.getManifestContent().get("configurations");
        List<Map<String, Object>> libraries = (List<Map<String, Object>>) manifestData.getManifestContent().get("libraries");
        // With a stored manifest only new packages, higher versions and new libraries are applied.
        // Without one, every package is installed and every library fetched.
        if (storedManifestContent != null) {
            // The stored manifest must also hold packages and libraries lists whenever the
            // incoming lists have entries, since they are streamed for each entry.
            List<Map<String, Object>> existingPackages = (List<Map<String, Object>>) storedManifestContent.get("packages");
            packages.forEach(pkg -> compareAndProcessPackage(existingPackages, pkg, wmpmHandler));
            List<Map<String, Object>> existingLibraries = (List<Map<String, Object>>) storedManifestContent.get("libraries");
            libraries.forEach(library -> compareAndProcessLibrary(existingLibraries, library, wmpmHandler));
        } else {
            packages.forEach(pkg -> {
                String pkgName = (String) pkg.get("name");
                String pkgVersion = (String) pkg.get(VERSION_KEY);
                String repo = (String) pkg.get(REPO_KEY);
                wmpmHandler.installPackage(repo, pkgName, pkgVersion);
            });
            libraries.forEach(library -> {
                String repo = (String) library.get(REPO_KEY);
                String libraryJar = (String) library.get(SOURCE_KEY);
                String libraryLocation = (String) library.getOrDefault(TARGET_KEY, library.get("location"));
                wmpmHandler.getLibrary(repo, libraryJar, libraryLocation);
            });
        }
        // Configurations are collected on every run, whatever the stored manifest contains.
        configurations.forEach(configuration -> {
            List<Map<String, Object>> properties = (List<Map<String, Object>>) configuration.get("properties");
            // Properties is a Hashtable: a property without a name or value throws
            // NullPointerException, and a repeated name keeps the last value.
            properties.forEach(property -> configurationVariables.put(property.get("name"), property.get("value")));
        });
    }

    /**
     * Adds the configuration variables to the application.properties file, creating the file if none is found.
     *
     * @param configurationVariables the variable found while processing the manifest to be added to application.properties
     */
    private static void saveProperties(Properties configurationVariables) {
        // Falls back to the working directory when watt.server.homeDir is not set.
        String rootDirName = System.getProperty("watt.server.homeDir",".");
        File appPropsFile = findApplicationPropsFile(rootDirName);
        Properties appProps = new Properties();
        if (appPropsFile != null) {
            try (FileInputStream fs = new FileInputStream(appPropsFile)) {
                appProps.load(fs);
            } catch (IOException e) {
                ManifestProcessorLogger.logCritical(13, e);
                // An unreadable existing file is left untouched rather than overwritten with only
                // the manifest variables.
                return;
            }
        } else {
            try {
                // If creation fails, appPropsFile stays null and the variables are not written;
                // that case is logged below.
                Files.createFile(Paths.get(rootDirName, PROPERTIES_FILE_NAME));
                appPropsFile = Paths.get(rootDirName, PROPERTIES_FILE_NAME).toFile();
                appProps = new Properties();
            } catch (IOException e) {
                ManifestProcessorLogger.logCritical(12, e);
            }
        }
        // Manifest values overwrite existing keys of the same name, and all other keys are kept.
        appProps.putAll(configurationVariables);
        if (appPropsFile == null) {
            ManifestProcessorLogger.logCritical(11);
        } else {
            try (FileOutputStream fos = new FileOutputStream(appPropsFile)) {
                // store rewrites the whole file, so existing comments and key order are lost and a
                // date comment line is written at the top.
                appProps.store(fos, null);
            } catch (IOException e) {
                ManifestProcessorLogger.logCritical(10, e);
            }
        }
    }

    /**
     * With instances, the installation dir is three levels above the home dir, e.g.
     * /sw/IntegrationServer/instances/default gives /sw. Otherwise it is the parent of the nearest
     * ancestor named IntegrationServer, or null if there is none.
     */
    private static File getInstallationDir(File rootDir, boolean hasInstances) {
        if (hasInstances) {
            return rootDir.getParentFile().getParentFile().getParentFile().getAbsoluteFile();
        }
        else {
            File f = rootDir;
            while (f != null) {
                if ("IntegrationServer".equals(f.getName())) {
                    return f.getParentFile();
                }
                f = f.getParentFile();
            }
            return null;
        }
    }
    
    /**
     * Lookup order is the file named by SAG_IS_CONFIG_PROPERTIES, then application.properties in
     * the home dir, then in the installation dir. Returns null when none exists.
     */
    private static File findApplicationPropsFile(String rootDirName) {
        // This is a substring test on the whole path, so "instances" anywhere in it selects the
        // three-levels-up rule.
        boolean hasInstances = rootDirName.contains("instances");
        File rootDir = new File(rootDirName);
        File baseDir = getInstallationDir(rootDir, hasInstances);
        File templatePrimary = new File(rootDir, PROPERTIES_FILE_NAME);
        // When baseDir is null, File(null, name) resolves the name against the working directory.
        File templateSecondary = new File(baseDir, PROPERTIES_FILE_NAME);
        String envFileLocation = System.getenv(TEMPLATE_ENV_VARIABLE);
        File fileToRead = null;
        if (envFileLocation != null && envFileLocation.trim().length() > 0 && new File(envFileLocation).exists()) {
            fileToRead = new File(envFileLocation);
        } else if (envFileLocation != null) {
            ManifestProcessorLogger.logError(14, envFileLocation);
        }
        if (fileToRead == null) {
            if (templatePrimary.exists()) {
                fileToRead = templatePrimary;
            } else if (templateSecondary.exists()) {
                fileToRead = templateSecondary;
            }
        }
        return fileToRead;
    }

    /**
     * Stores the manifest in the scaffolding folder of the config directory.
     *
     * @param manifestName the manifest name
     * @param manifest the contents of the manifest
     * @param configDir WmIS config directory
     */
    private static void saveManifest(String manifestName, String manifest, String configDir) {
    	// createDirectory creates only the scaffolding folder, so configDir must already exist.
    	// Files.write replaces any previous content, and all failures are only logged.
    	String manifestFileName = FileUtils.getManifestFileName(manifestName);
        File config = new File(configDir);
        File scaffoldingDir = Paths.get(config.getAbsolutePath(), "scaffolding").toFile();
        try {
			if (!scaffoldingDir.exists()) {
				Files.createDirectory(scaffoldingDir.toPath());
			}
			File manifestFile = Paths.get(scaffoldingDir.getAbsolutePath(), manifestFileName).toFile();
			if (!manifestFile.exists()) {
				Files.createFile(manifestFile.toPath());
			}
			Files.write(manifestFile.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ManifestProcessorLogger.logError(15, e);
		}
    }

    /**
     * If the library was not present in a previous execution's manifest, it will be retrieved by a Wm task
     *
     * @param existingLibraries the list containing all the libraries found in a previous manifest
     * @param incomingLibrary a library entry found in the current incoming manifest
     * @param wmpmHandler handler for package management tasks
     */
    private static void compareAndProcessLibrary(List<Map<String, Object>> existingLibraries,
                                                 Map<String, Object> incomingLibrary, WmpmHandler wmpmHandler) {
        String repo = (String) incomingLibrary.get(REPO_KEY);
        String librarySource = (String) incomingLibrary.get(SOURCE_KEY);
        String libraryTarget = (String) incomingLibrary.getOrDefault(TARGET_KEY, incomingLibrary.get("location"));
        String jarName = FileUtils.getJarName(librarySource);
        // Libraries are matched by the jar name derived from source, so the same jar from another
        // repo or path counts as present and is not fetched. Existing libraries are never updated
        // or removed here.
        Map<String, Object> existingLibrary = existingLibraries.stream()
                .filter(lib -> {
                    String libName = (String) lib.get(SOURCE_KEY);
                    return jarName.equals(FileUtils.getJarName(libName));
                })
                .findFirst()
                .orElse(null);
        if (existingLibrary == null) {
            wmpmHandler.getLibrary(repo, librarySource, libraryTarget);
        }
    }

    /**
     * If the package was already present in the server and has a lower version, it will be updated.
     * Otherwise, if it is a new package, it will be installed.
     *
     * @param existingPackages the list containing all the packages found in a previous manifest
     * @param incomingPackage a package entry found in the current incoming manifest
     * @param wmpmHandler handler for package management tasks
     */
    private static void compareAndProcessPackage(List<Map<String, Object>> existingPackages,
                                                 Map<String, Object> incomingPackage, WmpmHandler wmpmHandler) {
        String pkgName = (String) incomingPackage.get("name");
        String pkgVersion = (String) incomingPackage.get(VERSION_KEY);
        String repo = (String) incomingPackage.get(REPO_KEY);
        // Matching is by exact name and the first entry wins. Packages dropped from the manifest
        // are not uninstalled.
        Map<String, Object> existingPackage = existingPackages.stream()
                .filter(pkg -> pkgName.equals(pkg.get("name")))
                .findFirst()
                .orElse(null);
        if (existingPackage == null) {
            wmpmHandler.installPackage(repo, pkgName, pkgVersion);
        } else {
            String existingVersion = (String) existingPackage.get(VERSION_KEY);
            // The package is updated only when isVersionHigher(existing, incoming) returns 1;
            // otherwise the installed package is left as is.
            if (VersionUtils.isVersionHigher(existingVersion, pkgVersion) == 1) {
                wmpmHandler.updatePackage(repo, pkgName, pkgVersion);
            }
        }
    }

    /**
     * Loads the manifest stored in the scaffolding folder of the config directory as a map.
     *
     * @param configDir WmIS config directory
     * @param manifestName the manifest name
     * @throws IOException if there's an error reading the file.
     */
    private static Map<String, Object> getStoredManifest(String configDir, String manifestName) throws IOException {
        String manifestFileName = FileUtils.getManifestFileName(manifestName);
        File config = new File(configDir);
        File scaffoldingDir = Paths.get(config.getAbsolutePath(), "scaffolding").toFile();
        // Returns null when the folder or file is missing. An empty file also loads as null.
        if (scaffoldingDir.exists()) {
            File manifestFile = Paths.get(scaffoldingDir.getAbsolutePath(), manifestFileName).toFile();
            if (manifestFile.exists()) {
                Yaml yaml = new Yaml(new SafeConstructor());
                try (FileInputStream manifestStream = new FileInputStream(manifestFile)) {
                    return yaml.load(manifestStream);
                }
            }
        }
        return null;
    }

}
