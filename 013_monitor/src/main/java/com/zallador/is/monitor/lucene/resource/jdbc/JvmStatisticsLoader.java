/*
 * Saves JVM statistics events to the IS_MONITOR table. onSave flattens each event list into one
 * contents string, and a MonitorLoader inserts the row and also runs the queries and deletes.
 * onSave writes the metrics in the order of JvmStatisticsIndexer.METRIC_FIELD_NAMES, the order
 * that indexer's parseEvent uses to map them back to names. The MonitorLoader is created in the
 * constructor and closed in close, before the superclass.
 */
package com.zallador.is.monitor.lucene.resource.jdbc;

import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.conf.jvmstats.MBeanUtils;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class JvmStatisticsLoader extends JdbcLoader {
    /**
     * Owned by this loader: built from the same resource in the constructor and closed in close.
     */
    private MonitorLoader monitorLoader = null;

    public JvmStatisticsLoader(Resource resource) {
        super(resource);
        monitorLoader = new MonitorLoader(resource);
    }

    /**
     * A null line is ignored and not counted. Otherwise insertCount rises before the insert, so it
     * also counts inserts that throw, though those record no timing sample.
     */
    @Override
    protected void insertRow(ResourceLine rLine) throws SQLException {
        if (rLine != null) {
            long start = System.currentTimeMillis();
            insertCount.incrementAndGet();
            monitorLoader.insertRow(rLine);
            long delta = System.currentTimeMillis() - start;
            MBeanUtils.updatePerformanceMetricDelta("jvmStatsLoader", Utils.getMessage("45.20", "jvmStatsLoader", "insert into IS_MONITOR ( TS, SERVER_ID, MEMBER_NAME, CATEGORY, PATH,  CONTENT ) values( ?, ?, ?, ?, ?, ?)", Long.valueOf(delta)), 1, -1L, delta);
        }
    }

    @Override
    protected void executeQuery(String cat) throws SQLException {
        monitorLoader.executeQuery(cat);
    }

    @Override
    protected void executeQuery(String cat, long startingPk, long endingPk) throws SQLException {
        monitorLoader.executeQuery(cat, startingPk, endingPk);
    }

    /**
     * Counts rows by the literal category jvmstats, where the indexer uses the resource's
     * category.
     */
    @Override
    protected long onRowCount() throws SQLException {
        return JdbcUtils.getRowCount(getResource(), getConnection(), JvmStatisticsIndexer.JVM_ROW_COUNT_SQL, "jvmstats");
    }

    @Override
    protected ResourceLine loadResource(ResultSet rs) throws SQLException {
        return null;
    }

    @Override
    protected void onLoad(ISearchResult searchResult, int index, long startTime) throws SQLException {
    }

    /**
     * Only event lists get a contents value here; any other event is inserted as it stands.
     * Example: version 1 with two events gives "1|", then for each event 31 values each followed
     * by '^' and a closing '|', as in "1|a^b^...^|c^d^...^|".
     */
    @Override
    protected void onSave(IMonitorEvent mEvent) throws SQLException {
        if (mEvent instanceof IMonitorEventList) {
            // serialize the metrics of each event into the contents field
            final StringBuilder line = new StringBuilder();
            int version = mEvent.getIntValue("version");
            line.append(String.format("%s%s", version, Character.valueOf('|')));

            final List<IMonitorEvent> eventsList = ((IMonitorEventList) mEvent).getEventList();
            // An empty or missing list leaves contents unset here.
            if (eventsList != null && eventsList.size() > 0) {
                for (IMonitorEvent evt : eventsList) {
                    for (final String fieldName : JvmStatisticsIndexer.METRIC_FIELD_NAMES) {
                        Serializable serVal = evt.getStoredProps().get(fieldName);
                        // Null and the text "null" become empty text, so every event keeps all 31
                        // slots.
                        if (serVal == null || "null".equals(serVal)) {
                            serVal = "";
                        }
                        try {
                            line.append(String.format("%s%s", Utils.cleanDataForDelimiters(fieldName, serVal, true), Character.valueOf('^')));
                        } catch (MonitorException e) {
                            // Keep the slot as empty text so later positions stay aligned.
                            line.append('^');
                        }
                    }
                    line.append("|");
                }

                mEvent.put("contents", line.toString());
            }
        }

        // Runs for every event, list or not.
        this.insertRow(new ResourceLine(mEvent));
    }

    @Override
    protected void onDelete(Resource<?> resource) throws SQLException {
        monitorLoader.onDelete(resource);
    }

    @Override
    protected void onDelete(long start, long end) throws SQLException {
        monitorLoader.onDelete(start, end);
    }

    @Override
    public void close() throws IOException {
        if (monitorLoader != null) {
            monitorLoader.close();
        }
        super.close();
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
