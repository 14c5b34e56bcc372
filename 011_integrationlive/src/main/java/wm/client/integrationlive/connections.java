/*
 * Each service reads the connection key (alias, stage, tenant alias) from the pipeline through
 * key(), looks the connection up in UMConnectionManager and writes its outcome back into the same
 * pipeline through answer. A running listener is stopped by invoking disableListener with only the
 * key fields before its connection is replaced, disabled or deleted. After a save, the listener is
 * started again only when the new data is enabled. Create and upsert share save, which differs
 * only in whether an existing key is refused. Listing is the one service that writes no status or
 * message.
 */
package wm.client.integrationlive;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.connector.um.UMConnection;
import com.zallador.is.integrationlive.connector.um.UMConnectionKey;
import com.zallador.is.integrationlive.connector.um.UMConnectionManager;
import com.zallador.is.integrationlive.connector.um.UMConnectorConstants;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Services over the UM connections (connections.cnf): each has an alias, a stage (stage00 when
 * none is given) and a tenant alias (default when none is given). An enabled connection has its
 * listener running; the listener services of wm.client.integrationlive.listeners start and stop
 * it. Each service answers status (Success or Error) and message.
 */
public final class connections {

	/**
	 * Folder of the listener services; each is invoked with the pipeline built by keyData, not
	 * with the connection's other fields.
	 */
	private static final String LISTENERS = "wm.client.integrationlive.listeners";
	/**
	 * Pipeline key for the tenant alias, and also the key that save stores it under, which
	 * UMConnection.getTenantAlias reads back.
	 */
	private static final String TENANT_ALIAS = "tenantAlias";
	/**
	 * The password is read from the pipeline but never copied into the connection's fields; save
	 * hands it to setPassword instead.
	 */
	private static final String PASSWORD = "password";

	private connections() {
	}

	/** UMConnections: every connection, sorted by alias. */
	public static void listUMConnections(IData pipeline) {
		IDataUtil.put(pipeline.getCursor(), "UMConnections", UMConnectionManager.instance().listIntegrationLiveConnections());
	}

	/** Adds a connection; refuses one whose key exists. */
	public static void createUMConnection(IData pipeline) throws ServiceException {
		save(pipeline, false);
	}

	/** Adds a connection, or replaces the one with its key. */
	public static void upsertUMConnection(IData pipeline) throws ServiceException {
		save(pipeline, true);
	}

