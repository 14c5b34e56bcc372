package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.VariableConfig;
import com.zallador.is.monitor.lucene.Utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Value Object used to track the JDBC data section of the logging: statsDb:
 * section.
 * <p>
 * Example in module.yml.
 *
 * <pre>
 * logging: {buffer: {...}, # Expanded below.
 *   statsDb: {
 *     # Class name of the JDBC driver.
 *     jdbcDatasourceClass: com.microsoft.sqlserver.jdbc.SQLServerDataSource,
 *     # URL used for connecting to the schema.
 *     jdbcUrl: "jdbc:microsoft:sqlserver://mssqlServer;database=statsDatabase",
 *     # Non-standard JDBC driver properties can be set here.
 *     jdbcProps: {prop1: "value", prop2: "value"},
 *     # Define per category when SQL statements get executed.
 * 	   # Valid values: AUTO=Commit after each SQL statement; NEVER=database
 * 	   # commit managed by supporting code;  RECORDS=Commit after n records
 * 	   # logged; ELAPSED=Commit after n seconds
 *     disposition: [APIGW:AUTO, JDBC:AUTO, JMS:AUTO, FILE:RECORDS, IS:RECORDS,
 *       CACHE:ELAPSED, SESSION:ELAPSED, USER:ELAPSED],
 *     # Define per category commit thresholds.
 *     thresholds: [APIGW:1, JDBC:1, JMS:1, FILE:100, IS:100, CACHE:60,
 *       SESSION:60, USER:60]}}
 * </pre>
 */
public class ModuleJdbcConfig extends BaseModuleTypeConfig {

	/**
	 * Driver property key that carries jdbcUrl, so a datasource bean with a "url" property
	 * receives it.
	 */
	private static final String URL_KEY = "url";

	Map<String, String> jdbcMap = null;
	String jdbcDatasourceClass = null;
	String jdbcUrl = null;

	@Override
	public ModuleConfig.AliasType getAliasType() {
		return ModuleConfig.AliasType.JDBC;
	}

	/**
	 * Constructor
	 *
	 * @param parentConfig
	 *            The parent ModuleConfig object
	 * @param alias
	 *            The alias value
	 * @param jdbcDatasourceClass
	 *            The JDBC datasource driver class name (i.e.
	 *            com.microsoft.sqlserver.jdbc.SQLServerDataSource)
	 * @param jdbcUrl
	 *            The JDBC datasource connection URL (i.e.
	 *            jdbc:microsoft:sqlserver://mssqlServer;database=statsDatabase)
	 */
	public ModuleJdbcConfig(VariableConfig parentConfig, String alias, String jdbcDatasourceClass, String jdbcUrl) {
		super(parentConfig, alias);
		// Only null is rejected; an empty string passes.
		if (jdbcDatasourceClass == null) {
			throw new IllegalArgumentException("When enabled, 'jdbcDatasourceClass' is a required parameter");
		}
		if (jdbcUrl == null) {
			throw new IllegalArgumentException("When enabled, 'jdbcUrl' is a required parameter");
		}
		this.jdbcDatasourceClass = jdbcDatasourceClass;
		this.jdbcUrl = jdbcUrl;
	}

	/**
	 * Creates the map on first use and adds jdbcUrl under "url" only when that key has no value,
	 * so a url given in jdbcProps wins. This writes into the stored map; callers get a read-only
	 * view.
	 */
	public Map<String, String> getDriverProperties() {
		if (jdbcMap == null) {
			jdbcMap = new HashMap<String, String>();
		}
		if (jdbcMap.get(URL_KEY) == null) {
			jdbcMap.put(URL_KEY, jdbcUrl);
		}
		return Collections.unmodifiableMap(jdbcMap);
	}

	/**
	 * Sets the JDBC driver properties map.
	 *
	 * @param jdbcMap
	 *            The jdbc driver properties map to set
	 */
	void setDriverProperties(Map<String, String> jdbcMap) {
		if (jdbcMap == null) {
			throw new IllegalArgumentException("'jdbcMap' is a required parameter");
		}
		this.jdbcMap = jdbcMap;
	}

	/**
	 * Attempts to locate and start an instance of the users JDBC driver.
	 *
	 * @return DataSource database connection object
	 */
	public DataSource createJdbcDriverDataSource() {
		DataSource ds = null;
		try {
			// The class must be on the classpath, be a DataSource and have a public no-arg
			// constructor.
			Class<?> dsClass = Class.forName(jdbcDatasourceClass);
			Object dsObj = dsClass.newInstance();

			// Set up the datasource class using JavaBeans style setters.
			Set<String> props = new HashSet<String>(getDriverProperties().keySet());
			// A class that is not a DataSource fails this cast; the catch below reports it.
			ds = (DataSource) dsObj;
			BeanInfo bi = Introspector.getBeanInfo(dsClass);
			if (bi != null) {
				PropertyDescriptor[] pdArray = bi.getPropertyDescriptors();
				Utils.logInternalEvent(EventType.DEBUG, null, "45.9999", new Object[] {
						String.format("%s datasource driver has %s properties", jdbcDatasourceClass, pdArray == null ? 0 : pdArray.length) });
				if (pdArray != null) {
					for (int x = 0; x < pdArray.length; x++) {
						PropertyDescriptor pd = pdArray[x];
						String name = pd.getName();
						if (Utils.getCaseInsensitiveMatch(name, props, true)) {
							// Read-only bean properties have no write method and are skipped.
							Method m = pd.getWriteMethod();
							if (m != null) {
								// The value is passed as a String, so a setter taking another
								// type, such as int, makes invoke throw IllegalArgumentException,
								// which the catch below reports.
								String value = (String) Utils.getCaseInsensitiveMatch(name, getDriverProperties(), false);
								if (value != null) {
									String displayValue = value;
									// Any property whose name contains "password" is masked in the
									// debug log only; the setter still receives the real value.
									if (name.toLowerCase().contains("password")) {
										displayValue = "<hidden>";
									}
									Utils.logInternalEvent(EventType.DEBUG, null, "45.9999",
											new Object[] { String.format("Setting driver property %s=%s", name, displayValue) });
									m.invoke(ds, value);
								} else {
									Utils.logInternalEvent(EventType.DEBUG, null, "45.9999",
											new Object[] { String.format("No value for driver property %s", name) });
								}
							}
						}
					}
				}
			}
			if (props.size() > 0) {
				Utils.logInternalEvent(EventType.DEBUG, null, "45.9999",
						new Object[] { String.format("These driver properties from module.yml were not set: %s", props) });
			}
		} catch (Exception e) {
			// Every failure, whether class lookup, instantiation, cast, introspection or setter,
			// is reported as one IllegalStateException with the cause's class name and message.
			throw new IllegalStateException(
					String.format("Can't instantiate driver class (%s).  Details: %s %s", jdbcDatasourceClass, e.getClass().getName(), e.getMessage()));
		}
		return ds;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}
}
