package com.zallador.is.alert;

/**
 * Delegate Strategy interface. To be used with AlertEmitterDelegateHolder.
 * 
 */
public interface AlertEmitterDelegate {

	/** Emits an alert with the given channel, severity, subject and content. */
	void emit(AlertConstants.Channel channel, AlertConstants.Severity severity, String subject,
			AlertConstants.ContentType contentType, String content);

}
