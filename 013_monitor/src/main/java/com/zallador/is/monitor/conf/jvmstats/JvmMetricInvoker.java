package com.zallador.is.monitor.conf.jvmstats;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Implementations of this interface process MBean data into values
 * retrievable by {@link JvmMetric} instances.
 * 
 * @see JvmMetric
 */
public interface JvmMetricInvoker {

	/**
	 * Processes a {@link JvmMetric} and composite data object. The operation
	 * should return a value that can be stored by a related logging engine.
	 * 
	 * @param jvmMetric The target definition that defines the data to be retrieved.
	 * @param objNam    The MBean name.
	 * @param args      The arguments that define the fields used to retrieve the data.
	 * @return A value that can be stored by the related logging engine. Logging
	 *         engines follow the Lucene value specifications defined by
	 *         {@link org.apache.lucene.document.Document}. <br>
	 *         If the operation encounters an "expected error", <code>null</code>
	 *         should be returned. However, if an error occurs that should result in
	 *         the termination of a thread or some similar behavior, the method
	 *         should throw an exception.
	 */
	public Serializable invokeOperation(final JvmMetric jvmMetric, ObjectName objNam, final Object... args);
}
