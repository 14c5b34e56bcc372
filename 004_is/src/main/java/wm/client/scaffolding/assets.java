package wm.client.scaffolding;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.PackageStore;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.util.coder.XMLCoder;
import com.zallador.is.dynamicvariables.assets.State;
import com.zallador.is.dynamicvariables.assets.impl.SimpleAsset;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.scaffolding.config.RepositoryConfig;
import com.zallador.is.scaffolding.model.Model;
import com.zallador.is.scaffolding.util.ScaffoldingUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.jdbc.JDBCConfig;
import com.wm.jdbc.IJDBCConnPoolAdmin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The server's built-in services of the folder wm.client.scaffolding.assets: the assets of the
 * packages. An asset is a trigger of a package (ns/.../node.ndf of node_type webMethods/trigger):
 * category Trigger, type from its trigger_type (jms-trigger: jmsTrigger), state from the enabled and
 * suspended flags of its definition. The assets of scaffoldings and agent manifests are the JDBC
 * pool (jdbc) and function (jdbcfunc) aliases, each a configuration of its settings.
 */
public final class assets {

	private assets() {
	}

	/** assets: the assets of packageName (of all packages when none), kept when category, type and state match, if given. */
	public static void listAssets(IData pipeline) throws ServiceException {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("packageName");
		if (pkgName != null && PackageManager.getPackage(pkgName) == null)
			throw new ServiceException("Package " + pkgName + " does not exist.");
		List<IData> out = new ArrayList<>();
		for (SimpleAsset a : all(pkgName)) {
			if (matches(map, "category", a.getCategory()) && matches(map, "type", a.getType()) && matches(map, "state", a.getState().toString()))
				out.add(a.toIDataMap(false).getIData());
		}
		map.put("assets", out.toArray(new IData[0]));
	}

	/** The asset of type and assetId, with its source metadata; fails when there is none. */
	public static void describeAsset(IData pipeline) throws ServiceException {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("type"), id = map.getAsString("assetId");
		for (SimpleAsset a : all(null)) {
			if (a.getType().equals(type) && a.getAssetId().equals(id)) {
				map.putAll(a.toIDataMap(true));
				return;
			}
		}
		throw new ServiceException("Asset " + id + " of type " + type + " does not exist.");
	}

	/**
	 * Puts the settings of the asset assetName of assetType into the configuration variables of
	 * the scaffolding of projectPackageName.
	 */
	@SuppressWarnings("unchecked")
	public static void updateAssetInScaffolding(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("projectPackageName"), type = map.getAsString("assetType"), name = map.getAsString("assetName");
		File file = scaffoldingFile(pkgName);
		Map<String, Object> yaml = scaffolding.load(file);
		if (!(yaml.get(Model.DYNAMIC_VARS) instanceof Map))
			yaml.put(Model.DYNAMIC_VARS, new LinkedHashMap<>());
		for (Map<String, Object> p : scaffolding.list(assetConfig(type, name), "properties"))
			((Map<String, Object>) yaml.get(Model.DYNAMIC_VARS)).put((String) p.get(Model.NAME), p.get("value"));
		scaffolding.store(file, yaml);
		done(map, "Asset " + name + " of type " + type + " updated in the scaffolding of package " + pkgName + ".", file);
	}

	/**
	 * Puts the settings of the asset name of assetType (of all assets of assetType when no name is
	 * given) into the agent manifest of agentId, each as the configuration of its name.
	 */
	public static void updateAssetInManifest(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String agentId = map.getAsNonEmptyString("agentId"), type = map.getAsString("assetType"), name = map.getAsNonEmptyString("name");
		Map<String, Object> manifest = scaffolding.loadManifest(agentId);
		List<String> names = new ArrayList<>();
		if (name != null)
			names.add(name);
		else if ("jdbc".equals(type))
			Arrays.stream(JDBCConnectionManager.getConnPoolAdmin().getAllConnPoolConfig()).forEach(c -> names.add(c.getName()));
		else if ("jdbcfunc".equals(type))
			Arrays.stream(JDBCConnectionManager.getConnPoolAdmin().getAllFunctionConfig()).forEach(c -> names.add(c.getName()));
		List<Map<String, Object>> configs = scaffolding.list(manifest, Model.CONFIGURATIONS);
		for (String n : names) {
			Map<String, Object> c = assetConfig(type, n), old = scaffolding.config(manifest, n);
			if (old == null)
				configs.add(c);
			else
				configs.set(configs.indexOf(old), c);
		}
		scaffolding.store(scaffolding.manifestFile(agentId), manifest);
		manifestDone(map, "Assets " + names + " of type " + type + " updated in the agent manifest of agent " + agentId + ".");
	}

