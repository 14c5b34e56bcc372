package wm.client.scaffolding;

import com.google.gson.Gson;
import com.zallador.is.scaffolding.ScaffoldingConstants;
import com.zallador.is.scaffolding.config.ConfigDependency;
import com.zallador.is.scaffolding.config.InfoConfig;
import com.zallador.is.scaffolding.config.PackageDependency;
import com.zallador.is.scaffolding.config.RepositoryConfig;
import com.zallador.is.scaffolding.config.ServiceConfig;
import com.zallador.is.scaffolding.model.ManifestModel;
import com.zallador.is.scaffolding.model.Model;
import com.zallador.is.scaffolding.model.ScaffoldingModel;
import com.zallador.is.scaffolding.util.ScaffoldingUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The server's built-in services of the folder wm.client.scaffolding.scaffolding: the scaffolding
 * of a package (its services with the packages and configurations they depend on), written as
 * YAML to the package's config/scaffolding/PACKAGE.yml; and the agent manifest of an agent (the
 * packages, repositories and configurations it is provisioned with), written as YAML to
 * config/integrationlive/scaffolding/AGENT.yml.
 */
public final class scaffolding {

	private scaffolding() {
	}

	/**
	 * The scaffolding of projectPackageName as written: its YAML text under scaffolding and its
	 * services, packages and info.
	 */
	public static void getScaffolding(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("projectPackageName");
		if (PackageManager.getPackage(pkgName) == null)
			throw new ServiceException("Package " + pkgName + " does not exist.");
		File file = ScaffoldingUtils.getProjectScaffoldingFile(pkgName);
		if (!file.isFile())
			throw new ServiceException("No scaffolding for package " + pkgName + " exists.");
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Map<String, Object> yaml = new Yaml(new SafeConstructor()).load(text);
		ScaffoldingModel model = ScaffoldingUtils.readScaffolding(file);
		List<IData> services = new ArrayList<>();
		Map<String, IData> packages = new LinkedHashMap<>();
		model.getServiceConfigs().forEach(s -> {
			services.add(s.getConfigAsIData());
			s.getPkgDependencies().forEach(p -> packages.putIfAbsent(p.getName(), p.getConfigAsIData()));
		});
		map.put("scaffolding", text);
		map.put("services", services.toArray(new IData[0]));
		map.put("packages", packages.values().toArray(new IData[0]));
		Object info = yaml.get("info");
		if (info instanceof Map)
			map.put("info", new IData[] { IDataMap.of("scaffold", ((Map<?, ?>) info).get("scaffold"), "model", ((Map<?, ?>) info).get("model")).getIData() });
	}

	/** Writes the scaffolding of all services of projectPackageName. */
	public static void generateProjectScaffolding(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("projectPackageName");
		write(map, pkgName, servicesOf(pkgName), null);
	}

