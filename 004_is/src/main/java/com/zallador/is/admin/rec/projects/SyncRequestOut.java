/*
 * Response record for a sync request, holding one required result string; its record description
 * is empty.
 */
package com.zallador.is.admin.rec.projects;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "")
public class SyncRequestOut implements Structure { 
	/**
	 * Result of the operation.
	 */
	@ApiField(description = "Result of the operation.", required = true)
	public String result;
}