	/** Removes the configuration of the asset name of assetType from the agent manifest of agentId. */
	public static void deleteAssetInManifest(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String agentId = map.getAsNonEmptyString("agentId"), type = map.getAsString("assetType"), name = map.getAsString("name");
		Map<String, Object> manifest = scaffolding.loadManifest(agentId);
		scaffolding.list(manifest, Model.CONFIGURATIONS).remove(manifestConfig(manifest, agentId, type, name));
		scaffolding.store(scaffolding.manifestFile(agentId), manifest);
		manifestDone(map, "Asset " + name + " of type " + type + " deleted from the agent manifest of agent " + agentId + ".");
	}

	/**
	 * Updates the packages of the scaffolding of projectPackageName: each of packages gets its
	 * version, and its repository (gitServerName at gitUrl) when given, in every service, and is
	 * added to every service that lacks it.
	 */
	public static void updateScaffoldingPackages(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("projectPackageName");
		File file = scaffoldingFile(pkgName);
		Map<String, Object> yaml = scaffolding.load(file);
		List<String> names = new ArrayList<>();
		for (IData d : map.getAsIDataArray("packages", new IData[0])) {
			IDataMap p = new IDataMap(d);
			String repo = p.getAsNonEmptyString("gitServerName");
			names.add(p.getAsString("name"));
			if (repo != null && p.getAsNonEmptyString("gitUrl") != null) {
				List<Map<String, Object>> repos = scaffolding.list(yaml, Model.REPOSITORIES);
				repos.removeIf(r -> repo.equals(r.get(Model.NAME)));
				repos.add(new LinkedHashMap<>(new RepositoryConfig(repo, p.getAsString("gitUrl")).getConfigAsMap()));
			}
			for (Map<String, Object> svc : scaffolding.list(yaml, Model.SERVICES)) {
				List<Map<String, Object>> pkgs = scaffolding.list(svc, Model.PACKAGES);
				Map<String, Object> dep = pkgs.stream().filter(x -> p.getAsString("name").equals(x.get(Model.NAME))).findFirst().orElse(null);
				if (dep == null) {
					dep = new LinkedHashMap<>();
					dep.put(Model.NAME, p.getAsString("name"));
					pkgs.add(dep);
				}
				if (p.getAsNonEmptyString("version") != null)
					dep.put(Model.PKG_VERSION, p.getAsString("version"));
				if (repo != null)
					dep.put(Model.REPO, repo);
			}
		}
		scaffolding.store(file, yaml);
		done(map, "Packages " + names + " updated in the scaffolding of package " + pkgName + ".", file);
	}

	/** Removes the packages named in packages from every service of the scaffolding of projectPackageName. */
	public static void removeScaffoldingPackages(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkgName = map.getAsNonEmptyString("projectPackageName");
		File file = scaffoldingFile(pkgName);
		Map<String, Object> yaml = scaffolding.load(file);
		List<String> names = new ArrayList<>();
		for (IData d : map.getAsIDataArray("packages", new IData[0]))
			names.add(new IDataMap(d).getAsString("name"));
		for (Map<String, Object> svc : scaffolding.list(yaml, Model.SERVICES))
			scaffolding.list(svc, Model.PACKAGES).removeIf(x -> names.contains(x.get(Model.NAME)));
		scaffolding.store(file, yaml);
		done(map, "Packages " + names + " removed from the scaffolding of package " + pkgName + ".", file);
	}

