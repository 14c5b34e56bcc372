/*
 * Reads a Prometheus metric definition YAML stream once, in the constructor, and turns it into
 * PrometheusMetric objects grouped by resource category name and keyed by core field name. The
 * constructor checks its arguments, loads the YAML into a Map, reads the version and the list of
 * allowed Prometheus types, then hands the categories section to createMetrics. Problems in the
 * content are recorded with addError instead of thrown, so an instance can hold only some of the
 * metrics, and logErrors runs at the end. The getters read the resulting metricsMap, and the
 * per-category lookups create empty inner maps on demand.
 */
package com.zallador.is.monitor.conf.prom;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.conf.BaseConfig;
import com.zallador.is.monitor.conf.CoreConfig;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * This code manages the configuration elements defined in the prometheus.yml
 * file.  Processing records configuration errors which identify issues with
 * the elements defined in the prometheus.yml file.  The class builds
 * PrometheusMetric objects and returns them in Map form.
 * 
 */
public class PrometheusConfig extends BaseConfig {
	
	/**
	 * Key names expected in the YAML: the top level uses version, prometheusTypes and categories,
	 * each category uses enabled and metrics, and each metric uses field, type, desc and labels.
	 */
	public static final String VERSION_KEY = "version";
	public static final String METRICS_KEY = "metrics";
	public static final String CATEGORIES_KEY = "categories";
	public static final String PROMETHEUS_TYPES = "prometheusTypes";
	public static final String TYPE_KEY = "type";
	public static final String LABELS_KEY = "labels";
	public static final String FIELD_NAME_KEY = "field";
	public static final String DESC_KEY = "desc";
	public static final String ENABLED_KEY = "enabled";
	
	String promFilePath = null;
	int version = 0;
	/**
	 * Outer key is the category name as written in the YAML; inner key is the metric's core field
	 * name, not the metric name. Created lazily by getMetricsMap().
	 */
	Map<String, Map<String, PrometheusMetric>> metricsMap = null;
	/**
	 * Allowed values for a metric's type attribute, filled from the prometheusTypes list before
	 * any metric is read.
	 */
	Set<String> promTypes = null;
	CoreConfig coreConfig = null;

