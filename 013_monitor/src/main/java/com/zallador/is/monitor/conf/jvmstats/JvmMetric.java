package com.zallador.is.monitor.conf.jvmstats;

import com.zallador.is.monitor.api.Keyable;
import com.zallador.is.monitor.conf.Field;

import java.io.Serializable;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Instances of this class represent a metric's location and configuration from
 * a related file (i.e. <code>jvmstats.yml</code>).
 */
public class JvmMetric implements Serializable, Keyable {
	/** Serial version UID */
	public static final long serialVersionUID = 1L;

	private ObjectName objNamePath = null;
	private QueryExp queryExp = null;

	private Field field = null;

	private String attrName = null;
	private String operName = null;
	private String customName = null;
	private String argName = null;

	/**
	 * JvmStatisticsConfig sets this to true when another metric in the same section has the same
	 * key.
	 */
	private boolean cacheable = false;

	/**
	 * The MBean name, the field and the field's name are required, and toString starts from the
	 * field's name. All other attributes are optional and stay null.
	 */
	public JvmMetric(ObjectName objNamePath, Field field) {
		if (objNamePath == null) {
			throw new IllegalArgumentException("'objNamePath' is a required parameter");
		}

		if (field == null) {
			throw new IllegalArgumentException("'field' is a required parameter");
		}

		if (field.getName() == null) {
			throw new IllegalStateException("'field.name' is a required parameter");
		}

		this.objNamePath = objNamePath;
		this.field = field;
	}

	/**
	 * Returns state of whether to cache related invokable requests or not.
	 * 
	 * @return <code>true</code> if caching, otherwise <code>false</code>
	 */
	public boolean isCacheable() {
		return cacheable;
	}

	/**
	 * Should the related invokable requests be cached or not.
	 * 
	 * @param state <code>true</code>=Yes, <code>false</code>=No.
	 */
	public void setCacheable(boolean state) {
		this.cacheable = state;
	}

	/**
	 * @return the attrName
	 */
	public String getAttrName() {
		return attrName;
	}

	/**
	 * @param attrName the attrName to set
	 */
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * @return the operName
	 */
	public String getOperName() {
		return operName;
	}

	/**
	 * @param operName the operName to set
	 */
	public void setOperName(String operName) {
		this.operName = operName;
	}

	/**
	 * @return the customName
	 */
	public String getCustomName() {
		return customName;
	}

	/**
	 * @param customName the customName to set
	 */
	public void setCustomName(String customName) {
		this.customName = customName;
	}

	/**
	 * @return the argName
	 */
	public String getArgName() {
		return argName;
	}

	/**
	 * @param argName the argName to set
	 */
	public void setArgName(String argName) {
		this.argName = argName;
	}

	public Field getField() {
		return this.field;
	}

	public ObjectName getObjNamePath() {
		return this.objNamePath;
	}

	public QueryExp getQueryExp() {
		return queryExp;
	}

	public void setQueryExp(QueryExp queryExp) {
		this.queryExp = queryExp;
	}

	@Override
	public String toString() {
		// Empty strings replace unset names so each pipe-separated slot keeps its position.
		StringBuilder sb = new StringBuilder(field.getName()).append("[ ").append(objNamePath).append("|")
				.append(attrName == null ? "" : attrName).append("|").append(operName == null ? "" : operName)
				.append("|").append(customName == null ? "" : customName).append("|")
				.append(argName == null ? "" : argName).append("]");
		return sb.toString();
	}

	/**
	 * Returns an internal key value for this class's instance.
	 * 
	 * @return A internal key string this class.
	 */
	@Override
	public String getKey() {
		// The key leaves out the MBean name and the field, so metrics that read the same attribute
		// or operation with the same custom method and arg share a key. If operName is set, it
		// replaces attrName in the key. Example: attrName "HeapMemoryUsage", no operName and arg
		// "used" give "HeapMemoryUsage||used". A null attrName with no operName appends "null".
		StringBuilder sb = new StringBuilder();

		if (operName == null) {
			sb.append(attrName);
		} else {
			sb.append(operName);
		}
		sb.append("|").append(customName == null ? "" : customName).append("|")
				.append(argName == null ? "" : argName);
		return sb.toString();
	}

}
