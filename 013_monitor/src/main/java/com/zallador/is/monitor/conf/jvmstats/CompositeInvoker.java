package com.zallador.is.monitor.conf.jvmstats;

import java.io.Serializable;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the value of a {@link JvmMetric} from a {@link CompositeData} object,
 * using the metric's argument name as the item key.
 * 
 * @see JvmMetricInvoker
 */
public class CompositeInvoker implements JvmMetricInvoker {

	/**
	 * Returns null when args is null or empty, or when jvmMetric is null. Only args[0] is read,
	 * and it must be a CompositeData.
	 */
	@Override
	public Serializable invokeOperation(final JvmMetric jvmMetric, ObjectName objName, final Object... args) {
		Serializable serVal = null;
		String argName = null;
		if (args != null && args.length > 0 && jvmMetric != null) {
			try {

				final CompositeData compositeObj = (CompositeData) args[0];
				argName = jvmMetric.getArgName();

				serVal = (Serializable) invokeComposite(compositeObj, argName);

			} catch (Exception e) {
				// Any failure, including a failed cast of args[0] or of the item, is rethrown
				// unchecked with the arg name. The name is null if the failure happened before it
				// was read.
				throw new RuntimeException(String.format("Error jvm stats data from a custom method (%s).  Details: %s",
						argName, e.getMessage()), e);
			}
		}
		return serVal;
	}

	/**
	 * Reads an item from a {@link CompositeData} object given the key specified
	 * by the argName parameter.
	 * 
	 * @param compositeData The composite data to be read.
	 * @param argName       The "index" key used to access data in the
	 *                      <code>compositeData</code>
	 * @return the object (retrieved by the given argName key) of the composite
	 *         data, otherwise <code>null</code>
	 */
	public static Object invokeComposite(CompositeData compositeData, String argName) {
		Object objVal = null;
		// A null or empty key, or null data, yields null without calling get.
		if (StringUtils.isNotEmpty(argName) && compositeData != null) {
			objVal = compositeData.get(argName);
		}
		return objVal;
	}

}
