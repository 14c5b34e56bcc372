/*
 * Lists every JDBC connection pool alias.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="All JDBC connection pool aliases on Integration Server.")
public class JDBCPoolAliasOut implements Structure {
	/**
	 * Each entry is either a Link or a full JDBCPoolAlias, hence the Object type; check its type
	 * before casting it.
	 */
	@ApiField(description="All JDBC connection pool aliases",
		oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.jdbc.JDBCPoolAlias"}
	)
	public Object[] poolAliases; 
}
