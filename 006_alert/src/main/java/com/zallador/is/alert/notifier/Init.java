package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

/**
 * This class is responsible for initializing AlertingFramework and
 * NotifierRegistry.
 *
 */
public class Init {
	/**
	 * Constructs a Init Object; initializes AlertingFramework and
	 * NotifierRegistry, logging any failure
	 */
	public Init() {
		try {
			AlertingFramework.init();
			NotifierRegistry.init();
		} catch (Exception e) {
			Server.logError(e);

			JournalLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, NotifierMsgBundle.FAC, new Object[] { Server.getErrorText(e) });
		}

	}
}
