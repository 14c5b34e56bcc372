package wm.client.scaffolding;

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
 * YAML to the package's config/scaffolding/PACKAGE.yml.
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
