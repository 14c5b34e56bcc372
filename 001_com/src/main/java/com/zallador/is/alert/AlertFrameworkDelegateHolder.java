package com.zallador.is.alert;

/**
 * Singleton holder of the AlertFrameworkDelegate. The delegate is null until the alerting
 * framework sets it, so callers of getDelegate must expect null.
 */
public class AlertFrameworkDelegateHolder {

	private static final AlertFrameworkDelegateHolder instance = new AlertFrameworkDelegateHolder();

	private volatile AlertFrameworkDelegate delegate;

	private AlertFrameworkDelegateHolder() {
	}

	public static AlertFrameworkDelegateHolder getInstance() {
		return instance;
	}

	public AlertFrameworkDelegate getDelegate() {
		return delegate;
	}

	public AlertFrameworkDelegateHolder setDelegate(AlertFrameworkDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
}
