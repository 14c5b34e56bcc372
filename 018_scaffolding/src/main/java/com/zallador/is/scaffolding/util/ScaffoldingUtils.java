/*
 * Turns YAML scaffolding and manifest files into model objects, and builds scaffolding models from
 * flow services. For the latter, calculateScaffoldingForServices walks each flow's invoke graph
 * through the paired collectServiceNames overloads, which share one visited set that stops cycles.
 * It then hands the names to calculateServiceDependencies, which records each service's package
 * and nested required packages plus its components that carry properties. Component names also go
 * into a caller-owned configSet, which transformDynamicVariablesToIData uses to drop variables
 * whose names contain them. The remaining helpers resolve scaffolding and manifest file locations
 * under the server's config directories and map services to packages.
 */
package com.zallador.is.scaffolding.util;

import com.zallador.is.scaffolding.config.ConfigDependency;
import com.zallador.is.scaffolding.config.InfoConfig;
import com.zallador.is.scaffolding.config.PackageDependency;
import com.zallador.is.scaffolding.config.RepositoryConfig;
import com.zallador.is.scaffolding.config.ServiceConfig;
import com.zallador.is.scaffolding.model.ManifestModel;
import com.zallador.is.scaffolding.model.ScaffoldingConstants;
import com.zallador.is.scaffolding.model.ScaffoldingModel;
import com.zallador.is.wpm.utils.VersionUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Manifest;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.deployer.DeployerDataGenerator;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.ns.NSName;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class ScaffoldingUtils {
	private ScaffoldingUtils() {
	}

	/**
	 * Never throws for an unreadable file: the IOException is logged and the empty model created
	 * above is returned with nothing set. On success the services are read first, then the
	 * configuration variables.
	 */
	public static ScaffoldingModel readScaffolding(File scaffoldingFile) {
		ScaffoldingModel scaffoldingModel = new ScaffoldingModel();

		try (FileInputStream scaffoldingStream = new FileInputStream(scaffoldingFile)) {
			// SafeConstructor makes SnakeYAML build only plain maps, lists and scalars, which is
			// what the unchecked casts below rely on.
			Yaml yaml = new Yaml(new SafeConstructor());
			JournalLogger.logDebug(0, 178, new Object[] {
					String.format("Ready to read scaffold from %s", scaffoldingFile) });

			Map<String, Object> yamlMap = (Map<String, Object>) yaml.load(scaffoldingStream);
			JournalLogger.logDebug(0, 178, new Object[] {
					String.format("Scaffolding read from %s", scaffoldingFile) });

			readServiceConfigs(yamlMap, scaffoldingModel);
			readConfigurationVariables(yamlMap, scaffoldingModel);
		} catch (IOException e) {
			JournalLogger.logError(44, 178,
					new Object[] { scaffoldingFile.getAbsolutePath(), e });
		}

		JournalLogger.logDebug(0, 178, new Object[] {
				String.format("Agent manifest generation - model generation done. Model: %s.",
						new Object[] { scaffoldingModel })});

		return scaffoldingModel;
	}

	/**
	 * Expects "services" to be a list of maps, each with "serviceName", a "packages" list and an
	 * optional "configurations" list. When "services" is absent, an empty list is still set on the
	 * model.
	 */
	private static void readServiceConfigs(Map<String, Object> yamlMap, ScaffoldingModel scaffoldingModel) {
		Object servicesData = yamlMap.get("services");
		List<ServiceConfig> serviceConfigList = new ArrayList<>();

		JournalLogger.logDebug(0, 178, new Object[] { String.format("Processing services data %s", servicesData) });

		if (servicesData != null) {
			List<Map<String, Object>> services = (List<Map<String, Object>>) servicesData;

			services.forEach(serviceInfo -> {
				List<PackageDependency> servicePackages = new ArrayList<>();

				// Each service entry is expected to carry a "packages" list, because forEach is
				// called on it directly; "configurations" below may be absent.
				List<Map<String, Object>> packages = (List<Map<String, Object>>) serviceInfo.get("packages");

				packages.forEach(packageInfo -> {
					servicePackages.add(new PackageDependency((String) packageInfo.get("name"), (String) packageInfo.get("version"),
							(String) packageInfo.get("repo")));
				});

				List<ConfigDependency> configDependencies = new ArrayList<>();

				List<Map<String, Object>> configurations = (List<Map<String, Object>>) serviceInfo
						.get("configurations");

				if (configurations != null) {
					configurations.forEach(config -> {
						Properties properties = new Properties();

						List<Map<String, Object>> configPropertiesList = (List<Map<String, Object>>) config
								.get("properties");
						// Each configuration must have a "properties" list of name/value maps; a
						// later entry with the same name overwrites an earlier one in the
						// Properties.
						configPropertiesList.forEach(entry -> {
							properties.put(entry.get("name"), entry.get("value"));
						});

						configDependencies.add(new ConfigDependency((String) config.get("name"), properties));
					});
				}

				serviceConfigList.add(
						new ServiceConfig((String) serviceInfo.get("serviceName"), servicePackages, configDependencies));
			});
		}

		JournalLogger.logDebug(0, 178, new Object[] { "Finished processing services data." });

		scaffoldingModel.setServiceConfigs(serviceConfigList);
	}

	/**
	 * Copies the "configurationVariables" map as-is into Properties, so values keep the type YAML
	 * gave them (numbers stay numbers). An absent section yields empty Properties.
	 */
	private static void readConfigurationVariables(Map<String, Object> yamlMap, ScaffoldingModel scaffoldingModel) {
		Map<String, Object> configVarData = (Map<String, Object>) yamlMap.get("configurationVariables");
		Properties dynamicVariables = new Properties();

		JournalLogger.logDebug(0, 178, new Object[] { String.format("Read configuration variables: %s", configVarData) });

		if (configVarData != null) {
			dynamicVariables.putAll(configVarData);
		}

		scaffoldingModel.setDynamicVariables(dynamicVariables);

		JournalLogger.logDebug(0, 178, new Object[] { "Configuration variables data successfully processed." });
	}

	/**
	 * Same error handling as readScaffolding: an IOException is logged and an empty ManifestModel
	 * is returned.
	 */
	public static ManifestModel readManifest(File manifestFile) {
		ManifestModel manifestModel = new ManifestModel();

		try (FileInputStream manifestStream = new FileInputStream(manifestFile)) {
			Yaml yaml = new Yaml(new SafeConstructor());

			Map<String, Object> yamlMap = (Map<String, Object>) yaml.load(manifestStream);

			readPackageDependencies(yamlMap, manifestModel);
			readConfigurations(yamlMap, manifestModel);
		} catch (IOException e) {
			JournalLogger.logError(37, 178, new Object[] { manifestFile.getAbsolutePath(), e });
		}

		return manifestModel;
	}

	/**
	 * Reads the optional top-level "packages" list of name/version/repo maps; a missing section
	 * gives an empty list.
	 */
	private static void readPackageDependencies(Map<String, Object> yamlMap, ManifestModel manifestModel) {
		Object packagesData = yamlMap.get("packages");

		List<PackageDependency> packageDependencies = new ArrayList<>();

		if (packagesData != null) {
			List<Map<String, Object>> packages = (List<Map<String, Object>>) packagesData;

			packages.forEach((packageInfo) -> {
				packageDependencies.add(new PackageDependency((String) packageInfo.get("name"), (String) packageInfo.get("version"),
						(String) packageInfo.get("repo")));
			});
		}

		manifestModel.setPackageDependencies(packageDependencies);
	}

	/**
	 * Top-level "configurations" is optional, but each entry inside it must have a "properties"
	 * list, since forEach is called on it without a null check.
	 */
	private static void readConfigurations(Map<String, Object> yamlMap, ManifestModel manifestModel) {
		Object configurationData = yamlMap.get("configurations");

		List<ConfigDependency> configDependencies = new ArrayList<>();

		if (configurationData != null) {
			List<Map<String, Object>> configurations = (List<Map<String, Object>>) configurationData;

			configurations.forEach((configInfo) -> {
				Properties configProperties = new Properties();

				List<Map<String, Object>> configValues = (List<Map<String, Object>>) configInfo.get("properties");

				configValues.forEach((config) -> {
					configProperties.put(config.get("name"), config.get("value"));
				});

				configDependencies.add(new ConfigDependency((String) configInfo.get("name"), configProperties));
			});
		}

		manifestModel.setConfigDependencies(configDependencies);
	}

	/**
	 * Merges one dependency into the list in place. Names are matched ignoring case and only the
	 * first match is considered. If no entry matches, the new one is appended. If one does, its
	 * version is replaced only when VersionUtils.isVersionHigher(found, new) returns 1; otherwise
	 * the list is left as it was.
	 */
	public static void addPackageDependencyToList(List<PackageDependency> dependencies,
			PackageDependency newDependency) {
		PackageDependency foundDependency = dependencies.stream()
				.filter(dependency -> dependency.getName().equalsIgnoreCase(newDependency.getName())).findFirst()
				.orElse(null);

		if (foundDependency == null) {
			dependencies.add(newDependency);
		} else if (VersionUtils.isVersionHigher(foundDependency.getVersion(), newDependency.getVersion()) == 1) {
			foundDependency.setVersion(newDependency.getVersion());
		}
	}

	/**
	 * Keeps only variables whose names contain none of the configSet entries as a substring. For
	 * example, with configSet {"jdbc"}, "jdbc.pool.url" is dropped and "timeout" kept. An empty
	 * configSet keeps every variable.
	 */
	public static IDataMap transformDynamicVariablesToIData(Set<String> configSet, Properties configurationVariables) {
		IDataMap dvMap = new IDataMap();
		// stringPropertyNames only returns entries whose key and value are both Strings, so
		// non-string values, such as numbers read from YAML, are skipped here.
		for (String dvName : configurationVariables.stringPropertyNames()) {
			if (!configSet.isEmpty()) {
				boolean matched = false;
				for (String configName: configSet) {
					// The loop keeps scanning after a match; matched only needs to turn true once.
					if (dvName.contains(configName)) {
						matched = true;
					}
				}
				if (!matched) {
					dvMap.put(dvName, configurationVariables.get(dvName));
				}
			}
			else {
				dvMap.put(dvName, configurationVariables.get(dvName));
			}
		}
		return dvMap;
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. Null elements are skipped. A
	 * missing name or url, or a repository equal to one already added, aborts with a
	 * ServiceException. Duplicate detection relies on RepositoryConfig.equals through contains.
	 */
	public static List<RepositoryConfig> getRepoInfo(IData[] repositories) throws ServiceException {
		List<RepositoryConfig> repositoryConfigs = null;
		if ((repositories != null) && (repositories.length != 0)) {
			repositoryConfigs = new ArrayList<>();
			for (IData repo : repositories) {
				if (repo != null) {
					IDataMap repoMap = new IDataMap(repo);
					String name = repoMap.getAsNonEmptyString("name");
					String url = repoMap.getAsNonEmptyString("url");
					if ((name == null) || (url == null)) {
						throw new ServiceException("name and url cannot be null for repositories.");
					}
					RepositoryConfig repoConfig = new RepositoryConfig(name, url);
					if (repositoryConfigs.contains(repoConfig)) {
						String msg = String.format(
								"Repositories with the same name %s are detected. Rename the repository and retry.",
								new Object[] { name });
						throw new ServiceException(msg);
					}
					repositoryConfigs.add(repoConfig);
				}
			}
		}
		return repositoryConfigs;
	}

	/**
	 * Convenience overload that converts the list to an array and delegates.
	 */
	public static ScaffoldingModel calculateScaffoldingForServices(String scaffoldingName, List<String> flowServices, Set<String> tagsSet, Properties extraConfiguration) throws ServiceException {
		String[] serviceArray = flowServices.toArray(new String[0]);
		return calculateScaffoldingForServices(scaffoldingName, serviceArray, tagsSet, extraConfiguration);
	}
	public static ScaffoldingModel calculateScaffoldingForServices(String scaffoldingName, String[] flowServices, Set<String> tagsSet, Properties extraConfigurations) throws ServiceException {
		Set<String> configSet = new HashSet<>();

		List<ServiceConfig> serviceConfigList = new ArrayList<>();

		JournalLogger.logDebug(0, 178, new Object[]{"Transforming configuration variables"});

		// configSet is still empty at this point, so every string-valued extra configuration is
		// copied into dvMap.
		IDataMap dvMap = transformDynamicVariablesToIData(configSet, extraConfigurations);		
		for(String flowService : flowServices) {			
			JournalLogger.logDebug(0, 178, new Object[]{"Calculating service dependencies for service " + flowService});
			// configSet is shared across all services and collects the name of every component
			// with properties that calculateServiceDependencies finds.
			calculateServiceDependencies(ScaffoldingUtils.collectServiceNames(flowService), configSet, serviceConfigList);
		}
		JournalLogger.logDebug(0, 178, new Object[]{"Finished calculating service dependencies"});

		InfoConfig infoConfig = new InfoConfig(scaffoldingName, "int-scaffold", tagsSet, true);

		IData[] repositories = new IData[0];
		// An empty array makes getRepoInfo return null, so the model is built with a null
		// repository list.
		List<RepositoryConfig> repositoryConfigs = getRepoInfo(repositories);
		JournalLogger.logDebug(0, 178, new Object[]{"Transforming config variables back"});
		// The round trip through IDataMap drops entries whose key or value is null or empty before
		// they are stored in the model.
		extraConfigurations = transformDynamicVariablesToProperties(new IDataMap(dvMap));
		return new ScaffoldingModel(ScaffoldingConstants.getCurrentVersion(), infoConfig, repositoryConfigs,
				serviceConfigList, extraConfigurations);
	}

	/**
	 * Merges the properties of every component in the package that has any into one Properties. A
	 * key seen again in a later component overwrites the earlier value. Any failure is wrapped in
	 * a ServiceException.
	 */
	public static Properties getExtraPropertiesForPackages(String packageName) throws ServiceException {
		Properties assetProps = new Properties();
		try {
			CompositeConfig pkgCompositeConfig = DeployerDataGenerator.createPackageCompositeConfig(packageName);

			List<ComponentConfig> components = pkgCompositeConfig.getComponents();
			for (ComponentConfig component : components) {
				if ((component.getProperties() != null) && (!component.getProperties().isEmpty())) {
					ConfigDependency configDependency = new ConfigDependency(component);
					assetProps.putAll(configDependency.getPropertiesAsMap());
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return assetProps;
	}

	/**
	 * The path is <package config dir>/scaffolding/<projectPackageName>.yml.
	 */
	public static File getProjectScaffoldingFile(String projectPackageName) {
		String scaffoldingFileName = projectPackageName + ".yml";
		File scaffoldingLocation = new File(Server.getResources().getPackageConfigDir(projectPackageName), "scaffolding");

		return new File(scaffoldingLocation, scaffoldingFileName);
	}

	public static File getScaffoldingFile(String serviceName) {
		String packageName = getServicePackageName(serviceName);

		if (packageName != null) {
			String scaffoldingFileName = FileUtils.serviceNameToFileName(serviceName) + ".yml";
			File scaffoldingLocation = new File(Server.getResources().getPackageConfigDir(getServicePackageName(serviceName)), "scaffolding");

			return new File(scaffoldingLocation, scaffoldingFileName);
		} else {
			throw new IllegalArgumentException("Service with name " + serviceName + " is not part of any package.");
		}
	}

	public static File getManifestFile(String agentId) {
		String manifestFileName = FileUtils.serviceNameToFileName(agentId) + ".yml";
		File manifestLocation = new File(
				Paths.get(Server.getResources().getConfigDir().getPath(), new String[] { "integrationlive" }).toFile(),
				"scaffolding");

		return new File(manifestLocation, manifestFileName);
	}

	/**
	 * Returns null when no service is registered under the name.
	 */
	public static String getServicePackageName(String serviceName) {
		String packageName = null;

		NSName nsName = null;
		if (NSName.validateName(serviceName) == null) {
			nsName = NSName.create(serviceName);
		}
		BaseService bs = Namespace.getService(nsName);
		if (bs != null) {
			packageName = bs.getPackageName();
		}

		return packageName;
	}

	/**
	 * A null or empty map gives empty Properties. Null or empty keys, and values that
	 * getAsNonEmptyString returns as null or empty, are skipped.
	 */
	public static Properties transformDynamicVariablesToProperties(IDataMap dynamicVars) {
		Properties configurationVariables = new Properties();

		if ((dynamicVars != null) && (!dynamicVars.isEmpty())) {
			for (String key : dynamicVars.keySet()) {
				if ((key != null) && (!key.isEmpty())) {
					String value = dynamicVars.getAsNonEmptyString(key);
					if ((value != null) && (!value.isEmpty())) {
						configurationVariables.put(key, value);
					}
				}
			}
		}
		return configurationVariables;
	}

	/**
	 * Public entry point that starts a fresh visited set, so each top-level call walks the graph
	 * independently.
	 */
	public static Set<String> collectServiceNames(String serviceName) throws ServiceException {
		return collectServiceNames(serviceName, new HashSet<>());
	}

	/**
	 * Always includes serviceName itself, even when it resolves to no service or to a non-flow
	 * service. Only a flow service not yet in visited has its steps walked. For example, if A
	 * invokes B and C and B invokes A, the result is {A, B, C}, and the second visit to A stops
	 * because visited.add returns false. An invalid name throws instead.
	 */
	private static Set<String> collectServiceNames(String serviceName, Set<String> visited) throws ServiceException {
		Set<String> result = new HashSet<>();
		NSName nsName = null;
		if (NSName.validateName(serviceName) == null) {
			nsName = NSName.create(serviceName);
		} else {
			throw new ServiceException(serviceName + " is not a valid service name.");
		}
		BaseService bs = Namespace.getService(nsName);
		result.add(serviceName);

		if ((bs instanceof FlowSvcImpl) && visited.add(serviceName)) {
			FlowSvcImpl flowSvc = (FlowSvcImpl)bs;
			for (int flowNodeIndex = 0; flowNodeIndex < flowSvc.getFlowRoot().getNodeCount(); flowNodeIndex++) {
				FlowElement element = flowSvc.getFlowRoot().getNodeAt(flowNodeIndex);
				result.addAll(collectServiceNames(element, visited));
			}
		}

		return result;
	}

	/**
	 * Public entry point for one flow step, with its own fresh visited set.
	 */
	public static Set<String> collectServiceNames(FlowElement flowElement) throws ServiceException {
		return collectServiceNames(flowElement, new HashSet<>());
	}

	/**
	 * An INVOKE step contributes its target service and everything reachable from it. Any other
	 * step with child nodes is searched recursively, and a step without children contributes
	 * nothing.
	 */
	private static Set<String> collectServiceNames(FlowElement flowElement, Set<String> visited) throws ServiceException {
		Set<String> result = new HashSet<>();
		if ("INVOKE".equals(flowElement.getFlowType())) {
			FlowInvoke invokeElement = (FlowInvoke)flowElement;
			result.addAll(collectServiceNames(invokeElement.getService().getFullName(), visited));
		} else if ((flowElement.getNodes() != null) && (flowElement.getNodes().length > 0)) {
			for (int childIndex = 0; childIndex < flowElement.getNodes().length; childIndex++) {
				result.addAll(collectServiceNames(flowElement.getNodeAt(childIndex), visited));
			}
		}
		return result;
	}

	/**
	 * Builds one ServiceConfig per service that belongs to a package; services with no package are
	 * skipped silently. pkgSet is new for each service, so a package shared by two services
	 * appears in both package lists. Every component with non-empty properties becomes a
	 * ConfigDependency, and its name is added to the caller's configSet. Any failure while reading
	 * the package's components is wrapped in a ServiceException.
	 */
	public static void calculateServiceDependencies(Set<String> serviceNames, Set<String> configSet, List<ServiceConfig> serviceConfigList) throws ServiceException {
		for (String svcName : serviceNames) {
			List<PackageDependency> pkgList = new ArrayList<>();
			List<ConfigDependency> configList = new ArrayList<>();
			Set<String> pkgSet = new HashSet<>();

			if (NSName.validateName(svcName) != null) {
				throw new ServiceException(svcName + " is not a valid service name.");
			}
			NSName nsName = NSName.create(svcName);
			String pkgName = getPackageName(nsName);
			if (pkgName == null) {
				continue;
			}
			getPackageAndNestedPackages(pkgName, pkgList, pkgSet);

			try {
				CompositeConfig pkgCompositeConfig = DeployerDataGenerator
						.createPackageCompositeConfig(pkgName);
				List<ComponentConfig> components = pkgCompositeConfig.getComponents();
				for (ComponentConfig component : components) {
					if ((component.getProperties() == null)
							|| (component.getProperties().isEmpty())) {
						continue;
					}
					String componentName = component.getName();
					configList.add(new ConfigDependency(component));
					configSet.add(componentName);
				}
			} catch (Exception e) {
				throw new ServiceException(e);
			}

			ServiceConfig serviceConfig = new ServiceConfig(svcName, pkgList, configList);
			serviceConfigList.add(serviceConfig);
		}
	}

	/**
	 * Returns null for a null name or an unregistered service.
	 */
	public static String getPackageName(NSName nsName) {
		String pkg = null;
		if (nsName != null) {
			BaseService bs = Namespace.getService(nsName);
			if (bs != null) {
				pkg = bs.getPackageName();
			}
		}
		return pkg;
	}

	/**
	 * Appends the package first, then its nested required non-Wm packages, skipping names already
	 * in packageSet. Repository is left null. An unknown pkgName adds nothing, including no nested
	 * packages.
	 */
	private static void getPackageAndNestedPackages(String pkgName, List<PackageDependency> pkgList,
			Set<String> packageSet) {
		com.wm.app.b2b.server.Package p = PackageManager.getPackage(pkgName);
		if (p != null) {
			Manifest m = p.getManifest();
			String pkgVer = m.getVersion();
			if (!packageSet.contains(pkgName)) {
				PackageDependency pd = new PackageDependency(pkgName, pkgVer, null);
				pkgList.add(pd);
				packageSet.add(pkgName);
			}

			String[] dependsPackages = p.getNestedRequiredNonWmPackageNames();
			for (String pkg : dependsPackages) {
				if (packageSet.contains(pkg)) {
					continue;
				}
				m = PackageManager.getManifest(pkg);
				PackageDependency pd = new PackageDependency(pkg, m.getVersion(), null);
				pkgList.add(pd);
				packageSet.add(pkg);
			}
		}
	}

	/**
	 * Example: ("a.b.c", ".", "/") finds index 3 and gives "a.b/c". charToReplace must occur in
	 * input; otherwise lastIndexOf returns -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String replaceLastOccurrence(String input, String charToReplace, String replaceWith) {
		int lastOccurrence = input.lastIndexOf(charToReplace);
		return input.substring(0, lastOccurrence) + replaceWith
				+ input.substring(lastOccurrence + charToReplace.length());
	}
}
