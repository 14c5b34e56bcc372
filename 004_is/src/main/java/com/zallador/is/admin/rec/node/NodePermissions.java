/*
 * Permissions for a namespace node as four access control list assignments: list, read, write and
 * execute. The service variant extends this record with one extra flag.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.acl.AssignedACL;

@ApiRec(description = "Permissions set for a namespace node.")
public class NodePermissions implements Structure {
	@ApiField(description = "Access control list for list permission.")
	public AssignedACL aclBrowse;
	@ApiField(description = "Access control list for read permission.")
	public AssignedACL aclRead;
	@ApiField(description = "Access control list for write permission.")
	public AssignedACL aclWrite;
	@ApiField(description = "Access control list for execute permission.")
	public AssignedACL aclExecute;
}
