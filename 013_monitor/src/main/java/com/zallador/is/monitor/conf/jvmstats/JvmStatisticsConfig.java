/*
 * Parses a jvmstats YAML stream into JvmMetric definitions grouped by MBean object name, recording
 * problems with addError instead of throwing. The constructor reads the required integer version,
 * then createMetrics walks each enabled section under mbeans. For each section it builds an
 * ObjectName from mbeanName and an optional JMX match query from mbeanCollection. It then builds
 * one JvmMetric per valid entry under metrics, checked against the core fields of the supplied
 * CoreConfig. Metrics in a section whose getKey values coincide are then marked cacheable, and
 * results are read through getMetricsMap, keyed first by MBean name and then by field name.
 */
package com.zallador.is.monitor.conf.jvmstats;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.BaseConfig;
import com.zallador.is.monitor.conf.CoreConfig;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.YamlUtils;
import com.zallador.is.monitor.lucene.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * Instances of this class manage configuration information in the
 * <code>jvmstats.yml</code>.
 * 
 * @see BaseConfig
 */
public class JvmStatisticsConfig extends BaseConfig {

	public static final String VERSION_KEY = "version";

	public static final String MBEANS_KEY = "mbeans";
	public static final String METRICS_KEY = "metrics";
	public static final String MBEAN_NAME_KEY = "mbeanName";

	public static final String ATTR_NAME_KEY = "attrName";
	public static final String OPER_NAME_KEY = "operName";
	public static final String ARG_NAME_KEY = "arg";
	public static final String CUSTOM_NAME_KEY = "customMethod";

	public static final String MBEAN_COLLECTION_KEY = "mbeanCollection";
	public static final String NAME_KEY = "name";
	public static final String FILTER_KEY = "filter";
	public static final String ENABLED_KEY = "enabled";

	public static final String FIELD_NAME_KEY = "field";

	/**
	 * Used only to name the source in error messages, so it may be null.
	 */
	String jvmStatsFilePath = null;

	/**
	 * Stays 0 when the version key is missing or its value is not an Integer.
	 */
	int version = 0;

	/**
	 * key=mbeanName
	 * 
	 * value(=key:field-name,value:metric)
	 */
	Map<String, Map<String, JvmMetric>> metricsMap = null;

	/**
	 * Supplies the core Field for each metric name; a metric name with no core field is rejected.
	 */
	private CoreConfig coreConfig = null;

