package wm.client.integrationlive;

import com.zallador.is.integrationlive.connector.client.um.ListenersManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

/**
 * Services over the listeners that take requests from the cloud off the enabled UM connections'
 * queues. startListeners is the server's start-up hook for them; enableListener and
 * disableListener take a connection's aliasName, stage and tenantAlias.
 */
public final class listeners {

	private listeners() {
	}

	/** Starts every enabled connection's listener once the server has started. */
	public static void startListeners(IData pipeline) throws ServiceException {
		ListenersManager.instance().startListeners(pipeline);
	}

	public static void stopListeners(IData pipeline) throws ServiceException {
		ListenersManager.instance().stopListeners(pipeline);
	}

	public static void enableListener(IData pipeline) throws ServiceException {
		ListenersManager.instance().enableListener(pipeline);
	}

	public static void disableListener(IData pipeline) throws ServiceException {
		ListenersManager.instance().disableListener(pipeline);
	}
}