	/**
	 * Sets the URL of the repository gitServerName to gitUrl in the scaffoldings of all packages
	 * and in all agent manifests that name it.
	 */
	public static void updateGitServerInformation(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String server = map.getAsNonEmptyString("gitServerName"), url = map.getAsNonEmptyString("gitUrl");
		List<File> files = new ArrayList<>(Arrays.asList(scaffolding.manifestFiles()));
		for (Package pk : PackageManager.getAllPackages())
			files.add(ScaffoldingUtils.getProjectScaffoldingFile(pk.getName()));
		int count = 0;
		for (File f : files) {
			if (!f.isFile())
				continue;
			Map<String, Object> yaml = scaffolding.load(f);
			boolean named = false;
			for (Map<String, Object> r : scaffolding.list(yaml, Model.REPOSITORIES)) {
				if (server.equals(r.get(Model.NAME)) && url != null) {
					r.put(Model.URL, url);
					named = true;
				}
			}
			if (named) {
				scaffolding.store(f, yaml);
				count++;
			}
		}
		map.put("gitServerName", server);
		map.put("message", "Git server " + server + " updated in " + count + " scaffoldings and agent manifests.");
		map.put("date", Instant.now().toString());
	}

	/**
	 * The values that the setting lookupReference of the asset assetId of type may take, those
	 * holding searchValue when given: the JDBC driver aliases for a driver, the pool aliases for a
	 * pool.
	 */
	public static void getLookupDetails(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("type"), ref = map.getAsString("lookupReference"), search = map.getAsNonEmptyString("searchValue");
		jdbcConfig(type, map.getAsString("assetId"));
		IJDBCConnPoolAdmin admin = JDBCConnectionManager.getConnPoolAdmin();
		List<String> values = new ArrayList<>();
		if (ref.endsWith("driver"))
			Arrays.stream(admin.getAllDriverConfig()).forEach(c -> values.add(c.getName()));
		else if (ref.endsWith("pool"))
			Arrays.stream(admin.getAllConnPoolConfig()).forEach(c -> values.add(c.getName()));
		else
			throw new ServiceException("No lookup for " + ref + " of asset type " + type + ".");
		List<IData> options = new ArrayList<>();
		values.stream().sorted().filter(v -> search == null || v.contains(search))
			.forEach(v -> options.add(IDataMap.of("value", v, "displayName", v).getIData()));
		map.put("lookupOptions", options.toArray(new IData[0]));
	}

	/**
	 * Enables or disables the asset assetId of type in the agent manifest of agentId, and the
	 * asset itself when updateAsset is set; a JDBC pool or function has no such state.
	 */
	public static void updateAssetState(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("type"), id = map.getAsString("assetId"), agentId = map.getAsNonEmptyString("agentId");
		manifestConfig(scaffolding.loadManifest(agentId), agentId, type, id);
		map.put("status", "FAILURE");
		map.put("message", "Asset " + id + " of type " + type + " has no state to " + (map.getAsBoolean("enable") ? "enable." : "disable."));
	}

	/**
	 * Sets the properties (propertyKey, value) of the asset assetId of type in the agent manifest
	 * of agentId, and applies them to the asset itself when updateAsset is set.
	 */
	public static void updateAssetConfigInManifest(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("type"), id = map.getAsString("assetId"), agentId = map.getAsNonEmptyString("agentId");
		Map<String, Object> manifest = scaffolding.loadManifest(agentId), config = manifestConfig(manifest, agentId, type, id);
		for (IData d : map.getAsIDataArray("properties", new IData[0])) {
			IDataMap p = new IDataMap(d);
			String key = p.getAsString("propertyKey");
			scaffolding.setProperty(config, key.startsWith(type + ".") ? key : DynamicVariablesHelper.formKey(type, id, key), p.getAsString("value"));
		}
		scaffolding.store(scaffolding.manifestFile(agentId), manifest);
		if (map.getAsBoolean("updateAsset"))
			apply(type, id, config);
		map.put("status", "SUCCESS");
		map.put("message", "Asset " + id + " of type " + type + " updated in the agent manifest of agent " + agentId
			+ (map.getAsBoolean("updateAsset") ? " and on the server." : "."));
	}

