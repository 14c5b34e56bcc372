/*
 * Result of an asset action or update, reporting status and a message as free text. It implements
 * only Structure, unlike the asset input records, which also implement Validatable.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of the administrative action on asset.")
public class AssetUpdateOut implements Structure {

	@ApiField(description = "Whether the action was a success or a failure.", required = false)
	public String status;
	
	@ApiField(description = "Message regarding successful action or the reason for failure.", required = false)
	public String message;
	
}
