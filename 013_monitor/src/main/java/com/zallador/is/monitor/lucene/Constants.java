/*
 * Shared constants for the monitor's Lucene layer, as an interface that also inherits the names
 * from FieldNames and ResourceCategoryNames, so any implementing class can use all of them
 * unqualified. It holds environment and property keys, OS exit codes, stored field names,
 * delimiter regexes, repository paths, MBean metric item names and refresh rates. Some values are
 * computed rather than literal, so the first read of one of them initializes the interface, and
 * that runs LuceneManager.instance() to obtain EOL.
 */
package com.zallador.is.monitor.lucene;

import com.zallador.is.monitor.api.FieldNames;
import com.zallador.is.monitor.api.ResourceCategoryNames;

import java.nio.file.Paths;

/**
 * The Interface Constants.
 */
public interface Constants extends FieldNames, ResourceCategoryNames {

    /**
     * Environment variable name for the server home directory; the system property below carries
     * the same setting.
     */
    String WATT_SERVER_HOME_DIR_ENV = "WATT_SERVER_HOME_DIR";

    String WATT_SERVER_HOME_DIR_PROP = "watt.server.homeDir";

    /**
     * Property key name used to switch the insertion of server statistics data.
     */
    String WATT_SERVER_STATS_INSERT_KEY = "watt.server.stats.insertData";

    /** The OS success code. */
    int OS_SUCCESS = 0;

    /** The OS failure code. */
    int OS_FAILURE = 1;

    /**
     * Version string reported by the gRPC server.
     */
    String GRPC_SERVER_VERSION = "1.0.0";

    int UNKNOWN_VERSION = 0;

    /**
     * Version marker above UNKNOWN_VERSION, which is zero.
     */
    int OCT_2020_107_VERSION = 1;

    /** The default timestamp format. */
    final String TS_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss z";

    /** The escaped primary delimiter, usable as a regex. */
    final String DEFAULT_PRIMARY_DELIMITER = String.format("\\%s", '|');

    /** The escaped secondary delimiter, usable as a regex. */
    final String DEFAULT_SECONDARY_DELIMITER = String.format("\\%s", '^');

    // IS specific constants
    /** The IS internal functional alias. */
    final String IS_INTERNAL_FUNCTIONAL_ALIAS = "ISInternal";

    final String IS_JDBC_CONN_MGR = "com.wm.app.b2b.server.JDBCConnectionManager";

    /** The IS jdbc conn. */
    final String IS_JDBC_CONN = "com.wm.app.jdbc.JDBCConnection";

    /**
     * Field name for a line's position within a resource; LINE_COUNT_FIELD holds the total number
     * of lines.
     */
    final String LINE_NUMBER_FIELD = "lineNo";

    final String LINE_COUNT_FIELD = "lineCount";

    final String INDEX_DELTA_FIELD = "indexDelta";

    final String LOAD_DELTA_FIELD = "loadDelta";

    final String CHUNK_SIZE_FIELD = "chunkSize";

    /** The SMALL. */
    final int SMALL = 255;

    /** The MEDIUM. */
    final int MEDIUM = 511;

    /**
     * Server id in host:port form, used when no other id is supplied.
     */
    static final String DEFAULT_SERVER_ID = "127.0.0.1:5555";

    static final String API_CAT_SERVICE = "service";

    /** The STORAGE_FIELD. */
    static final String STORAGE_FIELD = "storage";

    /** The EOL. */
    final String EOL = LuceneManager.instance().getEol();

    final String EOL_CANONICAL = "\n";

    /**
     * Range multiplier; its use is not shown here.
     */
    final int RANGE_MULTIPLIER = 10;

    final String MONITOR_REL_PATH = "monitorRepo";

    /**
     * Paths.get joins parts with the platform separator, so on Unix-like systems INDEX_PATH is
     * monitorRepo/core/index.
     */
    final String CORE_ZONE_PATH = Paths.get(MONITOR_REL_PATH, "core").toString();

    final String DEMO_ZONE_PATH = Paths.get(MONITOR_REL_PATH, "demo").toString();

    final String INDEX_PATH = Paths.get(CORE_ZONE_PATH, "index").toString();

    final String YAML_CONF_REL_PATH = Paths.get(CORE_ZONE_PATH, "conf").toString();

    /**
     * Resources directory name, relative to the YAML configuration.
     */
    final String YAML_RESOURCES_REL_PATH = "resources";

    final String FORMAT_HEX = "hex";

    final String FORMAT_OCTAL = "oct";

    final String FORMAT_DECIMAL = "dec";

    /**
     * Item names of the MBean composite type; each *_HELP constant below gives the description for
     * the item of the same stem.
     */
    final String MBEAN_METRIC_NAME = "name";

    final String MBEAN_METRIC_DESC = "desc";

    final String MBEAN_METRIC_TIMESTAMP = "ts";

    final String MBEAN_METRIC_RESULT = "result";

    final String MBEAN_METRIC_NAME_HELP = "metric name";

    final String MBEAN_METRIC_DESC_HELP = "event desc";

    final String MBEAN_METRIC_TIMESTAMP_HELP = "Epoch Milliseconds";

    final String MBEAN_METRIC_RESULT_HELP = "result";

    final String MBEAN_METRIC_TYPE_NAME = "MetricsDataType";

    final String MBEAN_METRIC_TYPE_DESC = "Lucene-Monitor composite data";

    /**
     * Default number of samples taken per refresh of the MBean metrics.
     */
    final int DEFAULT_MBEAN_METRIC_REFRESH_RATE_SAMPLES = 5;

    /*
     * Refresh rate values are in seconds.
     */

    // Refresh every 30 days
    final int THIRTY_DAYS_REFRESH_RATE = 60 * 60 * 24 * 30;

    // Refresh every 1 hour
    final int ONE_HOUR_REFRESH_RATE = 60 * 60;
}