	/** Gives the asset assetId of type the settings it has in the first agent manifest that holds it. */
	public static void syncAssetWithManifest(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("type"), id = map.getAsString("assetId");
		jdbcConfig(type, id);
		for (File f : scaffolding.manifestFiles()) {
			Map<String, Object> config = scaffolding.config(scaffolding.load(f), id);
			if (config != null && ofType(config, type)) {
				apply(type, id, config);
				map.put("status", "SUCCESS");
				map.put("message", "Asset " + id + " of type " + type + " synchronized with the agent manifest " + f.getName() + ".");
				return;
			}
		}
		throw new ServiceException("Asset " + id + " of type " + type + " is in no agent manifest.");
	}

	/**
	 * Deletes the project package projectName with the packages it requires that no other
	 * package requires, and removes it from the agent manifests of agentID and agentIds.
	 */
	public static void deleteProject(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String name = map.getAsNonEmptyString("projectName");
		Package pkg = name == null ? null : PackageManager.getPackage(name);
		if (pkg == null)
			throw new ServiceException("Package " + name + " does not exist.");
		List<String> delete = new ArrayList<>(List.of(name));
		for (String dep : pkg.getNestedRequiredNonWmPackageNames()) {
			boolean used = Arrays.stream(PackageManager.getAllPackages()).anyMatch(o -> !o.getName().equals(name)
				&& !o.getName().equals(dep) && Arrays.asList(o.getNestedRequiredNonWmPackageNames()).contains(dep));
			if (!used)
				delete.add(dep);
		}
		List<IData> messages = new ArrayList<>();
		boolean ok = true;
		for (String d : delete) {
			IDataMap out = new IDataMap(Service.doInvoke("wm.server.packages", "packageDelete", IDataMap.of("package", d).getIData()));
			ok &= Integer.parseInt(out.getAsString("code", "-1")) >= 0;
			messages.add(IDataMap.of("message", out.getAsString("message")).getIData());
		}
		List<String> agents = new ArrayList<>();
		if (map.getAsStringArray("agentIds") != null)
			agents.addAll(Arrays.asList(map.getAsStringArray("agentIds")));
		if (map.getAsNonEmptyString("agentID") != null)
			agents.add(map.getAsString("agentID"));
		for (String agent : agents) {
			if (scaffolding.manifestFile(agent).isFile()) {
				Map<String, Object> manifest = scaffolding.load(scaffolding.manifestFile(agent));
				scaffolding.list(manifest, Model.PACKAGES).removeIf(p -> delete.contains(p.get(Model.NAME)));
				scaffolding.store(scaffolding.manifestFile(agent), manifest);
				messages.add(IDataMap.of("message", "Project " + name + " removed from the agent manifest of agent " + agent + ".").getIData());
			}
		}
		map.put("result", ok ? "SUCCESS" : "FAILURE");
		map.put("messages", messages.toArray(new IData[0]));
	}

	/** The scaffolding file of the package pkgName; fails when the package or its scaffolding does not exist. */
	private static File scaffoldingFile(String pkgName) throws ServiceException {
		if (pkgName == null || PackageManager.getPackage(pkgName) == null)
			throw new ServiceException("Package " + pkgName + " does not exist.");
		File file = ScaffoldingUtils.getProjectScaffoldingFile(pkgName);
		if (!file.isFile())
			throw new ServiceException("No scaffolding for package " + pkgName + " exists.");
		return file;
	}

	/** The settings of a JDBC pool (type jdbc) or function (jdbcfunc) alias; fails when there is none. */
	private static JDBCConfig jdbcConfig(String type, String name) throws ServiceException {
		IJDBCConnPoolAdmin admin = JDBCConnectionManager.getConnPoolAdmin();
		Object c = "jdbc".equals(type) ? admin.getConnPoolConfig(name) : "jdbcfunc".equals(type) ? admin.getFunctionConfig(name) : null;
		if (c == null)
			throw new ServiceException("Asset " + name + " of type " + type + " does not exist.");
		return (JDBCConfig) c;
	}