	/**
	 * A null stream throws IllegalArgumentException and a null coreConfig throws
	 * IllegalStateException; after those checks, content problems are recorded as errors rather
	 * than thrown, so a partly invalid file still yields the metrics that passed.
	 */
	public JvmStatisticsConfig(CoreConfig coreConfig, InputStream jvmStatsInputStream, String jvmStatsFilePath) {
		if (jvmStatsInputStream == null) {
			throw new IllegalArgumentException("'jvmStatsInputStream' is a required parameter");
		}
		this.jvmStatsFilePath = jvmStatsFilePath;

		if (coreConfig == null) {
			throw new IllegalStateException("'coreConfig' is a required parameter");
		}
		this.coreConfig = coreConfig;

		this.metricsMap = new HashMap<>();
		// Load config
		try {
			Map<String, Object> yamlMap = null; // YAML file content. Top level key=version (required)

			Yaml yaml = new Yaml();
			// Any exception from here through createMetrics lands in the catch below as one error,
			// and the sections not yet processed are skipped. Examples are a document that does
			// not load as a map or a non-string key.
			yamlMap = (Map<String, Object>) yaml.load(jvmStatsInputStream);

			Object obj = yamlMap.get(JvmStatisticsConfig.VERSION_KEY);
			if (obj == null) {
				addError(new ConfigurationException("45.9998",
						new Object[] { String.format("No value provided for '%s' in %s resource YAML.",
								JvmStatisticsConfig.VERSION_KEY, jvmStatsFilePath) }));
			} else {
				try {
					// A YAML integer loads as Integer; a value such as 1.5 or "one" fails this
					// cast and is recorded instead.
					this.version = (Integer) obj;
				} catch (ClassCastException cce) {
					addError(new ConfigurationException("45.9998",
							new Object[] { String.format("Invalid value: (%s). 'version' must be an integer", obj) }));
				}
			}

			// A missing or non-map mbeans value makes createMetrics do nothing, leaving metricsMap
			// empty.
			createMetrics(yamlMap.get(MBEANS_KEY));
		} catch (Exception e) {
			String msg = String.format("Error processing %s configuration file. Details: %s", jvmStatsFilePath,
					e.getMessage());
			ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
			addError(ce);
		}

		// Runs once after all sections are processed, whether or not parsing threw.
		logErrors();
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Each key under mbeans names a section. Non-map sections are passed over silently and
	 * sections with enabled false are only logged at DEBUG. Any other section must give a valid
	 * mbeanName and a map under metrics, or it contributes no metrics.
	 */
	@SuppressWarnings("unchecked")
	private void createMetrics(Object yamlMbeansObj) {

		if (yamlMbeansObj instanceof Map) {
			final Map<String, Object> yamlMbeansMap = (Map<String, Object>) yamlMbeansObj;
			ConfigurationException ce = null;

			// For each top level mbean group or metrics collection
			for (final Object keyObj : yamlMbeansMap.keySet()) {

				// A key that is not a string throws ClassCastException here, which ends
				// createMetrics through the constructor's catch.
				final String catName = (String) keyObj;

				final Object yamlCatMapObj = yamlMbeansMap.get(catName);

				// Ensure it is a map
				if (yamlCatMapObj instanceof Map) {
					Map<String, Object> yamlCatMap = (Map<String, Object>) yamlCatMapObj;

					Object boolObj = yamlCatMap.get(ENABLED_KEY);

					// Default is enabled
					boolean enabled = true;
					// Only a YAML boolean is accepted; any other value records an error and leaves
					// the section enabled.
					if (boolObj != null) {
						try {
							enabled = (Boolean) boolObj;
						} catch (Exception e) {
							String msg = String.format(
									"Corrupted YAML file (%s) contains an illegal 'enabled' value ('%s').  This must be true or false.",
									jvmStatsFilePath, boolObj);
							ce = new ConfigurationException("45.9998", new Object[] { msg });
							addError(ce);
						}
					}

					if (enabled) {

						// List of MBeans queried to get relate metrics
						Set<ObjectName> mbeanObjNames = new TreeSet<>();

						// Single MBean object name
						ObjectName mbeanObjName = null;
						Object mbObj = yamlCatMap.get(MBEAN_NAME_KEY);
						// A section without mbeanName is skipped with an error, and processing
						// moves on to the next section.
						if (mbObj == null) {
							String msg = String.format(
									"Corrupted YAML file (%s) contains a section ('%s') with an invalid configuration.  '%s' field must be defined.",
									jvmStatsFilePath, catName, MBEAN_COLLECTION_KEY);
							ce = new ConfigurationException("45.9998", new Object[] { msg });
							addError(ce);
							continue;
						}
						try {
							// Wildcard patterns such as java.lang:type=GarbageCollector,* are
							// legal ObjectName values; a malformed name records an error and skips
							// the section.
							mbeanObjName = new ObjectName(mbObj.toString());
						} catch (Exception e) {
							String msg = String.format(
									"Corrupted YAML file (%s) contains a section '%s' with an invalid JMX ObjectName value ('%s').",
									jvmStatsFilePath, catName, mbObj);
							ce = new ConfigurationException("45.9998", new Object[] { msg });
							addError(ce);
							continue;
						}

						// Query settings for MBean(s) collection (of mbeanObjName)

						Object mbCollObj = yamlCatMap.get(MBEAN_COLLECTION_KEY);

						boolean scalar = false;

						// This one name is the only entry, so the loop over mbeanObjNames below
						// builds a single JvmMetric per accepted field.
						mbeanObjNames.add(mbeanObjName);

						QueryExp queryExpr = null;
						try {
							// The query is built only when both name and filter are non-empty. For
							// example, name Type and filter Heap* give Query.match(attr("Type"),
							// value("Heap*")), which matches attribute values by wildcard. If
							// mbeanCollection is not a map, or its name or filter is not a string,
							// an error is recorded and queryExpr stays null, but the section still
							// proceeds.
							if (mbCollObj instanceof Map) {
								// Set up QueryExpression
								Map<String, String> mbCollMap = (Map<String, String>) mbCollObj;
								String queryFieldName = mbCollMap.get(NAME_KEY);
								String queryFilter = mbCollMap.get(FILTER_KEY);

								if (StringUtils.isNotEmpty(queryFieldName) && StringUtils.isNotEmpty(queryFilter)) {
									queryExpr = Query.match(Query.attr(queryFieldName), Query.value(queryFilter));
								}
							} else if (mbCollObj != null) {
								String msg = String.format(
										"Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects",
										jvmStatsFilePath, mbCollObj);
								ce = new ConfigurationException("45.9998", new Object[] { msg });
								addError(ce);
							}
						} catch (Exception e) {
							String msg = String.format(
									"Corrupted YAML file (%s) contains an illegal '%s' value ('%s') which could not be used to query MBeans.  Details: %s.",
									jvmStatsFilePath, MBEAN_COLLECTION_KEY, mbCollObj, e.getMessage());
							ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
							addError(ce);

						}

						// Let's collect these related metrics (each mbean)

						Set<JvmMetric> relatedmetrics = new HashSet<>();
						// Counts how many metrics in this section share each getKey value; the
						// counts decide cacheable at the end of the section. The map is local to
						// the section, so equal keys in different sections are not counted
						// together.
						Map<String, Integer> sharedKeyMap = new HashMap<>();

						Object metricsObj = yamlCatMap.get(METRICS_KEY);
						if (metricsObj instanceof Map) {
							Map<String, Object> yamlMetricsMap = (Map<String, Object>) metricsObj;
							for (Object metricKeyObj : yamlMetricsMap.keySet()) {
								final String fieldName = metricKeyObj.toString();

								// Check field name
								ce = YamlUtils.validateName(fieldName);
								// A name that fails validation is reported but still processed.
								if (ce != null) {
									addError(ce);
								}

								final Object yamlMetricObj = yamlMetricsMap.get(fieldName);
								// Should be a map
								if (yamlMetricObj instanceof Map) {

									Map<String, Object> metricMap = (Map<String, Object>) yamlMetricObj;

									String attrName = null;
									String argName = null;
									String operName = null;
									String customName = null;

									Object valueObj = null;
									// Each attribute value must be a string, or the cast throws.
									// Unknown attribute keys are reported without rejecting the
									// metric, and a customMethod that fails MBeanUtils validation
									// is likewise only reported.
									for (Object attrNameObj : metricMap.keySet()) {
										String yamlAttrName = (String) attrNameObj;

										valueObj = metricMap.get(yamlAttrName);

										if (ATTR_NAME_KEY.equals(yamlAttrName)) {
											if (valueObj != null) {
												attrName = ((String) valueObj).trim();
											}
										} else if (OPER_NAME_KEY.equals(yamlAttrName)) {
											if (valueObj != null) {
												operName = ((String) valueObj).trim();
											}
										} else if (ARG_NAME_KEY.equals(yamlAttrName)) {
											if (valueObj != null) {
												argName = ((String) valueObj).trim();
											}
										} else if (CUSTOM_NAME_KEY.equals(yamlAttrName)) {

											if (valueObj != null) {
												customName = ((String) valueObj).trim();

												ce = MBeanUtils.validateCustomMethod(customName);
												if (ce != null) {
													addError(ce);
												}
											}
										} else {
											String msg = String.format(
													"Corrupted YAML file (%s) contains a metric key ('%s') with an unknown attribute name (%s)",
													jvmStatsFilePath, fieldName, yamlAttrName);
											ce = new ConfigurationException("45.9998", new Object[] { msg });
											addError(ce);
										}
									}

									// Check field name content

									Field coreField = coreConfig.getCoreField(fieldName);
									// This check and the two below each skip just this metric with
									// continue; the other metrics of the section are still read.
									if (coreField == null) {
										String msg = String.format(
												"Corrupted YAML file (%s) contains a field reference to an unknown core field.(%s)",
												jvmStatsFilePath, fieldName);
										ce = new ConfigurationException("45.9998", new Object[] { msg });
										addError(ce);
										continue;
									}

									// attrName is required even when operName is present.
									if (StringUtils.isEmpty(attrName)) {
										String msg = String.format(
												"Corrupted YAML file (%s) contains a field key ('%s') with an invalid configuration.  The 'attrName' is required",
												jvmStatsFilePath, fieldName);
										ce = new ConfigurationException("45.9998", new Object[] { msg });
										addError(ce);
										continue;
									}

									// An operName without customMethod is rejected, while
									// customMethod alone is allowed.
									if (StringUtils.isNotEmpty(operName) && StringUtils.isEmpty(customName)) {
										String msg = String.format(
												"Corrupted YAML file (%s) contains a field key ('%s') with an invalid configuration.  The 'customMethod' attribute must be defined' when using 'operName' attribute.",
												jvmStatsFilePath, fieldName);
										ce = new ConfigurationException("45.9998", new Object[] { msg });
										addError(ce);
										continue;
									}

									// We have a field that is valid
									for (ObjectName mbName : mbeanObjNames) {

										if (mbName != null && coreField != null) {

											JvmMetric metric = new JvmMetric(mbName, coreField);

											if (StringUtils.isNotEmpty(customName)) {
												metric.setCustomName(customName);
											}

											if (StringUtils.isNotEmpty(attrName)) {
												metric.setAttrName(attrName);
											}

											if (StringUtils.isNotEmpty(argName)) {
												metric.setArgName(argName);
											}

											if (StringUtils.isNotEmpty(operName)) {
												metric.setOperName(operName);
											}

											// All metrics of the section share the same query,
											// which may be null.
											metric.setQueryExp(queryExpr);

											relatedmetrics.add(metric);

											// Let's keep track over the occurrences of duplicates
											// (counts)
											String metricKey = metric.getKey();
											// Suppose two fields both set operName
											// getPerformanceMillis, the same customMethod and no
											// arg, so they share one key. The first puts 1; the
											// second finds 1 and puts 0 + 1 + 1 = 2, so both end
											// up cacheable.
											int count = 0;
											if (sharedKeyMap.containsKey(metricKey)) {

												// This value is also being used by another metric
												count = count + sharedKeyMap.get(metricKey) + 1;
											} else {
												// First occurrence of this key
												count = 1;
											}
											sharedKeyMap.put(metricKey, count);

											// The inner map is created on first use; a later
											// section naming the same MBean and field replaces the
											// metric stored here.
											Map<String, JvmMetric> jvmMetricsMap = getMetricsMap(mbName.toString());
											jvmMetricsMap.put(fieldName, metric);
										}
									}

								} else {
									String msg = String.format(
											"Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects",
											jvmStatsFilePath, fieldName);
									ce = new ConfigurationException("45.9998", new Object[] { msg });
									addError(ce);
								}

							}

							// Update "cacheable" state
							for (JvmMetric jm : relatedmetrics) {
								// Every metric in relatedmetrics had its key put into
								// sharedKeyMap, so the lookup finds a count; only counts above 1
								// mark a metric cacheable.
								jm.setCacheable(sharedKeyMap.get(jm.getKey()) > 1 ? true : false);
							}

						} else {
							// When metrics is absent or not a map, the section yields no metrics
							// and only an error is recorded.
							String msg = String.format(
									"Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects",
									jvmStatsFilePath, catName);
							ce = new ConfigurationException("45.9998", new Object[] { msg });
							addError(ce);
						}

					} else {
						// Not enabled
						Utils.logInternalEvent(EventType.DEBUG, null, "45.9999",
								new Object[] {
										String.format("JVM statistics section group (%s) is disabled in the jvmstats.yml configuration.",
												catName) });
					}

				}
			}
		}
	}

	/**
	 * Also created lazily, although the constructor already assigns an empty map.
	 */
	public Map<String, Map<String, JvmMetric>> getMetricsMap() {
		if (metricsMap == null) {
			metricsMap = new HashMap<>();
		}
		return metricsMap;
	}

	/**
	 * Returns null for a null or empty name. Otherwise it returns the inner map for that MBean,
	 * creating and registering an empty one if absent, so callers can put into it directly.
	 */
	public Map<String, JvmMetric> getMetricsMap(String mbName) {
		Map<String, JvmMetric> metricMap = null;
		if (StringUtils.isNotEmpty(mbName)) {
			metricMap = getMetricsMap().get(mbName);
			if (metricMap == null) {
				metricMap = new HashMap<>();
				getMetricsMap().put(mbName, metricMap);
			}
		}
		return metricMap;
	}

}
