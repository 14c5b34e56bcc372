/*
 * Input record for a group, with a required name and an optional array of user names; it has the
 * same shape as GroupOut.
 */
package com.zallador.is.admin.rec.group;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/* Records for Groups */
@ApiRec(description = "A group.")
public class GroupIn implements Structure {
	
	@ApiField(description = "Group name.", required = true)
	public String groupName;	
	
	@ApiField(description = "Users that belong to the group.")
	public String[] users;
	
}
