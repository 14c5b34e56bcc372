/*
 * Partial update body for a JDBC function that carries only the pool and the fail-fast setting.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="JDBC function fields to update.")
public class JDBCFunctionAliasPatchIn implements Structure {
	
	@ApiField(description="Alias of the connection pool at which to point the function.")
	public String pool;
	
    /**
     * Because this is a primitive boolean, an omitted value reads as false.
     */
    @ApiField(description="Whether fail-fast mode is enabled for the function.")
	public boolean failFastMode;
}
