/*
 * Input for changing asset property values on one agent, given as a list of key and value pairs. A
 * flag chooses between changing the live asset or only the agent manifest.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Asset configuration for Update.")
public class AssetUpdateIn implements Structure, Validatable {

	@ApiField(description = "AgentId of the agent where asset is to be updated")
	public String agentID;

	@ApiField(description = "An array of properties whose value is updated.", required = false, oneOf={"com.zallador.is.admin.rec.asset.AssetPropertyIn"})
	public Object[] properties;

	/**
	 * This is a primitive boolean; when left unset it reads false, which is the manifest-only
	 * case.
	 */
	@ApiField(description = "If true performs the update on the actual asset else only update the agent-manifest file ")
	public boolean updateAsset;
	
}
