package com.zallador.is.scaffolding.util;

import com.wm.app.b2b.server.Server;

/**
 * The server's link to the cloud, as the scaffolding needs it.
 */
public final class CloudUtils {

	private CloudUtils() {
	}

	/** Synchronization with the cloud is allowed only while an edge server is connected. */
	public static boolean isSynchronizationAllowed() {
		return Server.isEdgeServerConnected();
	}
}
