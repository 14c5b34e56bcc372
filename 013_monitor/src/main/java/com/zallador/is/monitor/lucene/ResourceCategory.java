package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.IResourceCategory;
import com.zallador.is.monitor.api.ResourceFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A resource category registered by name in a static map. Every construction registers itself, and
 * a name already present is rejected.
 */
public class ResourceCategory implements Constants, IResourceCategory {

    /**
     * The Constant MONITOR_CLOB_STRUCTURED_DATA_VERSION.
     */
    public static final int MONITOR_CLOB_STRUCTURED_DATA_VERSION = 1;

    /**
     * Arguments are: version, name, enabled by default, type, format, aggregate timestamps, index
     * text, extra fields. Building METADATA creates the registry, and initCoreCategories stores
     * null for every core name because none of these constants is assigned yet. Each constructor
     * below therefore passes the duplicate check and replaces its null. The later "cats = null"
     * initializer then drops that map, and the next lookup rebuilds it from the now-assigned
     * constants.
     */
    public static final ResourceCategory METADATA = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "meta", true, ResourceType.INTERNAL, ResourceFormat.attributes, false, false,
            Arrays.stream(new String[] { "name", "path", "first", "last", "serverId", "totCount", "rowCount", "ts",
                    "cat", "lastErr" }).collect(Collectors.toSet()));

    public static final ResourceCategory MONITOR = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "mon", true, ResourceType.INTERNAL, ResourceFormat.attributes, false, false,
            Arrays.stream(new String[] { "code", "level", "path", "seq", "contents" }).collect(Collectors.toSet()));

    public static final ResourceCategory DIRECTORY = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "dir", false, ResourceType.FILE, ResourceFormat.attributes, false, false,
            Arrays.stream(new String[] { "name", "path", "seq", "fileSize", "serverId", "tsAccess", "tsCreate",
                    "tsMod", "ts", "cat" }).collect(Collectors.toSet()));

    /**
     * Disabled by default and text format; the only core category that aggregates timestamps.
     */
    public static final ResourceCategory SERVER_LOG = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "serverlog", false, ResourceType.FILE, ResourceFormat.text, true, false,
            Arrays.stream(new String[] { "lineNo", "totCount", "size", "preview" }).collect(Collectors.toSet()));

    public static final ResourceCategory SERVER_DETAILS = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "serverdetails", true, ResourceType.JDBC, ResourceFormat.attributes, false, false,
            Arrays.stream(new String[] { "start", "stop", "uptime", "isProdVer", "fixCoreVer", "coreCount", "osVer" })
                    .collect(Collectors.toSet()));

    /**
     * The only core category with text indexing on.
     */
    public static final ResourceCategory SERVER_STATISTICS = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "serverstats", true, ResourceType.JDBC, ResourceFormat.attributes, false, true,
            Arrays.stream(new String[] { "totMem", "usedMem", "totDisk", "usedDisk", "sysCpu", "procCpu", "maxSess",
                    "statefulSess", "statelessSess", "actThread", "openFile", "sysLoadAvg" })
                    .collect(Collectors.toSet()));

    public static final ResourceCategory SERVICE_STATISTICS = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "servicestats", true, ResourceType.JDBC, ResourceFormat.metrics, false, false,
            Arrays.stream(new String[] { "execStat", "statelessSess", "statefulSess", "code", "execMs", "totCount",
                    "size", "nsName", "origin", "apiCat" }).collect(Collectors.toSet()));

    public static final ResourceCategory JVM_STATISTICS = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "jvmstats", true, ResourceType.JDBC, ResourceFormat.metrics, false, false,
            Arrays.stream(new String[] { "apiCat" }).collect(Collectors.toSet()));

    public static final ResourceCategory QUAKES = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "quakes", false, ResourceType.INTERNAL, ResourceFormat.attributes, false, false,
            Arrays.stream(new String[] { "title", "detail", "mag", "place" }).collect(Collectors.toSet()));

    /**
     * No extra fields, so it gets only the common ones from initFields.
     */
    public static final ResourceCategory PROMETHEUS = new ResourceCategory(MONITOR_CLOB_STRUCTURED_DATA_VERSION,
            "prom", true, ResourceType.INTERNAL, ResourceFormat.attributes, false, false, null);

    /** The cats. */
    private static Map<String, ResourceCategory> cats = null;

    /** The cat. */
    private String cat = null;

    /** The type. */
    private ResourceType type = null;

    /** The format. */
    private ResourceFormat format = null;

    /** Whether timestamps are aggregated for this category. */
    private boolean aggregateTimestamp = false;

    /** Whether text is indexed for this category. */
    private boolean indexText = false;

    /** The field list. */
    private Set<String> fields = null;

    /** The enabled. */
    private boolean enabled = false;

    /** The descr. */
    private String descr = null;

    /** The version. */
    private int version = 1;

    /**
     * Empties the registry but leaves it non-null, so the core categories are not put back.
     * valueOf then returns null for them, and MonitorEvent rejects every category until new ones
     * are constructed.
     */
    static void clear() {
        if (cats != null) {
            cats.clear();
        }
    }

    /**
     * Instantiates a new resource category.
     *
     * @param version the version
     * @param cat ResourceCategory code
     * @param enabledByDefault initial categories - should be enabled on loading
     * @param type the type
     * @param format the format
     * @param aggregateTimestamp whether timestamps are aggregated
     * @param indexText whether text is indexed
     */
    public ResourceCategory(int version, String cat, boolean enabledByDefault, ResourceType type, ResourceFormat format,
            boolean aggregateTimestamp, boolean indexText) {
        // No extra fields; only the common ones are set.
        this(version, cat, enabledByDefault, type, format, aggregateTimestamp, indexText, null);
    }

    public ResourceCategory(int version, String cat, boolean enabledByDefault, ResourceType type, ResourceFormat format,
            boolean aggregateTimestamp, boolean indexText, Set<String> fields) {
        super();
        if (cat == null) {
            throw new IllegalArgumentException("'cat' is a required field");
        } else {
            // The check uses the lower-cased name, so names differing only in case are rejected.
            if (getCatsMap().get(cat.toLowerCase()) != null) {
                ConfigurationException ce = new ConfigurationException("45.301", new Object[] { cat });
                throw new IllegalStateException(ce);
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("'type' is a required field");
        }
        if (format == null) {
            throw new IllegalArgumentException("'format' is a required field");
        }
        // All checks come before any assignment or registration, so a rejected name leaves the
        // registry unchanged.
        this.fields = initFields(fields);

        this.aggregateTimestamp = aggregateTimestamp;
        this.indexText = indexText;
        // getCat, toString and the registry key all use the lower-cased name.
        this.cat = cat.toLowerCase();
        this.type = type;
        this.version = version;
        this.format = format;
        this.enabled = enabledByDefault;

        getCatsMap().put(this.cat, this);
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    @Override
    public String getCat() {
        return this.cat;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public ResourceType getType() {
        return this.type;
    }

    /**
     * Whether timestamps are aggregated for this category.
     *
     * @return true/false
     */
    public boolean shouldAggregateTimestamp() {
        return this.aggregateTimestamp;
    }

    /**
     * Gets the format.
     *
     * @return the format
     */
    public ResourceFormat getFormat() {
        return this.format;
    }

    /**
     * Is this type enabled?
     *
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Enable/Disable a type.
     *
     * @param enabled the enabled flag to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets the descr.
     *
     * @return the descr
     */
    public String getDescription() {
        return this.descr;
    }

    /**
     * Sets the descr.
     *
     * @param descr the new descr
     */
    public void setDescription(String descr) {
        this.descr = descr;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return this.cat;
    }

    /**
     * Copies the caller's set and adds seven common fields, and duplicates collapse. For example,
     * JVM_STATISTICS's {"apiCat"} ends with eight fields, and the "ts" or "cat" listed by METADATA
     * are not doubled.
     */
    private Set<String> initFields(Set<String> fields) {
        Set<String> theFields = new HashSet<String>();
        if (fields != null) {
            theFields.addAll(fields);
        }
        theFields.add("ts");
        theFields.add("cat");
        theFields.add("path");
        theFields.add("name");
        theFields.add("memberName");
        theFields.add("serverId");
        theFields.add(Constants.INDEX_DELTA_FIELD);
        return theFields;
    }

    /**
     * Gets the field list.
     *
     * @return the fieldList
     */
    public Set<String> getFields() {
        // A live set: changes made by callers alter this category's fields.
        return this.fields;
    }

    /**
     * Should we analyze text for the documents with this category?
     * @return - true/false
     */
    public boolean shouldIndexText() {
        return indexText;
    }

    /**
     * Set the indexText flag.
     * @param shouldIndex - boolean - true/false if we should index text for this category.
     */
    public void setIndexText(boolean shouldIndex) {
        this.indexText = shouldIndex;
    }

    /**
     * ValueOf - Returns monitor type (if found) for the type passed in.
     *
     * @param cat the cat
     * @return the resource category
     */
    public static final ResourceCategory valueOf(String cat) {
        // An exact, case-sensitive lookup; unknown or null names give null.
        return getCatsMap().get(cat);
    }

    /**
     * Gets the registered category names.
     *
     * @return the category names
     */
    public static Set<String> getCats() {
        Map<String, ResourceCategory> cats = getCatsMap();
        // The registry's live key set view.
        return cats.keySet();
    }

    /**
     * The lock covers creation only; the first call also loads the core categories.
     */
    private static synchronized Map<String, ResourceCategory> getCatsMap() {
        if (cats == null) {
            cats = new HashMap<>();
            initCoreCategories();
        }
        return cats;
    }

    /**
     * Keys are fixed here, not taken from each constant's name.
     */
    private static void initCoreCategories() {
        cats.put("mon", MONITOR);
        cats.put("meta", METADATA);
        cats.put("dir", DIRECTORY);
        cats.put("serverlog", SERVER_LOG);
        cats.put("serverdetails", SERVER_DETAILS);
        cats.put("servicestats", SERVICE_STATISTICS);
        cats.put("serverstats", SERVER_STATISTICS);
        cats.put("jvmstats", JVM_STATISTICS);
        cats.put("prom", PROMETHEUS);
        cats.put("quakes", QUAKES);
    }

}
