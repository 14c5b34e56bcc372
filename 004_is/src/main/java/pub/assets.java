package pub;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.zallador.util.IDataMap;

import java.util.ArrayList;
import java.util.List;

/** The server's built-in services of the folder pub.assets: the APIs that packages host. */
public final class assets {

	private assets() {
	}

	/**
	 * For each loaded package of packageList, under packages, its packageName and its REST API
	 * descriptors under api (apiName, type and the endpointUrl of the restv2 directive).
	 */
	public static void getHostedAPIs(IData pipeline) {
		IDataMap map = new IDataMap(pipeline);
		String[] names = map.getAsStringArray("packageList");
		List<IData> packages = new ArrayList<>();
		for (String name : names == null ? new String[0] : names) {
			com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(name);
			if (pkg == null)
				continue;
			List<IData> apis = new ArrayList<>();
			for (NSNode n : Namespace.current().getNodes(pkg)) {
				if (n instanceof BaseRestDescriptor) {
					String ns = n.getNSName().getFullName();
					apis.add(IDataMap.of("apiName", ns, "type", "REST", "endpointUrl", "/restv2/" + ns).getIData());
				}
			}
			apis.sort((a, b) -> new IDataMap(a).getAsString("apiName").compareTo(new IDataMap(b).getAsString("apiName")));
			packages.add(IDataMap.of("packageName", name, "api", apis.toArray(new IData[0])).getIData());
		}
		map.put("packages", packages.toArray(new IData[0]));
	}

