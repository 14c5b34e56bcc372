/*
 * Input record for an administrative request on a JDBC function, carrying one required string that
 * names the action.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
   description="Administrative actions for a JDBC function"
)
public class JDBCFunctionAliasIn implements Structure {

	@ApiField(description="Action", required=true)
	public String action;
}
