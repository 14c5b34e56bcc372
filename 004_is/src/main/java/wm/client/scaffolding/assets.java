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
import com.zallador.util.IDataMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The server's built-in services of the folder wm.client.scaffolding.assets: the assets of the
 * packages. An asset is a trigger of a package (ns/.../node.ndf of node_type webMethods/trigger):
 * category Trigger, type from its trigger_type (jms-trigger: jmsTrigger), state from the enabled and
 * suspended flags of its definition.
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
