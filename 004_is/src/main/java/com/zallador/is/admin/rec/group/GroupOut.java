/*
 * Output record for a group, with a name marked required and the users in it, mirroring GroupIn
 * field for field.
 */
package com.zallador.is.admin.rec.group;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A group.")
public class GroupOut implements Structure {
	
	@ApiField(description = "Group name.", required = true)
	public String groupName;	
	
	@ApiField(description = "Users that belong to the group.")
	public String[] users;
	
}
