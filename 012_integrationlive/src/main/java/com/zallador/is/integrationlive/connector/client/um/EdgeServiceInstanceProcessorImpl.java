/*
 * Narrows edge service request consumption to messages tagged with this tenant's agent, agent
 * group and on-premise instance. The parent constructor runs first, then the instance ID is read
 * from the tenant account and the filter is rebuilt.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.um.UMSession;

/**
 * Consumes service invocation requests for IS services executed solely on the
 * on-premise instance.
 * 
 * 
 */
public class EdgeServiceInstanceProcessorImpl extends
		EdgeServiceProcessorImpl {
	String instanceID;

	public EdgeServiceInstanceProcessorImpl(UMSession umSession,
			String reqQueueName, String respQueueName,
			SessionPoolKey sessionPoolKey)
			throws IntegrationLiveException {
		super(umSession, reqQueueName, respQueueName, sessionPoolKey);
		instanceID = IntegrationLiveAccounts.instance().getAccount(this.umConnection.getTenantAlias())
				.getInstanceID();
		// The parent constructor already called this override while instanceID was still null, so
		// the filter must be rebuilt here.
		filter = createFilter();
	}

	/**
	 * 
	 * @return a string representing filter for this receiver
	 */
	@Override
	protected String createFilter() {
		// Example: agent a1, instance i1 and no group give agentID='a1' AND instanceID='i1' AND
		// agentGroup='default' AND isEdgeService = 'true'; a set group is lowercased.
		return "agentID='"+ agentID +"'"+" AND instanceID='"
				+ instanceID + "'" + " AND agentGroup='"
				+ (agentGroup == null ? "default" : agentGroup.toLowerCase())
				+ "'" + " AND isEdgeService = 'true'";
	}
	
}
