/*
 * Lists a package's namespace nodes as two arrays: required links and optional detail records;
 * nothing here ties their lengths or order together.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Link;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All of the namespace nodes in a package.")
public class NodeList implements Structure {
	@ApiField(description = "URL for the namespace node", required = true)
	public Link[] nodeLink;
	@ApiField(description = "Details for the namespace node.")
	public NodeOut[] nodes;
}
