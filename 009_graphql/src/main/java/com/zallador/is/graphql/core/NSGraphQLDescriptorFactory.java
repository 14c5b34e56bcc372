/*
 * Builds GraphQL descriptor nodes for the current namespace, first adding to the node definition
 * the absolute directory of the node's files inside its package.
 */
package com.zallador.is.graphql.core;

import com.zallador.is.graphql.NSGraphQLDescriptor;
import com.wm.app.b2b.server.NodeFactory;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.io.File;

public class NSGraphQLDescriptorFactory implements NodeFactory {
    public NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values nodeDef) {
        if (nodeDef == null) {
            return null;
        }

        // Add the schema parent directory to the node definition
        String pkgName = pkg.getName();
        String nsName = name.getFullName();
        Resources resources = Server.getResources();
        File pkgDir = resources.getPackageDir(pkgName);
        // Dots and colons in the full name become separators, so a node a.b:c maps to ns/a/b/c
        // under the package directory on a slash-separator system.
        File dir = new File(pkgDir, "ns" + File.separator + nsName.replace('.', File.separatorChar).replace(':', File.separatorChar));
        // This changes the caller's nodeDef in place.
        nodeDef.put("schemaParentDir", dir.getAbsolutePath());

        return new NSGraphQLDescriptor(Namespace.current(), nodeDef);
    }
}
