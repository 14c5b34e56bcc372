/*
 * Keeps a process-wide registry of Resource objects and builds new ones by pairing a category and
 * storage type with a matching resource, indexer and, where needed, loader. createResource first
 * looks for a registered resource with the same category and path and returns it. Otherwise it
 * builds a fresh one but does not add it, so later lookups find it only after registerResource is
 * called. Registration honours the category's enabled flag, and closeResources closes and empties
 * the whole set. JDBC-backed resources share one lazily created DataSource held in a static field.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.StorageType;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.GenericResourceConfig;
import com.zallador.is.monitor.conf.module.ModuleConfig;
import com.zallador.is.monitor.conf.module.ModuleJdbcConfig;
import com.zallador.is.monitor.lucene.resource.Variable;
import com.zallador.is.monitor.lucene.resource.file.DirectoryIndexer;
import com.zallador.is.monitor.lucene.resource.file.DirectoryResource;
import com.zallador.is.monitor.lucene.resource.file.FileLoader;
import com.zallador.is.monitor.lucene.resource.file.FileResource;
import com.zallador.is.monitor.lucene.resource.file.GenericIndexer;
import com.zallador.is.monitor.lucene.resource.file.LogsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.JdbcPool;
import com.zallador.is.monitor.lucene.resource.jdbc.JdbcRangeQueryResource;
import com.zallador.is.monitor.lucene.resource.jdbc.JdbcResource;
import com.zallador.is.monitor.lucene.resource.jdbc.JvmStatisticsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.JvmStatisticsLoader;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerDetailsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerDetailsLoader;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerLogsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerLogsLoader;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerStatisticsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.ServerStatisticsLoader;
import com.zallador.is.monitor.lucene.resource.jdbc.ServiceStatisticsIndexer;
import com.zallador.is.monitor.lucene.resource.jdbc.ServiceStatisticsLoader;
import com.zallador.is.monitor.lucene.resource.meta.MetadataIndexer;
import com.zallador.is.monitor.lucene.resource.meta.MetadataResource;
import com.zallador.is.monitor.lucene.resource.monitor.MonitorIndexer;
import com.zallador.is.monitor.lucene.resource.monitor.MonitorResource;
import com.zallador.is.monitor.lucene.resource.url.EarthquakeIndexer;
import com.zallador.is.monitor.lucene.resource.url.UrlResource;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

public class ResourceFactory implements Constants {

	/**
	 * Registry shared by every static method; a copy-on-write set lets loops here iterate a
	 * snapshot while other threads add or remove, and add rejects a resource equal to one already
	 * present.
	 */
	private static Set<Resource> resources = new CopyOnWriteArraySet();;

	/**
	 * Single DataSource for all JDBC resources, created on first need by getJdbcDatasource and
	 * then kept; closeResources does not reset it.
	 */
	private static DataSource ds = null;

	// //////////////////////////////////////////////////
	//
	// ----------- S T A T I C S ----------------
	//
	// //////////////////////////////////////////////////

	public static Resource findResource(String serverId, ResourceCategory category, String path) {
		// Returns the first registered resource with the same category constant and an equal path.
		// serverId must be non-empty but takes no part in the match, so different servers asking
		// for the same category and path get the same resource. A null category or an empty
		// serverId or path yields null.
		Resource candidate = null;
		if (category != null && StringUtils.isNotEmpty(serverId) && StringUtils.isNotEmpty(path)) {
			for (Resource r : resources) {
				if (r.getResourceCategory() == category && r.getPath().equals(path)) {
					candidate = r;
					break;
				}
			}
		}
		return candidate;
	}

	public static void closeResources() {
		// MonitorResource instances are not closed, yet the clear below still drops them from the
		// registry with the rest; a close failure is logged at TRACE so the remaining resources
		// are still closed.
		for (Resource r : resources) {
			try {
				if (r instanceof MonitorResource) {
					continue;
				}
				r.close();
			}
			catch (Exception e) {
				Utils.logToServerLog(EventType.TRACE, e);
			}
		}
		resources.clear();
	}




	/**
	 * Returns the live registry, not a copy, so changes made through it are seen by findResource
	 * and closeResources.
	 */
	public static Set<Resource> getResources() {
		return resources;
	}
	// //////////////////////////////////////////////////
	//
	// ----------- F A C T O R Y ----------------
	//
	// //////////////////////////////////////////////////

	public static Resource createResource(final String serverId, final ResourceCategory category, final String path) {
		// StorageType.NONE is accepted only by categories that ignore storage type: mon, dir and
		// meta.
		return createResource(serverId, category, StorageType.NONE, path, null);
	}

	public static Resource createResource(final String serverId, final ResourceCategory category, final StorageType storageType, final String path) {
		return createResource(serverId, category, storageType, path, null);
	}

	public static Resource createResource(final String serverId, final ResourceCategory category, final StorageType storageType, final String path, Map<String, Variable> variables) {
		// An absent map becomes an empty one so the offset and name lookups below never see null.
		if (variables == null) {
			variables = new HashMap<String, Variable>();
		}
		if (StringUtils.isEmpty(serverId)) {
			throw new IllegalArgumentException("Can't create resource: 'serverId' is a required field.");
		}
		if (StringUtils.isEmpty(path)) {
			throw new IllegalArgumentException("Can't create resource: 'path' is a required field.");
		}
		if (storageType == null) {
			throw new IllegalArgumentException("Can't create resource: 'storageType' is a required field.");
		}
		// A registered match is returned as-is, even if it was built with another storage type or
		// other variables.
		Resource resource = ResourceFactory.findResource(serverId, category, path);
		if (resource == null) {
			try {
				if (storageType == null) {
					throw new IllegalArgumentException(String.format("Resource category %s requires a storageType designation.", category));
				} else if (category.getType() == ResourceType.CONFIGURED) {
					if (storageType != StorageType.FILE) {
						throw new IllegalArgumentException(String.format("'%s' is an unsupported storage type for configured resources.", storageType));
					}
					// Configured categories need a GenericResourceConfig keyed by the category
					// name; without one the ConfigurationException is wrapped by the catch below.
					GenericResourceConfig grc = (GenericResourceConfig) ConfigManager.getDefault().getResourceConfig(category.getCat());
					if (grc == null) {
						throw new ConfigurationException("45.307", new Object[] { category.getCat() });
					}
					resource = new FileResource(new File(path), category);
					// A non-String name value fails this cast and also ends in the wrapped
					// RuntimeException.
					final String resourceName = (String) ResourceFactory.getVariableValue(variables, "name");
					if (StringUtils.isNotEmpty(resourceName)) {
						resource.setName(resourceName);
					}
					resource.setIndexer(new GenericIndexer(resource, grc));
				} else {
					// Only JDBC storage fetches the shared data source, so mon, dir, meta and
					// other non-database paths never build it.
					final DataSource ds = storageType == StorageType.JDBC ? ResourceFactory.getJdbcDatasource(path) : null;
					Utils.logToServerLog("45.9999", EventType.TRACE, null, String.format("Creating resource (cat=%s) for path: %s.  %s", category.getCat(), path, variables.isEmpty() ? "" : "Variables: " + variables));
					// A category not listed, or quakes with a non-URL storage type, leaves
					// resource null and leads to the Unsupported category error after the try.
					switch (category.getCat()) {
					case "mon":
						resource = new MonitorResource();
						resource.setIndexer(new MonitorIndexer(resource));
						break;
					case "serverdetails":
						if (storageType == StorageType.JDBC) {
							// Only a Long offset bounds the query to a window. A value of another
							// type fails the cast, is logged as a warning and leaves pk at -1;
							// that case and a negative offset both use the unbounded constructor.
							long pk = -1;
							final Variable pkVar = variables.get("offset");
							if (pkVar != null) {
								try {
									pk = (Long) pkVar.getValue();
								}
								catch (Exception e) {
									Utils.logToServerLog("45.3", EventType.WARN, e, pkVar.getValue(), "offset", path);
								}
							}
							if (pk < 0) {
								resource = new JdbcRangeQueryResource(path, ds, category);
							}
							else {
								// The window spans ten pages: with offset 5000 and a page size of
								// 100 the range is 5000 to 6000.
								resource = new JdbcRangeQueryResource(path, ds, category, pk, pk + LuceneManager.instance().getPageSize() * 10);
							}
							
							resource.setIndexer(new ServerDetailsIndexer(resource));
							resource.setLoader(new ServerDetailsLoader(resource));
						}
						else {
							throw new IllegalStateException(String.format("Resource category %s has unsupported storageType (%s).", category, storageType));
						}
						break;
					case "serverstats":
						if (storageType == StorageType.JDBC) {
							// serverstats, servicestats and jvmstats repeat the serverdetails
							// offset handling and ten-page window; only the indexer and loader
							// differ.
							long pk = -1;
							final Variable pkVar = variables.get("offset");
							if (pkVar != null) {
								try {
									pk = (Long) pkVar.getValue();
								}
								catch (Exception e) {
									Utils.logToServerLog("45.3", EventType.WARN, e, pkVar.getValue(), "offset", path);
								}
							}
							if (pk < 0) {
								resource = new JdbcRangeQueryResource(path, ds, category);
							}
							else {
								resource = new JdbcRangeQueryResource(path, ds, category, pk, pk + LuceneManager.instance().getPageSize() * 10);
							}
							
							resource.setIndexer(new ServerStatisticsIndexer(resource));
							resource.setLoader(new ServerStatisticsLoader(resource));
						}
						else {
							throw new IllegalStateException(String.format("Resource category %s has unsupported storageType (%s).", category, storageType));
						}
						break;
					case "servicestats":
						if (storageType == StorageType.JDBC) {
							long pk = -1;
							final Variable pkVar = variables.get("offset");
							if (pkVar != null) {
								try {
									pk = (Long) pkVar.getValue();
								}
								catch (Exception e) {
									Utils.logToServerLog("45.3", EventType.WARN, e, pkVar.getValue(), "offset", path);
								}
							}
							if (pk < 0) {
								resource = new JdbcRangeQueryResource(path, ds, category);
							}
							else {
								resource = new JdbcRangeQueryResource(path, ds, category, pk, pk + LuceneManager.instance().getPageSize() * 10);
							}
							resource.setIndexer(new ServiceStatisticsIndexer(resource));
							resource.setLoader(new ServiceStatisticsLoader(resource));
						}
						else {
							throw new IllegalStateException(String.format("Resource category %s has unsupported storageType (%s).", category, storageType));
						}
						break;
					case "jvmstats":
						if (storageType == StorageType.JDBC) {
							long pk = -1;
							final Variable pkVar = variables.get("offset");
							if (pkVar != null) {
								try {
									pk = (Long) pkVar.getValue();
								}
								catch (Exception e) {
									Utils.logToServerLog("45.3", EventType.WARN, e, pkVar.getValue(), "offset", path);
								}
							}

							if (pk < 0) {
								resource = new JdbcRangeQueryResource(path, ds, category);
							}
							else {
								resource = new JdbcRangeQueryResource(path, ds, category, pk, pk + LuceneManager.instance().getPageSize() * 10);
							}
							
							resource.setIndexer(new JvmStatisticsIndexer(resource));
							resource.setLoader(new JvmStatisticsLoader(resource));
						}
						else {
							throw new IllegalStateException(String.format("Resource category %s has unsupported storageType (%s).", category, storageType));
						}
						break;
					case "serverlog":
						if (storageType == StorageType.JDBC) {
							// serverlog is the one category with two backings: a JdbcResource with
							// no offset window, or a file read through FileLoader.
							resource = new JdbcResource(path, ds, category);
							resource.setIndexer(new ServerLogsIndexer(resource));
							resource.setLoader(new ServerLogsLoader(resource));
						}
						else if (storageType == StorageType.FILE) {
							resource = new FileResource(new File(path), category);
							resource.setIndexer(new LogsIndexer(resource));
							resource.setLoader(new FileLoader(resource));
						}
						else {
							throw new IllegalStateException(String.format("Resource category %s has unsupported storageType (%s).", category, storageType));
						}
						break;
					case "quakes":
						if (storageType == StorageType.URL) {
							// A malformed path makes the URL constructor throw
							// MalformedURLException, which the catch below wraps.
							resource = new UrlResource(new URL(path), category);
							resource.setIndexer(new EarthquakeIndexer(resource));
						}
						break;
					case "dir":
						resource = new DirectoryResource(new File(path), category);
						resource.setIndexer(new DirectoryIndexer(resource));
						break;
					case "meta":
						resource = new MetadataResource();
						resource.setIndexer(new MetadataIndexer(resource));
						break;
					}
				}
			}
			catch (Exception e) {
				// Any failure while building, including the exceptions thrown above, is rethrown
				// as a RuntimeException carrying category, path and the original message.
				throw new RuntimeException(String.format("Exception creating resource ( %s/%s ). %s", category, path, e.getMessage()), e);
			}
			if (resource == null) {
				throw new IllegalArgumentException(String.format("Unsupported category: %s", category));
			}
		}
		return resource;
	}

	/**
	 * Returns the raw variable value, or null when the map, the name or the entry is missing.
	 */
	protected static Serializable getVariableValue(final Map<String, Variable> variables, final String varName) {
		if (variables != null && varName != null) {
			final Variable var = variables.get(varName);
			if (var != null) {
				return var.getValue();
			}
		}
		return null;
	}


	/**
	 * Returns false for null, for a disabled category, or when an equal resource is already
	 * registered.
	 */
	public static boolean registerResource(Resource resource) {
		if (resource != null) {
			ResourceCategory resourceCat = resource.getResourceCategory();
			if (resourceCat.isEnabled()) {
				if (Utils.isLogLevel(EventType.DEBUG)) {
					Utils.logToServerLog("45.2", EventType.DEBUG, null, "Registering", resource.getResourceCategory().getCat(), resource.getPath());
				}
				return resources.add(resource);
			}
			else {
				if (Utils.isLogLevel(EventType.DEBUG)) {
					Utils.logToServerLog("45.2", EventType.DEBUG, null, "NOT registering", resourceCat.getCat(), resourceCat.getDescription(), resource.getPath());				
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Removes by equality and reports whether anything was removed; null yields false.
	 */
	public static boolean unregisterResouce(final Resource resource) {
		if (resource != null) {
			if (Utils.isLogLevel(EventType.DEBUG)) {
				Utils.logToServerLog("45.2", EventType.DEBUG, null, "Unregistering", resource.getResourceCategory().getCat(), resource.getPath());				
			}
			return resources.remove(resource);
		}
        return false;
	}

	/**
	 * Synchronized so concurrent first calls build only one DataSource. When embedded, the
	 * JdbcPool is built from the first requested path and reused for every later path. Otherwise
	 * the module's JDBC alias config supplies it; if that config is absent, null is returned and
	 * creation is tried again on the next call.
	 */
	private static synchronized DataSource getJdbcDatasource(final String path) {
		if (ds == null) {
			if (ConfigManager.isRunningEmbedded()) {
				ds = new JdbcPool(path);
			}
			else {
				ModuleConfig mc = ConfigManager.getDefault().getModuleConfig();
				if (mc != null) {
					ModuleJdbcConfig jc = (ModuleJdbcConfig) mc.getConfigByType(ModuleConfig.AliasType.JDBC);
					if (jc != null) {
						ds = jc.createJdbcDriverDataSource();
					}
				}
			}
		}
		return ds;
	}


}
