/*
 * Response record for all user accounts. Each element is either a Link or a full UserOut, as the
 * oneOf list allows, which is why the array is typed Object[].
 */
package com.zallador.is.admin.rec.user;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the user accounts in Integration Server.")
public class Users implements Structure {
	@ApiField(description = "All user accounts.", 
	oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.user.UserOut" })
	public Object[] users;
}
