package com.wm.app.b2b.server.ilive;

import com.wm.app.b2b.server.Server;

/**
 * Where this server runs in the hybrid set-up: inside the cloud (iLive), or as the cloud-side
 * origin that edge runtimes report to (the JVM system property watt.server.ilive.origin).
 */
public final class ILiveUtil {

	private ILiveUtil() {
	}

	public static boolean inILive() {
		return Server.inILive();
	}

	public static boolean inOrigin() {
		return Boolean.getBoolean("watt.server.ilive.origin");
	}
}
