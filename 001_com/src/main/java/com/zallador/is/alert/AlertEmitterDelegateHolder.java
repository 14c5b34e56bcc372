package com.zallador.is.alert;

/**
 * Alert emitter Delegate Strategy holder. Is Singleton. Use {@link #getInstance()} to
 * acquire the instance. Use {@link #setDelegate(AlertEmitterDelegate)} to specify the emitter
 * delegate to use.
 */
public class AlertEmitterDelegateHolder {

	private static AlertEmitterDelegateHolder instance = new AlertEmitterDelegateHolder();

	/**
	 * Null until setDelegate is called, so callers of getDelegate must expect null.
	 */
	private AlertEmitterDelegate delegate;

	private AlertEmitterDelegateHolder() {
	}
	
	/**
	 * Returns the singleton {@link AlertEmitterDelegateHolder} instance.
	 * @return Singleton instance.
	 */
	public static AlertEmitterDelegateHolder getInstance() {
		return instance;
	}

	public AlertEmitterDelegate getDelegate() {
		return delegate;
	}
	
	public AlertEmitterDelegateHolder setDelegate(AlertEmitterDelegate delegate) {
		this.delegate = delegate;
		// Returns the holder so calls can be chained after getInstance().
		return this;
	}

}
