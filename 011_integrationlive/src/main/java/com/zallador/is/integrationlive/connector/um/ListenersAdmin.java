package com.zallador.is.integrationlive.connector.um;

import com.zallador.is.integrationlive.IntegrationLiveException;

/**
 * Responsible for listeners administration
 *
 */
public interface ListenersAdmin {
	
	/**
	 * Start listener for given umConnection.
	 *
	 * @param umConnection
	 * @throws IntegrationLiveException
	 */
	public void startListener(UMConnection umConnection) throws IntegrationLiveException;
	
	/**
	 * Stop listener for given umConnection
	 *
	 * @param umConnection
	 * @throws IntegrationLiveException
	 */
	public void stopListener(UMConnection umConnection) throws IntegrationLiveException;

	public void refreshListener(UMConnection umConnection) throws IntegrationLiveException;


	/**
	 * Check and start monitor thread.
	 *
	 * @throws IntegrationLiveException
	 */
	public void checkAndStartMonitor() throws IntegrationLiveException;
}
