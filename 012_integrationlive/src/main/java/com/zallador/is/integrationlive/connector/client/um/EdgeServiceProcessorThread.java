package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;

/**
 * Thread class responsible for the invocation and processing of streamed edge
 * service requests.
 * 
 * 
 */
public class EdgeServiceProcessorThread extends
		ServiceProcessorThread {

	/**
	 * Adds no state. Only the shared application check and the service type text differ from
	 * ServiceProcessorThread.
	 */
	public EdgeServiceProcessorThread(
			ServiceProcessorImpl serviceProcessor, nConsumeEvent req,
			String respQueueName, String runServiceAsUser,
			ControlledOnPremiseSvcThreadPool svcThreadPool, long timeToLive,
			SessionPoolKey sessionPoolKey) {
		super(serviceProcessor, req, respQueueName, runServiceAsUser,
				svcThreadPool, timeToLive, sessionPoolKey);
	}

	/**
	 * Edge runtime services skip the shared application check.
	 * 
	 * @param applicationName
	 *            name of the application to be checked
	 *            
	 */
	@Override
	protected void checkIfApplIsShared(String applicationName) {
		// do nothing...
	}

	/**
	 * 
	 * @return type of the service to be displayed in error message.
	 */
	@Override
	protected String getServiceType() {
		// Error messages use this text to name the failing service type.
		return "edge runtime service";
	}
}
