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
}
