/*
 * Update input for a group that carries only the users array; the group name is not part of it.
 */
package com.zallador.is.admin.rec.group;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A group.")
public class GroupPutIn implements Structure {
	
	@ApiField(description = "Users that belong to the group.")
	public String[] users;
	
}
