package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.RESTDescriptor;
import com.wm.util.Values;

/**
 * Node Factory for <code>RESTDescriptor</code> node types.
 */
public class NSRESTDescriptorFactory implements NodeFactory {
	/**
	 * Create a node from a node definition.
	 *
	 * @param pkg Node's package.
	 * @param name Node's name.
	 * @param nodeDef Node's definition.
	 * @return A node reference.
	 */
	@Override
	public NSNode createFromNodeDef(Package pkg, NSName name, Values nodeDef) {
	    if (nodeDef == null) return null;
	    String nodeSubType = nodeDef.getString("node_subtype");
	    RESTDescriptor nsNode = null;
	    // "restv2Descriptor" and "consumerDescriptor" select their own descriptor types; every
	    // other subtype is built as an NSRESTDescriptor.
	    if (nodeSubType.equals("restv2Descriptor")){
	        nsNode = (RESTDescriptor) NSRESTV2Descriptor.create(Namespace.current(), nodeDef);
	    } else if (nodeSubType.equals("consumerDescriptor")){
	    	nsNode = (RESTDescriptor) NSRESTConsumerDescriptor.create(Namespace.current(), nodeDef);
	    } else{
	    	nsNode = (RESTDescriptor) NSRESTDescriptor.create(Namespace.current(), nodeDef);
	    }
	    // The package and name are set from the caller's arguments after creation.
	    nsNode.setPackage(pkg);
	    nsNode.setNSName(name);
	    
	    return (NSNode)nsNode;
	}
}
