package wm.client.integrationlive;

import com.wm.data.IData;

/**
 * The cloud's check that an on-premise server answers; shared with every application.
 */
public final class admin {

	private admin() {
	}

	public static void ping(IData pipeline) {
		// answering is all a ping asks
	}
}
