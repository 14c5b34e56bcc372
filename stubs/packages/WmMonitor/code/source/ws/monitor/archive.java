// Stand-in for the web-service folder ws.monitor.archive of the separate monitor package
// (WmMonitor), which no registry serves.
package ws.monitor;

import com.wm.data.IData;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.TimeZone;

/** The services of the folder ws.monitor.archive. */
public final class archive {

    private archive() {
    }

    /**
     * archiveResults: the archive operations done since startDate (ms less the zone offset):
     * COMPONENT, ACTION, STATUS, ROWCOUNT, TODATE, CTRL_INSERT_DT and CTRL_UPDATE_DT.
     */
    public static void getResults(IData pipeline) throws Exception {
        String start = pub.monitor.service.get(pipeline, "startDate");
        long from = start == null ? 0 : Long.parseLong(start) + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String[] cols = { "COMPONENT", "ACTION", "STATUS", "ROWCOUNT", "TODATE", "CTRL_INSERT_DT", "CTRL_UPDATE_DT" };
        Table t = new Table(cols);
        for (Values op : pub.monitor.archive.operations()) {
            if (Long.parseLong(op.getString("time")) >= from)
                t.appendRows(new Values[] { op });
        }
        pub.monitor.service.put(pipeline, "archiveResults", t);
    }
}
