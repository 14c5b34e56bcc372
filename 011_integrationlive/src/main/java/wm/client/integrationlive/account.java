package wm.client.integrationlive;

import com.zallador.is.integrationlive.ILiveTransferInfo;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.Status;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.um.UMConnectorConstants;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.Collections;

/**
 * Services over the tenant connections (accounts.cnf). Each answers status (Success or Error) and
 * message.
 */
public final class account {

	private account() {
	}

	/**
	 * Creates or changes the tenant connection named by alias (the default one when none is
	 * given) from username, password, iliveURL and isEnabled (true when not given), then loads
	 * its settings (messaging URL, stages, queues) from the cloud and saves accounts.cnf.
	 */
	public static void updateAccountInfo(IData pipeline) throws ServiceException {
		IDataMap in = new IDataMap(pipeline);
		String alias = in.getAsNonEmptyString("alias", IntegrationLiveAccounts.DEFAULT_ACCOUNT_NAME);
		IntegrationLiveAccounts accounts = IntegrationLiveAccounts.instance();
		try {
			IntegrationLiveAccountInfo info = accounts.getAccount(alias);
			boolean isNew = info == null;
			if (isNew) {
				info = new IntegrationLiveAccountInfo();
				info.setAlias(alias);
			}
			if (in.get("username") != null) {
				info.setUsername(in.getAsString("username"));
			}
			if (in.get("password") != null) {
				info.setPassword(in.getAsString("password"));
			}
			if (in.get("iliveURL") != null) {
				info.setiLiveURL(in.getAsString("iliveURL"));
			}
			info.setEnabled(in.getAsBoolean("isEnabled", Boolean.TRUE));
			if (isNew) {
				info.validate();
				accounts.addAccount(info);
			} else {
				accounts.updateAccount(info);
			}
			accounts.saveILiveAccounts();
			ILiveTransferInfo loaded = accounts.loadAccountInfoFromIntegrationLive(Collections.singleton(alias));
			answer(pipeline, loaded.getStatus() == Status.GREEN, IntegrationLiveUtils.createLogMessage(loaded));
		} catch (IntegrationLiveException e) {
			answer(pipeline, false, e.getMessage());
		}
	}

	/** Reports status (such as RUNNING or DONE) to the cloud for tenantAlias, or every edge one. */
	public static void sendEdgeStatusToCloud(IData pipeline) throws ServiceException {
		IDataMap in = new IDataMap(pipeline);
		try {
			IntegrationLiveAccounts.instance().sendEdgeStatusToCloud(in.getAsString("status"), in.getAsNonEmptyString("tenantAlias"));
		} catch (IntegrationLiveException e) {
			throw new ServiceException(e);
		}
	}

	private static void answer(IData pipeline, boolean success, String message) {
		IDataMap out = new IDataMap(pipeline);
		out.put(UMConnectorConstants.STATUS_PARAM, success ? UMConnectorConstants.SUCCESS : UMConnectorConstants.ERROR);
		out.put(UMConnectorConstants.MESSAGE_PARAM, message);
	}
}