	/**
	 * Writes the scaffolding of packageName for the services named in services (all services of
	 * the package when none are), with tags.
	 */
	public static void generateWorkflowScaffolding(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("packageName");
		List<String> names = new ArrayList<>();
		IData[] services = map.getAsIDataArray("services");
		if (services != null) {
			for (IData s : services)
				names.add(new IDataMap(s).getAsNonEmptyString("name"));
		}
		String[] tags = map.getAsStringArray("tags");
		write(map, pkgName, names.isEmpty() ? servicesOf(pkgName) : names,
			tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags)));
	}

	/**
	 * Writes the agent manifest of agentId (config/integrationlive/scaffolding/AGENT.yml): the
	 * packages and configurations that the services named in services depend on, with tags.
	 */
	public static void generateAgentManifest(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		List<String> names = new ArrayList<>();
		for (IData s : map.getAsIDataArray("services", new IData[0]))
			names.add(new IDataMap(s).getAsNonEmptyString("serviceName"));
		String agentId = map.getAsNonEmptyString("agentId");
		Set<String> tags = tags(map);
		writeManifest(map, agentId, tags, ScaffoldingUtils.calculateScaffoldingForServices(agentId, names, tags, new Properties()).getServiceConfigs(),
			new ArrayList<>(), new ArrayList<>());
	}

	/**
	 * Writes the agent manifest of agentId for the project packages named in projects: each
	 * package with the packages and configurations of its scaffolding (of all its services when
	 * it has none written), and the repositories its scaffolding names.
	 */
	public static void generateAgentManifestForProjects(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		List<ServiceConfig> services = new ArrayList<>();
		List<PackageDependency> packages = new ArrayList<>();
		List<RepositoryConfig> repos = new ArrayList<>();
		for (IData p : map.getAsIDataArray("projects", new IData[0])) {
			String pkgName = new IDataMap(p).getAsNonEmptyString("packageName");
			com.wm.app.b2b.server.Package pkg = pkgName == null ? null : PackageManager.getPackage(pkgName);
			if (pkg == null)
				throw new ServiceException("Package " + pkgName + " does not exist.");
			ScaffoldingUtils.addPackageDependencyToList(packages, new PackageDependency(pkgName, pkg.getManifest().getVersion(), null));
			File file = ScaffoldingUtils.getProjectScaffoldingFile(pkgName);
			if (file.isFile()) {
				services.addAll(ScaffoldingUtils.readScaffolding(file).getServiceConfigs());
				for (Map<String, Object> r : list(load(file), Model.REPOSITORIES)) {
					RepositoryConfig rc = new RepositoryConfig((String) r.get(Model.NAME), (String) r.get(Model.URL));
					if (!repos.contains(rc))
						repos.add(rc);
				}
			} else {
				services.addAll(ScaffoldingUtils.calculateScaffoldingForServices(pkgName, servicesOf(pkgName), null, new Properties()).getServiceConfigs());
			}
		}
		writeManifest(map, map.getAsNonEmptyString("agentId"), tags(map), services, packages, repos);
	}

	/**
	 * The configurations of the agent manifest of agentId (of all agent manifests, under
	 * allConfigurations, when none is given), each as JSON text; only those of assetType whose
	 * name or a value holds filterOn, when given, and without those whose values are all empty
	 * when ignoreEmptyValues is set.
	 */
	public static void getBulkAgentManifestConfigurations(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String agentId = map.getAsNonEmptyString("agentId"), type = map.getAsNonEmptyString("assetType"), filter = map.getAsNonEmptyString("filterOn");
		boolean ignoreEmpty = map.getAsBoolean("ignoreEmptyValues");
		if (agentId != null)
			loadManifest(agentId);
		List<String> out = new ArrayList<>();
		for (File f : agentId == null ? manifestFiles() : new File[] { manifestFile(agentId) }) {
			for (Map<String, Object> c : list(load(f), Model.CONFIGURATIONS)) {
				List<Map<String, Object>> props = list(c, "properties");
				String name = String.valueOf(c.get(Model.NAME));
				boolean typeOk = type == null || props.stream().anyMatch(x -> String.valueOf(x.get(Model.NAME)).startsWith(type + "."));
				boolean filterOk = filter == null || name.contains(filter) || props.stream().anyMatch(x -> String.valueOf(x.get("value")).contains(filter));
				boolean empty = props.stream().allMatch(x -> x.get("value") == null || String.valueOf(x.get("value")).isEmpty());
				if (typeOk && filterOk && !(ignoreEmpty && empty)) {
					Map<String, Object> entry = new LinkedHashMap<>();
					if (agentId == null)
						entry.put("agentId", f.getName().substring(0, f.getName().length() - 4));
					entry.putAll(c);
					out.add(new Gson().toJson(entry));
				}
			}
		}
		map.put("result", ScaffoldingConstants.Result.SUCCESS.toString());
		map.put(agentId == null ? "allConfigurations" : "configurations", out.toArray(new String[0]));
	}

	/** The provisioning report: each agent manifest written, with its packages and configurations. */
	public static void getProvisioningReport(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		StringBuilder report = new StringBuilder();
		for (File f : manifestFiles()) {
			Map<String, Object> m = load(f);
			List<String> pkgs = new ArrayList<>(), configs = new ArrayList<>();
			list(m, Model.PACKAGES).forEach(p -> pkgs.add(p.get(Model.NAME) + " " + p.get(Model.PKG_VERSION)));
			list(m, Model.CONFIGURATIONS).forEach(c -> configs.add(String.valueOf(c.get(Model.NAME))));
			report.append("Agent ").append(f.getName(), 0, f.getName().length() - 4).append(" (").append(Instant.ofEpochMilli(f.lastModified()))
				.append("): packages ").append(String.join(", ", pkgs)).append("; configurations ").append(String.join(", ", configs)).append(".\n");
		}
		map.put("result", ScaffoldingConstants.Result.SUCCESS.toString());
		map.put("message", report.length() == 0 ? "No agent manifest has been generated." : report.toString().trim());
	}

	/**
	 * Refreshes the agent manifest of agentId: writes agentManifest when given, else generates it
	 * for projects, keeping the packages it had.
	 */
	public static void requestRefresh(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String agentId = map.getAsNonEmptyString("agentId");
		if (agentId == null)
			throw new ServiceException("agentId is required.");
		File file = manifestFile(agentId);
		String manifest = map.getAsNonEmptyString("agentManifest");
		if (manifest != null) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		} else if (map.getAsIDataArray("projects") != null) {
			// the packages the agent had stay in its manifest
			List<Map<String, Object>> had = file.isFile() ? list(load(file), Model.PACKAGES) : new ArrayList<>();
			generateAgentManifestForProjects(IDataMap.of("agentId", agentId, "projects", map.getAsIDataArray("projects"), "tags", map.getAsStringArray("tags")).getIData());
			Map<String, Object> m = load(file);
			List<Map<String, Object>> pkgs = list(m, Model.PACKAGES);
			had.stream().filter(p -> pkgs.stream().noneMatch(q -> q.get(Model.NAME).equals(p.get(Model.NAME)))).forEach(pkgs::add);
			store(file, m);
		}
		map.put("result", ScaffoldingConstants.Result.SUCCESS.toString());
		map.put("message", "Agent manifest of agent " + agentId + " refreshed.");
	}

	/** Refreshes the agent manifest of agentId, as requestRefresh does. */
	public static void syncAgentManifest(IData pipeline) throws Exception {
		requestRefresh(pipeline);
	}

	private static Set<String> tags(IDataMap map) {
		String[] tags = map.getAsStringArray("tags");
		return tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags));
	}

	private static void writeManifest(IDataMap map, String agentId, Set<String> tags, List<ServiceConfig> services,
			List<PackageDependency> packages, List<RepositoryConfig> repos) throws IOException, ServiceException {
		if (agentId == null)
			throw new ServiceException("agentId is required.");
		List<ConfigDependency> configs = new ArrayList<>();
		for (ServiceConfig s : services) {
			s.getPkgDependencies().forEach(p -> ScaffoldingUtils.addPackageDependencyToList(packages, p));
			s.getConfigDependencies().stream().filter(c -> !configs.contains(c)).forEach(configs::add);
		}
		File file = manifestFile(agentId);
		if (file.isFile()) {
			// configurations added to the manifest as assets stay
			for (Map<String, Object> c : list(load(file), Model.CONFIGURATIONS)) {
				Properties props = new Properties();
				list(c, "properties").forEach(x -> props.put(x.get(Model.NAME), x.get("value") == null ? "" : String.valueOf(x.get("value"))));
				ConfigDependency cd = new ConfigDependency((String) c.get(Model.NAME), props);
				if (!configs.contains(cd))
					configs.add(cd);
			}
		}
		ManifestModel model = new ManifestModel(null, new InfoConfig(agentId, Model.DEFAULT_AGENT_MANIFEST_MODEL, tags, false), repos, packages, configs, null);
		store(file, model.getAsMap());
		map.put("message", "Agent manifest for agent " + agentId + " generated.");
		map.put("date", Instant.ofEpochMilli(file.lastModified()).toString());
		map.put("agentId", agentId);
		map.put("manifestLocation", file.getPath());
	}

	/** The agent manifest file of agentId. */
	static File manifestFile(String agentId) {
		return ScaffoldingUtils.getManifestFile(agentId);
	}

	/** The agent manifest files written, by name. */
	static File[] manifestFiles() {
		File[] files = manifestFile("x").getParentFile().listFiles((d, n) -> n.endsWith(".yml"));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** A YAML file as a map; fails when it does not exist. */
	static Map<String, Object> load(File file) throws IOException, ServiceException {
		if (!file.isFile())
			throw new ServiceException(file.getName() + " does not exist.");
		Map<String, Object> m = new Yaml(new SafeConstructor()).load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		return m == null ? new LinkedHashMap<>() : m;
	}

	/** The agent manifest of agentId as a map; fails when none was generated. */
	static Map<String, Object> loadManifest(String agentId) throws IOException, ServiceException {
		if (agentId == null || !manifestFile(agentId).isFile())
			throw new ServiceException("No agent manifest for agent " + agentId + " exists.");
		return load(manifestFile(agentId));
	}

	static void store(File file, Map<String, Object> yaml) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(yaml).getBytes(StandardCharsets.UTF_8));
	}

	/** The list of maps under key of map, an empty one added when there is none. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		if (!(map.get(key) instanceof List))
			map.put(key, new ArrayList<>());
		return (List<Map<String, Object>>) map.get(key);
	}

	/** The configuration called name of a manifest, null when there is none. */
	static Map<String, Object> config(Map<String, Object> manifest, String name) {
		return list(manifest, Model.CONFIGURATIONS).stream().filter(c -> name.equals(c.get(Model.NAME))).findFirst().orElse(null);
	}

	/** Sets the property called name of a configuration, adding it when there is none. */
	static void setProperty(Map<String, Object> config, String name, String value) {
		List<Map<String, Object>> props = list(config, "properties");
		Map<String, Object> p = props.stream().filter(x -> name.equals(x.get(Model.NAME))).findFirst().orElse(null);
		if (p == null) {
			p = new LinkedHashMap<>();
			p.put(Model.NAME, name);
			props.add(p);
		}
		p.put("value", value);
	}

	private static List<String> servicesOf(String pkgName) throws ServiceException {
		com.wm.app.b2b.server.Package pkg = pkgName == null ? null : PackageManager.getPackage(pkgName);
		if (pkg == null)
			throw new ServiceException("Package " + pkgName + " does not exist.");
		List<String> names = new ArrayList<>();
		for (NSNode n : Namespace.current().getNodes(pkg)) {
			if (n instanceof BaseService)
				names.add(n.getNSName().getFullName());
		}
		names.sort(null);
		return names;
	}

	private static void write(IDataMap map, String pkgName, List<String> services, Set<String> tags) throws IOException, ServiceException {
		if (PackageManager.getPackage(pkgName) == null)
			throw new ServiceException("Package " + pkgName + " does not exist.");
		ScaffoldingModel model = ScaffoldingUtils.calculateScaffoldingForServices(pkgName, services, tags, new Properties());
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		File file = ScaffoldingUtils.getProjectScaffoldingFile(pkgName);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(model.getAsMap()).getBytes(StandardCharsets.UTF_8));
		map.put("message", "Scaffolding for package " + pkgName + " generated.");
		map.put("date", Instant.ofEpochMilli(file.lastModified()).toString());
		map.put("scaffoldingLocation", file.getPath());
	}
}
