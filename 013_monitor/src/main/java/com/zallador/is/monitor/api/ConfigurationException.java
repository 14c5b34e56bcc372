package com.zallador.is.monitor.api;

/**
 * Exception thrown if an error occurs during module configuration.
 */
public class ConfigurationException extends MonitorException {
    public ConfigurationException(String message, Throwable t) { super(message,t);  }

	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * Bundle-key form with no cause; passes null as the cause.
	 */
	public ConfigurationException(String bundleKey, Object[] subs) {
	    this(bundleKey, subs, null);
	}

    /**
     * @param bundleKey the messagebundle key
     * @param subs the parameters for this error message
     * @param t the cause
     */
    public ConfigurationException(String bundleKey, Object[] subs, Throwable t) {
      super(bundleKey, subs, t);
    }

    /**
     * These overrides return the fields that MonitorException stored, not values recomputed here.
     */
    @Override
    public String getBundleKey() {
      return super.bundleKey;
    }
    
    @Override
    public Object[] getSubs() {
      return super.subs;
    }
    
    /**
     * Returns the stored message field rather than Throwable's own detail message.
     */
    @Override
    public String getMessage() {
        return super.message;
    }
}
