package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.um.UMSession;

/**
 * Consumes service invocation requests for IS services executed solely on the
 * on-premise instance.
 * 
 * 
 */
public class EdgeServiceProcessorImpl extends
		ServiceProcessorImpl {
	String agentID;
	String agentGroup;

	public EdgeServiceProcessorImpl(UMSession umSession,
			String reqQueueName, String respQueueName,
			SessionPoolKey sessionPoolKey)
			throws IntegrationLiveException {
		super(umSession, reqQueueName, respQueueName, sessionPoolKey);
		IntegrationLiveAccountInfo account = IntegrationLiveAccounts.instance().getAccount(this.umConnection.getTenantAlias());
		agentID = account.getAgentID();
		agentGroup = account.getAgentGroup();
		// The filter is built only after agentID and agentGroup are set. Subclasses assign it
		// again once their own fields are set.
		filter = createFilter();
	}
	/**
	 * Constructs and returns a service processor thread instance for handling
	 * the received service invocation request
	 * 
	 * @param req
	 *            received service invocation request
	 * @param threadPool
	 *            thread pool used for on-premise requests
	 */
	@Override
	protected EdgeServiceProcessorThread createServiceProcessorThread(
			nConsumeEvent req, ControlledOnPremiseSvcThreadPool threadPool) {
		return new EdgeServiceProcessorThread(this, req, respQueueName,
				runServiceAsUser, threadPool, timeToLive, poolKey);
	}

	/**
	 * 
	 * @return event message ID for this queue reader
	 */
	@Override
	protected int getQueueReaderMsgId() {

		// Journal message ID the queue reader logs for edge service requests.
		return 8067;
	}

	/**
	 * 
	 * @return a string representing filter for this receiver
	 */
	@Override
	protected String createFilter() {
		// A null agentGroup selects 'default', and any other group is lowercased before it goes
		// into the selector. Only requests flagged isEdgeService = 'true' are consumed.
		return "agentID='"+ agentID+"'"+" AND agentGroup='"
				+ (agentGroup == null ? "default" : agentGroup.toLowerCase())
				+ "'" + " AND isEdgeService = 'true'";
	}
	
}
