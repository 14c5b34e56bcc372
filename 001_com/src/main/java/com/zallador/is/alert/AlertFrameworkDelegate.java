package com.zallador.is.alert;

import com.wm.data.IData;

import java.util.List;

/**
 * What the server's code asks of the alerting framework; the framework sets its implementation
 * in AlertFrameworkDelegateHolder when it starts.
 */
public interface AlertFrameworkDelegate {

	boolean isEmissionEnabled(int channelId);

	/** Returns the new alert's id, or -1 when it was not emitted. */
	long emit(int channelId, AlertConstants.Severity severity, String subject,
			AlertConstants.ContentType contentType, String content);

	long markAllAsRead(int[] channels);

	long markAllAsRead(String notifierName, int[] channels);

	List<IData> bridgeAlertsWithWMIO(String agentName);

	void registerDefaultERTNotifier();

	void deRegisterDefaultERTNotifier();
}
