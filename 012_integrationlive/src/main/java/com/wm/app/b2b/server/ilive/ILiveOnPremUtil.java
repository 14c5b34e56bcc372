package com.wm.app.b2b.server.ilive;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;

/**
 * What the on-premise side of the hybrid set-up tells the cloud.
 */
public final class ILiveOnPremUtil {

	private ILiveOnPremUtil() {
	}

	/** Reports status for the edge runtime tenant connection alias, or for all when it is null. */
	public static void sendStatusToCloud(String status, String tenantAlias) throws IntegrationLiveException {
		IntegrationLiveAccounts.instance().sendEdgeStatusToCloud(status, tenantAlias);
	}
}
