package pub;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.app.b2b.server.BaseService;
import com.zallador.util.IDataMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The server's built-in services of the folder pub.packages. */
public final class packages {

	private packages() {
	}

	/**
	 * Writes the home page of packageName, pub/index.html in the package, listing its services;
	 * an existing page is replaced only when replaceHTML is "true". success and message tell what
	 * was done.
	 */
	public static void updateHomePage(IData pipeline) throws IOException {
		IDataMap map = new IDataMap(pipeline);
		String name = map.getAsString("packageName");
		File page = new File(new File(PackageManager.getPackage(name).getStore().getPackageDir(), "pub"), "index.html");
		if (page.exists() && !"true".equals(map.getAsString("replaceHTML"))) {
			map.put("success", Boolean.FALSE);
			map.put("message", "The home page of package " + name + " exists and was not replaced.");
			return;
		}
		List<String> services = new ArrayList<>();
		for (NSNode n : Namespace.current().getNodes(PackageManager.getPackage(name))) {
			if (n instanceof BaseService)
				services.add(n.getNSName().getFullName());
		}
		services.sort(null);
		StringBuilder html = new StringBuilder("<html><head><title>").append(name).append("</title></head><body><h1>")
			.append(name).append("</h1><ul>\n");
		for (String s : services)
			html.append("<li>").append(s).append("</li>\n");
		html.append("</ul></body></html>\n");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
		map.put("success", Boolean.TRUE);
		map.put("message", "The home page of package " + name + " was updated.");
	}
}