	/**
	 * The global variables (of the package named by packageName, else of the server) that the
	 * package's nodes use as %key%, each with key, value (masked when secure), secure, scope and
	 * the nodes that use it (dependents); only those of keys when given.
	 */
	public static void getGlobalVariableWithDependents(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
		IDataMap map = new IDataMap(pipeline);
		String pkg = map.getAsString("packageName");
		String[] keys = map.getAsStringArray("keys");
		java.util.Map<String, IData> vars = new java.util.LinkedHashMap<>();
		for (String scope : new String[] { "server", "package" }) {
			IDataMap list = new IDataMap(scope.equals("package") ? IDataMap.of("packageName", pkg).getIData() : com.wm.data.IDataFactory.create());
			wm.server.globalvariables.listGlobalVariables(list.getIData());
			for (IData v : list.getAsIDataArray("globalVariables")) {
				IDataMap m = new IDataMap(v);
				boolean secure = Boolean.TRUE.equals(m.getAsBoolean("isSecure"));
				vars.put(m.getAsString("key"), IDataMap.of("key", m.getAsString("key"), "value", secure ? "******" : m.getAsString("value"),
					"secure", secure, "scope", scope).getIData());
			}
		}
		java.util.Map<String, List<String>> users = new java.util.TreeMap<>();
		java.io.File ns = com.wm.app.b2b.server.Server.getResources().getPackageNSDir(pkg);
		try (java.util.stream.Stream<java.nio.file.Path> files = ns.isDirectory() ? java.nio.file.Files.walk(ns.toPath()) : java.util.stream.Stream.empty()) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator) {
				String text = new String(java.nio.file.Files.readAllBytes(f), java.nio.charset.StandardCharsets.UTF_8);
				String node = ns.toPath().relativize(f.getParent()).toString().replace(java.io.File.separatorChar, '.');
				int last = node.lastIndexOf('.');
				node = last < 0 ? node : node.substring(0, last) + ":" + node.substring(last + 1);
				for (String key : vars.keySet()) {
					if (text.contains("%" + key + "%") && !users.computeIfAbsent(key, k -> new ArrayList<>()).contains(node))
						users.get(key).add(node);
				}
			}
		} catch (java.io.IOException e) {
			throw new com.wm.app.b2b.server.ServiceException(e);
		}
		List<IData> out = new ArrayList<>();
		for (String key : vars.keySet()) {
			boolean asked = keys == null || keys.length == 0 ? users.containsKey(key) : java.util.Arrays.asList(keys).contains(key);
			if (asked) {
				new IDataMap(vars.get(key)).put("dependents", users.getOrDefault(key, new ArrayList<>()).toArray(new String[0]));
				out.add(vars.get(key));
			}
		}
		map.put("globalVariables", out.toArray(new IData[0]));
	}

	/** The asset assetName of the package packageName (asset), with its dependents and references. */
	public static void getAssetInfo(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String pkg = map.getAsString("packageName");
		String name = map.getAsString("assetName");
		java.util.Map<String, String> texts = wm.server.ns.dependency.texts();
		for (IData a : assets(pkg, null, texts)) {
			if (name.equals(new IDataMap(a).getAsString("name"))) {
				map.put("asset", a);
				return;
			}
		}
		throw new com.wm.app.b2b.server.ServiceException("Asset " + name + " is not in package " + pkg + ".");
	}

	/**
	 * The assets of the package packageName (assets: name, type, displayName, category, favorite,
	 * tags, since, deprecated, visible), those of the types of assetType when given, with their
	 * dependents and references when includeDependency.
	 */
	public static void getPackageAssetsWithFilter(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		boolean dep = Boolean.TRUE.equals(map.getAsBoolean("includeDependency"));
		map.put("assets", assets(map.getAsString("packageName"), map.getAsStringArray("assetType"), dep ? wm.server.ns.dependency.texts() : null));
	}

	/**
	 * The assets of the package packageName and of the packages it requires, directly or not
	 * (packageList), each package's under its name; of the types of assetType (comma-separated)
	 * and matching displayName, visible, favorite, deprecated, since and tag when given.
	 */
	public static void getAssetsFromDependentPackages(IData pipeline) throws Exception {
		IDataMap map = new IDataMap(pipeline);
		String type = map.getAsString("assetType");
		List<String> names = new ArrayList<>();
		names.add(map.getAsString("packageName"));
		for (int i = 0; i < names.size(); i++) {
			String[] req = PackageManager.getPackage(names.get(i)) == null ? null : PackageManager.getPackage(names.get(i)).getManifest().getRequiredPackageNames();
			for (String r : req == null ? new String[0] : req) {
				if (!names.contains(r) && PackageManager.getPackage(r) != null)
					names.add(r);
			}
		}
		for (String name : names) {
			List<IData> kept = new ArrayList<>();
			for (IData a : assets(name, type == null || type.isEmpty() ? null : type.split(","), null)) {
				IDataMap am = new IDataMap(a);
				boolean ok = true;
				for (String key : new String[] { "displayName", "visible", "favorite", "deprecated", "since" })
					ok &= map.get(key) == null || String.valueOf(map.get(key)).equalsIgnoreCase(String.valueOf(am.get(key)));
				String[] tags = am.getAsStringArray("tags");
				if (ok && (map.get("tag") == null || tags != null && java.util.Arrays.asList(tags).contains(map.getAsString("tag"))))
					kept.add(a);
			}
			map.put(name, kept.toArray(new IData[0]));
		}
		map.put("packageList", names.toArray(new String[0]));
	}

	/** The assets of the package, of the given types (all when none); with dependents and references when texts are given. */
	private static IData[] assets(String pkgName, String[] types, java.util.Map<String, String> texts) throws com.wm.app.b2b.server.ServiceException {
		com.wm.app.b2b.server.Package pkg = PackageManager.getPackage(pkgName);
		if (pkg == null)
			throw new com.wm.app.b2b.server.ServiceException("Package " + pkgName + " does not exist.");
		List<String> wanted = new ArrayList<>();
		for (String t : types == null ? new String[0] : types)
			wanted.add(t.trim().toLowerCase());
		List<IData> out = new ArrayList<>();
		for (NSNode n : Namespace.current().getNodes(pkg)) {
			String type = type(n);
			if (type == null || !wanted.isEmpty() && !wanted.contains(type))
				continue;
			String name = n.getNSName().getFullName();
			IDataMap a = IDataMap.of("name", name, "type", type, "displayName", n.getDisplayName() != null ? n.getDisplayName() : n.getNSName().getNodeName().toString(),
				"category", Character.toUpperCase(type.charAt(0)) + type.substring(1), "favorite", Boolean.valueOf(n.getFavorite()),
				"tags", n.getTags() == null || n.getTags().isEmpty() ? new String[0] : n.getTags().split(","), "since", n.getSince(),
				"deprecated", Boolean.valueOf(n.getDeprecated()), "visible", Boolean.valueOf(n.getVisible() == null || Boolean.parseBoolean(n.getVisible())));
			if (texts != null) {
				a.put("dependents", wm.server.ns.dependency.dependents(name, texts).toArray(new String[0]));
				a.put("references", wm.server.ns.dependency.references(pkgName, name, texts).toArray(new String[0]));
			}
			out.add(a.getIData());
		}
		out.sort((x, y) -> new IDataMap(x).getAsString("name").compareTo(new IDataMap(y).getAsString("name")));
		return out.toArray(new IData[0]);
	}

	/** The asset type (a lower-case AssetType) of the node; null for a node that is no asset. */
	private static String type(NSNode n) {
		String t = n.getNodeType() == null ? "" : n.getNodeType().toLowerCase();
		if (n instanceof BaseRestDescriptor)
			return "restresource";
		for (String[] k : new String[][] { { "trigger", "trigger" }, { "graphql", "graphql" }, { "odata", "odata" }, { "adapter", "adapter" },
				{ "webservice", "webservice" }, { "service", "service" }, { "record", "document" }, { "spec", "specification" }, { "interface", "folder" } }) {
			if (t.contains(k[0]))
				return k[1];
		}
		return null;
	}
}
