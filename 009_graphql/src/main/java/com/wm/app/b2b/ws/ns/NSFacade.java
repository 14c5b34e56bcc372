package com.wm.app.b2b.ws.ns;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageStore;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSNode;
import com.wm.util.coder.XMLCoder;

import java.io.File;

/**
 * Saves namespace nodes made in code: the node's definition is written to its package and the
 * node put in the server's namespace.
 */
public class NSFacade {

	/** Writes the node's node.ndf in its package's ns/ tree, then puts it in the namespace. */
	public static void saveNewNSNode(NSNode node) throws Exception {
		Package pkg = (Package) node.getPackage();
		File dir = pkg.getStore().getNodePath(node.getNSName());
		dir.mkdirs();
		new XMLCoder(true).writeToFile(new File(dir, PackageStore.NODE_FILE), node.getValues());
		Namespace.current().putNode(node);
		pkg.getState().addLoaded(node.getNSName().getFullName());
	}

	/** Writes the changed node's node.ndf again and puts it in the namespace in place of the old one. */
	public static void updateNSNode(NSNode node) throws Exception {
		saveNewNSNode(node);
	}

	/** Removes the node (a folder with all it holds) from the namespace and its definition from its package. */
	public static void deleteNSNode(NSNode node) throws Exception {
		Namespace.current().deleteNode(node);
		delete(((Package) node.getPackage()).getStore().getNodePath(node.getNSName()));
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
