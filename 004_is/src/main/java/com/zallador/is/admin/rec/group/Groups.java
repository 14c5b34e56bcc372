/*
 * Output list of groups in which each Object[] element may be a Link or a full GroupOut, as its
 * oneOf allows.
 */
package com.zallador.is.admin.rec.group;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the groups in Integration Server.")
public class Groups implements Structure {

	@ApiField(description = "All groups.",
			oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.group.GroupOut"})
	public Object[] groups;
	
}