	/**
	 * The asset as a configuration of a manifest: its name and its settings, each under the key of
	 * its configuration variable (type.name.setting), passwords left out.
	 */
	private static Map<String, Object> assetConfig(String type, String name) throws ServiceException {
		IDataMap data = new IDataMap(jdbcConfig(type, name).getAsData());
		Map<String, Object> config = new LinkedHashMap<>();
		config.put(Model.NAME, name);
		for (String key : data.keySet()) {
			String k = key.toLowerCase();
			if (!k.endsWith(".name") && !k.endsWith(".handle") && !k.contains("pswd") && !k.contains("password"))
				scaffolding.setProperty(config, DynamicVariablesHelper.formKey(type, name, key), data.getAsString(key));
		}
		return config;
	}

	/** The configuration of the asset name of type in a manifest; fails when it is not there. */
	private static Map<String, Object> manifestConfig(Map<String, Object> manifest, String agentId, String type, String name) throws ServiceException {
		Map<String, Object> config = scaffolding.config(manifest, name);
		if (config == null || !ofType(config, type))
			throw new ServiceException("Asset " + name + " of type " + type + " is not in the agent manifest of agent " + agentId + ".");
		return config;
	}

	private static boolean ofType(Map<String, Object> config, String type) {
		return scaffolding.list(config, "properties").stream().allMatch(p -> String.valueOf(p.get(Model.NAME)).startsWith(type + "."));
	}

	/** Gives the asset the settings it has of its configuration in a manifest and saves them. */
	private static void apply(String type, String name, Map<String, Object> config) throws Exception {
		JDBCConfig c = jdbcConfig(type, name);
		String prefix = DynamicVariablesHelper.formKey(type, name, "");
		for (Map<String, Object> p : scaffolding.list(config, "properties")) {
			String key = String.valueOf(p.get(Model.NAME));
			int dot = key.indexOf('.', prefix.length());
			if (key.startsWith(prefix) && dot > 0 && c.get(key.substring(dot + 1)) != null)
				c.set(key.substring(dot + 1), p.get("value"));
		}
		JDBCConnectionManager.getConnPoolAdmin().commit();
	}

	private static void done(IDataMap map, String message, File file) {
		map.put("message", message);
		map.put("date", Instant.ofEpochMilli(file.lastModified()).toString());
		map.put("scaffoldingLocation", file.getPath());
	}

	private static void manifestDone(IDataMap map, String message) {
		map.put("message", message);
		map.put("date", Instant.now().toString());
	}

	private static boolean matches(IDataMap filter, String key, String value) {
		String f = filter.getAsNonEmptyString(key);
		return f == null || f.equalsIgnoreCase(value);
	}

	/** The assets of the package named, or of all packages, in namespace order. */
	static List<SimpleAsset> all(String pkgName) throws ServiceException {
		List<SimpleAsset> out = new ArrayList<>();
		for (Package pk : PackageManager.getAllPackages()) {
			Path ns = pk.getStore().getNSDir().toPath();
			if (pkgName != null && !pkgName.equals(pk.getName()) || !Files.isDirectory(ns))
				continue;
			try (Stream<Path> files = Files.walk(ns)) {
				for (Path f : (Iterable<Path>) files.filter(x -> x.getFileName().toString().equals(PackageStore.NODE_FILE)).sorted()::iterator) {
					IDataMap def = new IDataMap(new XMLCoder(true).readFromFile(f.toFile()));
					if (!NSTrigger.TYPE_KEY.equals(def.getAsString("node_type")))
						continue;
					String path = ns.relativize(f.getParent()).toString().replace(File.separatorChar, '.');
					int dot = path.lastIndexOf('.');
					String name = dot < 0 ? path : path.substring(0, dot) + ":" + path.substring(dot + 1);
					String kind = def.getAsString(NSTriggerType.KEY_TRIGGER_TYPE);
					kind = kind == null ? NSTriggerType.BROKER_TRIGGER : kind;
					SimpleAsset a = new SimpleAsset("Trigger", kind.substring(0, kind.indexOf('-')) + "Trigger", name, name);
					a.setState("false".equals(def.getAsString("enabled")) ? State.DISABLED
						: "true".equals(def.getAsString("suspended")) ? State.SUSPENDED : State.ENABLED);
					a.addSourceMetadata("packageName", pk.getName());
					out.add(a);
				}
			} catch (IOException e) {
				throw new ServiceException(e);
			}
		}
		return out;
	}
}