	/** Stops the connection's listener and keeps it disabled. */
	public static void disableUMConnection(IData pipeline) throws ServiceException {
		UMConnectionManager mgr = UMConnectionManager.instance();
		UMConnectionKey key = key(pipeline);
		// The stored connection itself is needed, not just its existence, because its fields are
		// copied into the disabled replacement.
		UMConnection connection = mgr.getConnection(key);
		if (connection == null) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8001", key.getAliasName()));
			return;
		}
		try {
			Service.doInvoke(LISTENERS, "disableListener", keyData(key));
			// Works on a deep copy of the stored fields, which getIData has just topped up with
			// the session count, and builds a new UMConnection from it with only the enabled flag
			// changed.
			IData data = IDataUtil.deepClone(connection.getIData());
			IDataUtil.put(data.getCursor(), UMConnectorConstants.UM_CONN_IS_ENABLED, Boolean.FALSE);
			mgr.updateConnection(key, new UMConnection(data));
			answer(pipeline, true, IntegrationLiveUtils.getMessage("21.8011", key.getAliasName()));
		} catch (Exception e) {
			// Any failure, including one from the listener service, is thrown rather than
			// answered, so the caller gets no status.
			throw new ServiceException(e);
		}
	}

	/** Stops the connection's listener and deletes it; refused while an application uses it. */
	public static void removeUMConnection(IData pipeline) throws ServiceException {
		UMConnectionManager mgr = UMConnectionManager.instance();
		UMConnectionKey key = key(pipeline);
		// An unknown key is answered as Error without touching any listener.
		if (!mgr.isConnectionExists(key)) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8001", key.getAliasName()));
			return;
		}
		try {
			Service.doInvoke(LISTENERS, "disableListener", keyData(key));
			// When the manager refuses the delete with an IntegrationLiveException, the listener
			// is already stopped; the catch below restarts it if the connection is still stored
			// and enabled, so a refused delete leaves it running as before.
			mgr.deleteConnection(key);
			answer(pipeline, true, IntegrationLiveUtils.getMessage("21.8009", new Object[] { key.getAliasName(), key.getStage() }));
		} catch (IntegrationLiveException e) {
			try {
				UMConnection connection = mgr.getConnection(key);
				if (connection != null && connection.isEnabled()) {
					Service.doInvoke(LISTENERS, "enableListener", keyData(key));
				}
			} catch (Exception ex) {
				throw new ServiceException(ex);
			}
			// Answered as Error with the alias, the stage and the manager's reason; only a failure
			// while restarting is thrown.
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8031", new Object[] { key.getAliasName(), key.getStage(), e.getMessage() }));
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * replace is false for create and true for upsert. The new connection is built only from the
	 * listed fields present in the pipeline, so an upsert does not merge with the stored one. For
	 * example, upserting an enabled connection with only alias and run-as user stores no enabled
	 * flag, so isEnabled defaults to false and the listener stopped at the update is not started
	 * again.
	 */
	private static void save(IData pipeline, boolean replace) throws ServiceException {
		IDataMap in = new IDataMap(pipeline);
		// Alias and run-as user are checked before the key is built, so a missing one is answered
		// without looking up any connection.
		if (in.getAsNonEmptyString(UMConnectorConstants.UM_CONN_ALIAS_NAME) == null) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8003"));
			return;
		}
		if (in.getAsNonEmptyString(UMConnectorConstants.UM_CONN_RUN_SERVICE_AS_USER) == null) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8006"));
			return;
		}
		UMConnectionManager mgr = UMConnectionManager.instance();
		UMConnectionKey key = key(pipeline);
		boolean exists = mgr.isConnectionExists(key);
		if (exists && !replace) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8002", key.getAliasName()));
			return;
		}
		IDataMap data = new IDataMap();
		for (String field : new String[] { UMConnectorConstants.UM_CONN_ALIAS_NAME, UMConnectorConstants.UM_CONN_DESCRIPTION,
				UMConnectorConstants.INTEGRATION_LIVE_STAGE_DISPLAY, UMConnectorConstants.UM_CONN_RNAME_URLS, UMConnectorConstants.UM_CONN_USER_NAME,
				UMConnectorConstants.UM_CONN_WINDOW_SIZE, UMConnectorConstants.UM_CONN_RETRY, UMConnectorConstants.TIME_TO_LIVE,
				UMConnectorConstants.TIME_TO_LIVE_CACHE, UMConnectorConstants.ON_PREMISE_HOSTS, UMConnectorConstants.UM_CONN_FILTER,
				UMConnectorConstants.UM_CONN_PROPERTIES, UMConnectorConstants.UM_CONN_RUN_SERVICE_AS_USER, UMConnectorConstants.UM_CONN_IS_ENABLED,
				UMConnectorConstants.IS_FOR_ADMIN_USE, UMConnectorConstants.UM_KS_ALIAS, UMConnectorConstants.UM_TS_ALIAS,
				UMConnectorConstants.UM_KEY_ALIAS, UMConnectorConstants.ENABLE_COMPRESSION }) {
			if (in.get(field) != null) {
				data.put(field, in.get(field));
			}
		}
		// Stage and tenant alias are always written from the key, so the stored connection carries
		// the defaults key() chose and its getKey equals the key used here.
		data.put(UMConnectorConstants.INTEGRATION_LIVE_STAGE, key.getStage());
		data.put(TENANT_ALIAS, key.getTenantAlias());
		UMConnection connection = new UMConnection(data.getIData());
		try {
			// The password goes to the vault under a handle derived from the key, before the
			// connection is inserted or updated; a missing or empty password means setPassword is
			// not called.
			if (in.getAsNonEmptyString(PASSWORD) != null) {
				connection.setPassword(in.getAsString(PASSWORD));
			}
			if (exists) {
				// Replacing stops the old listener first; an insert has no listener to stop.
				Service.doInvoke(LISTENERS, "disableListener", keyData(key));
				mgr.updateConnection(key, connection);
			} else {
				mgr.insertConnection(connection);
			}
			// Decided from the new data only, whatever the old connection's state was.
			if (connection.isEnabled()) {
				Service.doInvoke(LISTENERS, "enableListener", keyData(key));
			}
			answer(pipeline, true, IntegrationLiveUtils.getMessage(exists ? "21.8008" : "21.8007", key.getAliasName()));
		} catch (Exception e) {
			// Unlike disable and remove, any failure here, including from the listener services or
			// the vault, is answered as Error rather than thrown.
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.8012", new Object[] { key.getAliasName(), e.getMessage() }));
		}
	}

	/**
	 * The stage defaults to that of DEFAULT_UM_CONNECTION_KEY and the tenant to
	 * DEFAULT_CONNECTOR_ALIAS, the same default UMConnection.getTenantAlias uses, so a key built
	 * here equals that of a stored connection naming no tenant.
	 */
	private static UMConnectionKey key(IData pipeline) {
		IDataMap in = new IDataMap(pipeline);
		return new UMConnectionKey(in.getAsNonEmptyString(UMConnectorConstants.UM_CONN_ALIAS_NAME, ""),
				in.getAsNonEmptyString(UMConnectorConstants.INTEGRATION_LIVE_STAGE, UMConnectorConstants.DEFAULT_UM_CONNECTION_KEY.getStage()),
				in.getAsNonEmptyString(TENANT_ALIAS, UMConnectorConstants.DEFAULT_CONNECTOR_ALIAS));
	}

	/**
	 * Holds the three key fields under the same names key() reads.
	 */
	private static IData keyData(UMConnectionKey key) {
		return IDataFactory.create(new Object[][] { { UMConnectorConstants.UM_CONN_ALIAS_NAME, key.getAliasName() },
				{ UMConnectorConstants.INTEGRATION_LIVE_STAGE, key.getStage() }, { TENANT_ALIAS, key.getTenantAlias() } });
	}

	/**
	 * Writes status and message into the caller's own pipeline, next to its inputs.
	 */
	private static void answer(IData pipeline, boolean success, String message) {
		IDataMap out = new IDataMap(pipeline);
		out.put(UMConnectorConstants.STATUS_PARAM, success ? UMConnectorConstants.SUCCESS : UMConnectorConstants.ERROR);
		out.put(UMConnectorConstants.MESSAGE_PARAM, message);
	}
}
