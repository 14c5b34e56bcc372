package com.wm.util;

/**
 * Base of the exceptions whose message can be given as plain text or taken from a cause;
 * subclasses that resolve their text from a message bundle override getMessage().
 */
public class LocalizedException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalizedException() {
		super();
	}

	public LocalizedException(String msg) {
		super(msg);
	}

	public LocalizedException(Throwable t) {
		super(t);
	}

	private Class<?> bundleClass;
	private String bundleKey;
	private Object[] subs;

	/** A message taken from the bundle class under the key; sourceId names where it arose. */
	public LocalizedException(Class<?> bundleClass, String bundleKey, String sourceId) {
		this(bundleClass, bundleKey, sourceId, (Object[]) null);
	}

	public LocalizedException(Class<?> bundleClass, String bundleKey, String sourceId, String sub) {
		this(bundleClass, bundleKey, sourceId, new Object[] { sub });
	}

	public LocalizedException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
		super(bundleKey);
		this.bundleClass = bundleClass;
		this.bundleKey = bundleKey;
		this.subs = subs;
	}

	public String getMessage() {
		return bundleClass == null ? super.getMessage() : getLocalizedMessage(java.util.Locale.getDefault());
	}

	/** The bundle message in the locale (the key when the bundle lacks it), or the plain message. */
	public String getLocalizedMessage(java.util.Locale locale) {
		if (bundleClass == null)
			return super.getMessage();
		try {
			String pattern = java.util.ResourceBundle.getBundle(bundleClass.getName(),
				locale == null ? java.util.Locale.getDefault() : locale).getString(bundleKey);
			return subs == null ? pattern : java.text.MessageFormat.format(pattern, subs);
		} catch (java.util.MissingResourceException e) {
			return bundleKey;
		}
	}
}
