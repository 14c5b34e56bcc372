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
}
