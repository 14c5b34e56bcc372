/*
 * Response record describing a namespace node after an update: it repeats the updatable fields of
 * the input record and adds the node name, package name and node type.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An updated namespace node.")
public class NodeOut implements Structure {
	@ApiField(description = "Name of the node.")
	public String name;
	@ApiField(description = "Name of the package.")
	public String packageName;
	@ApiField(description = "Type of namespace node.")
	public String nodeType;
	@ApiField(description = "Display name for the namespace node.")
	public String displayName;
	@ApiField(description = "Whether this namespace node is a marked as a favorite. webMethods.io users can "
							+ "customize the display to show favorites only. ")
	public boolean favorite;
	/**
	 * This is the same plain string array as on input; nothing here splits an element into a key
	 * and a value.
	 */
	@ApiField(description = "Key/value list of tags assigned to the namespace node.")
	public String[] tags;
	@ApiField(description = "Version of package in which the namespace node was created.")
	public String since;
	@ApiField(description = "Whether the namespace node has been deprecated.")
	public boolean deprecated;
	@ApiField(description = "Whether the namespace node can be referenced from outside the package.")
	public boolean isVisible;
	/**
	 * As on input, the field is typed as the base permissions record so either variant fits;
	 * readers that need the internal execute-check flag must test for the service subtype.
	 */
	@ApiField(description = "Node permissions.", oneOf = { "com.zallador.is.admin.rec.node.NodePermissions", "com.zallador.is.admin.rec.node.ServicePermissions" })
	public NodePermissions nodePermissions;
	@ApiField(description = "Service auditing settings.")
	public AuditSettings auditsettings;
	@ApiField(description = "Input and output fields to log during service auditing.")
	public LoggedFields loggedFields;
}