	/**
	 * Constructor.
	 * 
	 * @param coreConfig The core configuration file definitions
	 * @param promInputStream An InputStream over the Prometheus YAML file
	 * @param promFilePath The path to the YAML file for error reporting
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PrometheusConfig(CoreConfig coreConfig, InputStream promInputStream, String promFilePath) {
		// Only a null stream or a null coreConfig makes construction fail; every content problem
		// below becomes a recorded error instead.
		if (promInputStream == null) {
			throw new IllegalArgumentException("'promInputStream' is a required parameter");
		}
		this.promFilePath = promFilePath;
		
		if (coreConfig == null) {
			throw new IllegalStateException("'coreConfig' is a required parameter");
		}
		this.coreConfig = coreConfig;
		
		// Must be filled before createMetrics runs, because each metric's type is checked against
		// this set.
		promTypes = new HashSet<String>();

		// Attempt to parse the Prometheus YAML.  Translate the YAML
		// into Map form so we can process it easier.
		ConfigurationException ce = null;
		try {
			Map<String, Object> yamlMap = null;
			Yaml yaml = new Yaml();
			// Any exception from here on, including a cast failure when the document root is not a
			// mapping, is caught below and recorded as one error, leaving the remaining sections
			// unread.
			yamlMap = (Map) yaml.load(promInputStream);
			Object obj = yamlMap.get(VERSION_KEY);
			// A missing version records an error but parsing continues, and version then stays 0.
			if (obj == null) {
				addError(new ConfigurationException("45.9998",
						new Object[] { String.format("No value provided for '%s' in %s resource YAML.", VERSION_KEY, promFilePath) }));
			} else{
				try {
					this.version = ((Integer) obj).intValue();
				} catch (NumberFormatException nfe) {
					addError(new ConfigurationException("45.9998",
							new Object[] { String.format("Invalid value: (%s). 'version' must be an integer", obj) }));
				}
			}
			
			obj = yamlMap.get(PROMETHEUS_TYPES);
			// A missing or non-list prometheusTypes value leaves the set empty. Each entry is cast
			// to String and trimmed, so " counter " matches "counter"; a non-String entry throws
			// into the outer catch.
			if (obj instanceof List) {
				List list = (List) obj;
				for (int x = 0; x < list.size(); x ++) {
					this.promTypes.add(((String) list.get(x)).trim());
				}
			}
			// With no allowed types, no metric could pass its type check, so the categories
			// section is not read at all and only this error is recorded.
			if (this.promTypes.size() == 0) {
				String msg = String.format("Corrupted YAML file (%s) contains a key ('%s') missing its collection of List objects", promFilePath, PROMETHEUS_TYPES);
				ce = new ConfigurationException("45.9998", new Object[] { msg });
				addError(ce);

			} else {
				Object yamlCatsObj = yamlMap.get(CATEGORIES_KEY);
				createMetrics(yamlCatsObj);	
			}
			
		} catch (Exception e) {
			String msg = String.format("Error processing %s configuration file. Details: %s", promFilePath, e.getMessage());
			// The caught exception is passed along as the cause of the recorded error;
			// promFilePath appears in the message as given, even if null.
			ce = new ConfigurationException("45.9998", new Object[] { msg }, e);
			addError(ce);
		}
		// Reached on every path that got past the argument checks, whether parsing succeeded or
		// failed.
		logErrors();
	}
	
	/**
	 * Creates a collection of PrometheusMetric objects based on the 'categories'
	 * data structure within the YAML file.
	 * 
	 * @param yamlCatsObj An object instance of the Map holding the contents of the 
	 *   'categories' key.
	 */
	@SuppressWarnings("rawtypes")
	private void createMetrics(Object yamlCatsObj) {
		// Walks categories, then each category, its metrics, and each metric's attributes. A
		// malformed entry records an error and is skipped while its siblings are still processed.
		if (yamlCatsObj instanceof Map) {
			ConfigurationException ce = null;
			Map yamlCatsMap = (Map) yamlCatsObj;
			Set keySet = yamlCatsMap.keySet();
			Iterator iter = keySet.iterator();
			Object keyObj;
			String catName;
			Object yamlCatMapObj;
			while (iter.hasNext()) {
				keyObj = iter.next();
				catName = (String) keyObj;
				// The category key must name a ResourceCategory constant; the original string, not
				// the constant, is what gets stored in metricsMap.
				ResourceCategory cat = ResourceCategory.valueOf(catName);
				if (cat == null) {
					String msg = String.format("Corrupted YAML file (%s) contains an unknown resource category key ('%s')", this.promFilePath, catName);
					ce = new ConfigurationException("45.9998", new Object[] { msg });
					addError(ce);
				} else {
					
					yamlCatMapObj = yamlCatsMap.get(catName);
					if (!(yamlCatMapObj instanceof Map)) {
						String msg = String.format("Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects", this.promFilePath, catName);
						ce = new ConfigurationException("45.9998", new Object[] { msg });
						addError(ce);
					} else {
						Map yamlCatMap = (Map) yamlCatMapObj;

						// An absent enabled flag means the category is on; a non-Boolean value
						// records an error and the category is still treated as enabled.
						boolean enabled = true;
						Object boolObj = yamlCatMap.get(ENABLED_KEY);
						if (boolObj != null) {
							try {
								enabled = ((Boolean) boolObj).booleanValue();
							} catch (Exception e) {
								String msg = String.format("Corrupted YAML file (%s) contains an illegal 'enabled' value ('%s')."
										+ "  This must be true or false.",
										this.promFilePath, boolObj);
								ce = new ConfigurationException("45.9998", new Object[] { msg });
								addError(ce);
							}
						}
						// A disabled category is only logged at debug level and contributes
						// nothing, not even an empty inner map.
						if (enabled) {
							Object metricsObj = yamlCatMap.get(METRICS_KEY);
							if (!(metricsObj instanceof Map)) {
								String msg = String.format("Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects", this.promFilePath,
										catName);
								ce = new ConfigurationException("45.9998", new Object[] { msg });
								addError(ce);
							} else {
								Map yamlMetricsMap = (Map) metricsObj;
								Set metricsKeys = yamlMetricsMap.keySet();
								Iterator metricsKeyIter = metricsKeys.iterator();

								while (metricsKeyIter.hasNext()) {
									Object metricKeyObj = metricsKeyIter.next();
									String metricName = (String) metricKeyObj;
									// A name that fails the Prometheus naming check is recorded as
									// an error, but the metric is still built below if its field
									// and type are usable.
									try {
										// This validateForPrometheus() call will
										// throw an exception if the metricName
										// does not align to Prometheus
										// requirements.
										PrometheusConfig.validateForPrometheus(metricName, false);
									} catch (Exception e) {
										String msg = String.format("Corrupted YAML file (%s).  The '%s' section contains illegal value." + "  Details: %s", this.promFilePath,
												catName, e.getMessage());
										ce = new ConfigurationException("45.9998", new Object[] { msg });
										addError(ce);
									}
									Object attrsObj = yamlMetricsMap.get(metricName);
									if (!(attrsObj instanceof Map)) {
										String msg = String.format("Corrupted YAML file (%s) contains a key ('%s') missing its collection of Map objects", this.promFilePath,
												metricName);
										ce = new ConfigurationException("45.9998", new Object[] { msg });
										addError(ce);
									} else {
										Map attrsMap = (Map) attrsObj;
										Set attrsKeys = attrsMap.keySet();
										Iterator attrsKeysIter = attrsKeys.iterator();
										Object attrObj;
										String attrName = null;
										Object valueObj = null;
										List fieldNames;
										String fieldName = null;
										String type = null;
										String desc = null;
										List<Field> labelFields = new ArrayList<Field>();

										// Non-String keys and unknown String keys are ignored
										// without an error. Attributes may come in any order
										// because they are only collected here and judged after
										// the loop.
										while (attrsKeysIter.hasNext()) {
											attrObj = attrsKeysIter.next();
											if (attrObj instanceof String) {
												attrName = (String) attrObj;
												valueObj = attrsMap.get(attrName);
												if (FIELD_NAME_KEY.equals(attrName)) {
													if (valueObj != null) {
														fieldName = String.valueOf(valueObj).trim();
													}
													
												} else if (TYPE_KEY.equals(attrName)) {
													if (valueObj != null) {
														type = String.valueOf(valueObj).trim();
														// An unknown type is reported but still kept, so the
														// metric is built with it. Example: with
														// prometheusTypes [counter, gauge], type "histogram"
														// gets an error yet is stored.
														if (!this.promTypes.contains(type)) {
															String msg = String.format(
																	"Corrupted YAML file (%s) contains a metric key ('%s') with a 'type' attribute reference "
																		+ "to an unknown Prometheus metric type. (%s)",
																	this.promFilePath, metricName, type);
															ce = new ConfigurationException("45.9998", new Object[] { msg });
															this.addError(ce);
														}
													}
													
												} else if (DESC_KEY.equals(attrName)) {
													if (valueObj != null) {
														desc = String.valueOf(valueObj).trim();
													}
													
												} else if (LABELS_KEY.equals(attrName)) {
													// A labels value that is null or not a list records
													// one error and adds no labels. Each listed name
													// must resolve to a core field whose name passes the
													// Prometheus check; failing names are dropped with
													// an error and the rest are kept.
													if (valueObj != null && valueObj instanceof List) {
														fieldNames = (List) valueObj;
														Object obj;
														String labelName;
														Iterator fieldNamesIter = fieldNames.iterator();
														while (fieldNamesIter.hasNext()) {
															obj = fieldNamesIter.next();
															labelName = (String) obj;
															Field coreField = coreConfig.getCoreField(labelName);
															if (coreField == null) {
																String msg = String.format(
																		"Corrupted YAML file (%s) contains a metric key ('%s') with a 'labels' attribute reference "
																			+ "to an unknown core field.(%s)",
																		this.promFilePath, metricName, labelName);
																ce = new ConfigurationException("45.9998", new Object[] { msg });
																this.addError(ce);
															} else {
																try {
																	PrometheusConfig.validateForPrometheus(coreField.getName(), false);
																	labelFields.add(coreField);
																} catch (Exception e) {
																	String msg = String.format(
																			"Corrupted YAML file (%s).  The '%s' metric contains illegal label value."
																				+ "  Details: %s",
																			this.promFilePath, metricName, e.getMessage());
																	ce = new ConfigurationException("45.9998", new Object[] { msg });
																	addError(ce);
																}
															}
														}
													} else {
														String msg = String.format(
																"Corrupted YAML file (%s) contains a metric key ('%s') with a 'labels' attribute to something"
																	+ " other than a list of field names.",
																this.promFilePath, metricName);
														ce = new ConfigurationException("45.9998", new Object[] { msg });
														this.addError(ce);
													}
												}
											}
										}
										// A metric is built only when its field resolves to a core
										// field and a type is present; desc is optional and stays
										// null when absent.
										Field coreField = coreConfig.getCoreField(fieldName);
										if (coreField == null) {
											String msg = String.format(
													"Corrupted YAML file (%s) contains a metric key ('%s') with a 'field' attribute reference to an unknown core field.(%s)",
													this.promFilePath, metricName, fieldName);
											ce = new ConfigurationException("45.9998", new Object[] { msg });
											this.addError(ce);
										} else if (type == null) {
											ce = new ConfigurationException("45.9998", new Object[] {
													String.format("Corrupted YAML file (%s) contains a metric key (%s) missing its Prometheus 'type' attribute.", this.promFilePath,
															metricName) });
											this.addError(ce);
										} else {
											PrometheusMetric metric = new PrometheusMetric(metricName, coreField, type, desc);
											metric.addLabels(labelFields);
											Map<String, PrometheusMetric> metricMap = this.getMetricsMap().get(catName);
											if (metricMap == null) {
												metricMap = new HashMap<String, PrometheusMetric>();
												this.getMetricsMap().put(catName, metricMap);
											}
											// Keyed by fieldName, so when two metrics in one
											// category use the same field, one replaces the other;
											// getMetric looks up by this same key.
											metricMap.put(fieldName, metric);
										}
									}
								}
							}
						} else {
							Utils.logInternalEvent(EventType.DEBUG, null, "45.9999", new Object[] {
									String.format("Resource category (%s) is disabled in the Statistics Data Collector prometheus.yml configuration.",
											catName) });
						}
					}
				}					
			}
		} else {
			String msg = String.format("Corrupted YAML file (%s) is missing '%s' key with value of Map objects", this.promFilePath, METRICS_KEY);
			ConfigurationException ce = new ConfigurationException("45.9998", new Object[] { msg });
			addError(ce);
		}	
	}

