package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertingFramework;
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

			JournalLogger.logError(999, 175, new Object[] { Server.getErrorText(e) });
		}

	}
}
