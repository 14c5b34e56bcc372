/*
 * Request record with the updates to apply to a namespace node: display and tagging data,
 * visibility and deprecation flags, permissions, and auditing settings.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates to make to a namespace node.")
public class NodeIn implements Structure {
	@ApiField(description = "Display name associated with the namespace node.")
	public String displayName;
	/**
	 * The primitive booleans here start as false in a new instance and cannot hold null, so an
	 * unset flag reads the same as an explicit false.
	 */
	@ApiField(description = "Whether this namespace node has been marked as favorite in webMethods.io. "
							+ "In webMethods.io users can customize the display to show favorites only.")
	public boolean favorite;
	@ApiField(description = "List of tags to assign to namespace node.")
	public String[] tags;
	@ApiField(description = "Version of package in which the namespace node was created.")
	public String since;
	@ApiField(description = "Whether the namespace node has been deprecated.")
	public boolean deprecated;
	@ApiField(description = "Whether the namespace node can be referenced from outside the package.")
	public boolean isVisible;
	/**
	 * Declared as the base permissions type while oneOf also allows the service variant, which
	 * extends it and so fits this field.
	 */
	@ApiField(description = "Namespace node permissions.", oneOf = { "com.zallador.is.admin.rec.node.NodePermissions", "com.zallador.is.admin.rec.node.ServicePermissions" })
	public NodePermissions nodePermissions;
	@ApiField(description = "Service auditing settings.")
	public AuditSettings auditsettings;
	@ApiField(description = "Input and output fields to log during service auditing.")
	public LoggedFields loggedFields;
}