	/**
	 * Creates/sets up the internal Map structure.
	 * 
	 * @return The outer Map of the metricsMap structure.
	 */
	Map<String, Map<String, PrometheusMetric>> getMetricsMap() {
		// Lazy creation means this overload never returns null.
		if (metricsMap == null) {
			metricsMap = new HashMap<String, Map<String, PrometheusMetric>>();
		}
		return metricsMap;
	}
	
	/**
	 * Returns null for a null or empty category; otherwise never null, since an unknown category
	 * gets a new empty map stored in metricsMap, where it then appears among the keys.
	 */
	public Map<String, PrometheusMetric> getMetricsMap(String cat) {
		Map<String, PrometheusMetric> metricMap = null;
		if (StringUtils.isNotEmpty(cat)) {
			metricMap = getMetricsMap().get(cat);
			if (metricMap == null) {
				metricMap = new HashMap<String, PrometheusMetric>();
				getMetricsMap().put(cat, metricMap);
			}
		}
		return metricMap;
	}
	
	/**
	 * Returns null when either argument is empty or no metric in that category uses the field; the
	 * key is the core field name, not the metric name.
	 */
	public PrometheusMetric getMetric(String cat, String fieldName) {
		PrometheusMetric pm = null;
		if (StringUtils.isNotEmpty(cat) && StringUtils.isNotEmpty(fieldName)) {
			pm = getMetricsMap(cat).get(fieldName);
		}
		return pm;
	}
	
	/**
	 * Converts stored category strings back to ResourceCategory values; a category with no valid
	 * metric is absent unless getMetricsMap(String) added an empty entry for it.
	 */
	public Set<ResourceCategory> getCategories() {
		Set<ResourceCategory> resourceCats = new HashSet<ResourceCategory>();
		for (String cat : getMetricsMap().keySet()) {
			ResourceCategory resourceCat = ResourceCategory.valueOf(cat);
			if (resourceCat != null) {
				resourceCats.add(resourceCat);
			}
		}
		return resourceCats;
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * Delegates to Utils.validateFieldName; createMetrics calls it with cleanse false and treats
	 * any exception as an invalid name.
	 */
	public static String validateForPrometheus(String value, boolean cleanse) throws MonitorException {
		return Utils.validateFieldName(value, cleanse);
	}
}
