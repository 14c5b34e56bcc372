package com.wm.app.b2b.ws.codegen;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageStore;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;

/**
 * Folder operations of generated assets: a folder is a namespace folder held by a package and a
 * directory of the package's ns/ tree with an "interface" node.ndf.
 */
public class PackageUtil {

	/** Makes the folder, with its parents, in the namespace and in the package. */
	public static void createFolder(NSName folder, Package pkg) throws IOException {
		Namespace.current().makeFolder(folder, pkg);
		for (NSName f = folder; f != null && !f.isRoot(); f = f.getInterfaceName()) {
			File dir = pkg.getStore().getNodePath(f);
			File ndf = new File(dir, PackageStore.NODE_FILE);
			if (!ndf.isFile()) {
				dir.mkdirs();
				Values def = new Values();
				def.put(NSNode.KEY_TYPE, "interface");
				def.put(NSNode.KEY_NSNAME, f.getFullName());
				new XMLCoder(true).writeToFile(ndf, def);
			}
		}
	}

	/** Removes the folder with all it holds from the namespace and from the package. */
	public static void deleteFolder(NSName folder, Package pkg) {
		Namespace ns = Namespace.current();
		NSNode node = ns.getNode(folder);
		if (node != null) {
			ns.deleteNode(node);
		}
		delete(pkg.getStore().getNodePath(folder));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
