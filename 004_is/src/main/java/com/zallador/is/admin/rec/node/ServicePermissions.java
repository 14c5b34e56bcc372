/*
 * Extends the node permissions record with one flag for services, so it carries the four access
 * lists plus whether the execute check also applies to internal invocations.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Permissions for a service node.")
public class ServicePermissions extends NodePermissions implements Structure {
	@ApiField(description = "Whether Integration Server always checks the execute ACL assigned to the service "
							+ "including when the service is invoked internally.")
	public boolean enforceInternalAclChecks;
}
