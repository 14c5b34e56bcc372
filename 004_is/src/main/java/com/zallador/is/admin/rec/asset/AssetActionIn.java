/*
 * Input record for enabling or disabling one asset on one agent, choosing a live change or a
 * manifest-only change.
 */
package com.zallador.is.admin.rec.asset;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Asset configuration for some Action.")
public class AssetActionIn implements Structure, Validatable {

	@ApiField(description = "AgentId of the edge runtime where asset is to be enabled/disabled")
	public String agentID;

	@ApiField(description = "The action to take on the asset.", validValues = {"enable", "disable"})
	public String action;

	/**
	 * This is a primitive boolean, so a request that never sets it reads false, which per the
	 * description means only the manifest changes.
	 */
	@ApiField(description = "If true performs the action on the actual asset else only update the agent-manifest file.")
	public boolean updateAsset;
	
}
