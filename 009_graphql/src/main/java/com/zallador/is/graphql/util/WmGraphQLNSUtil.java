/*
 * Helpers over the server namespace. They delete a node through the wm.server.ns deleteNode
 * service, check that a folder node exists and is described in a package's store, and save a new
 * flow service with a given signature built through NSServiceFactory.
 */
package com.zallador.is.graphql.util;

import com.zallador.is.rest.swagger.NSServiceFactory;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Interface;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;

public class WmGraphQLNSUtil {
	
	public static void deleteNSNode(NSName nsName, String pkg) throws Exception {
		IDataMap in = new IDataMap();
		in.put("node_nsName", nsName.getFullName());
		in.put("node_pkg", pkg);
		Service.doInvoke("wm.server.ns", "deleteNode", in.getIData());
	}
	
	public static boolean folderExists(NSName folderNSName, String pkgName) {
		// pkgNode is dereferenced only when the folder node is found, and then pkgName must name a
		// loaded package.
		Interface folderNode = (Interface) Namespace.current().getNode(folderNSName);
		com.wm.app.b2b.server.Package pkgNode = (com.wm.app.b2b.server.Package) Namespace.current().getPackage(pkgName);
		
		return folderNode != null && pkgNode.getStore().descriptionExists(folderNode.getNSName());
	}
	
	
	public static void createFlowService(NSPackage nsPackage, NSName svcName, NSSignature nsSig) throws Exception {
		NSServiceFactory serviceBuilderFactory = NSServiceFactory.getInstance();
		// The node definition argument is null; the signature is set before saveNewNSNode so that
		// the saved node carries it.
		NSService svc = (NSService) serviceBuilderFactory.createFromNodeDef((com.wm.app.b2b.server.Package) nsPackage, svcName, null);
		svc.setSignature(nsSig);
		NSFacade.saveNewNSNode(svc);
	}

}
