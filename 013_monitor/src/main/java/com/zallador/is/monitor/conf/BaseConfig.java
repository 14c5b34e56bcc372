package com.zallador.is.monitor.conf;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.lucene.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for YAML configuration
 */
public abstract class BaseConfig {

	/**
	 * Created lazily by getParseErrors(), so callers always get a list and never null.
	 */
	List<ConfigurationException> parseErrors = null; 
	
	public List<ConfigurationException> getParseErrors() {
		if (this.parseErrors == null)
			this.parseErrors = new ArrayList<ConfigurationException>();
		return this.parseErrors;
	}

	/**
	 * Log all parse errors in the server log file
	 */
	protected void logErrors() {
		if (getParseErrors().size() > 0) {
			for (ConfigurationException ce : getParseErrors())
				Utils.logInternalEvent(EventType.ERROR, null, ce);
		}
	}
	
	/**
	 * Add the exception to the list of parse errors
	 * @param ce 
	 */
	protected final void addError(ConfigurationException ce) {
		// A null exception is ignored, so the error list never holds null entries.
		if (ce != null)
			getParseErrors().add(ce);
	}
	
	/**
	 * Get the Lucene field whose name matches the given field name
	 * @param fieldName
	 * @return the Lucene field if found; otherwise null
	 */
	public Field getField(String fieldName) {
		Field field = null;
		// Null or empty names return null without touching the configuration singleton.
		if (StringUtils.isNotEmpty(fieldName)) {
			field = ConfigManager.getDefault().getCoreConfig().getCoreField(fieldName);
		}
		return field;
	}
}
