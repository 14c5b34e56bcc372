// Stand-in for the web-service folder ws.monitor.service of the separate monitor package
// (WmMonitor), which no registry serves: service runs listed from the server's service audit
// records (see pub.monitor.service).
package ws.monitor;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static pub.monitor.service.get;
import static pub.monitor.service.put;
import static pub.monitor.service.row;
import static pub.monitor.service.runs;
import static pub.monitor.service.time;

/** The services of the folder ws.monitor.service. */
public final class service {

    private static final String[] FILTERS = { "serviceName", "SERVICENAME", "serverID", "SERVERID", "contextID", "CONTEXTID",
        "rootContextID", "ROOTCONTEXTID", "parentContextID", "PARENTCONTEXTID", "username", "USERID" };

    private service() {
    }

    /**
     * The runs that match the filters given (serviceName, serverID, contextID, rootContextID,
     * parentContextID, username, statusSet, topLevelOnly, fromDate and toDate in ms less the zone
     * offset, maxRows), newest first, as ServiceOutputResult: the table thumbnails and totalCount.
     */
    public static void getList(IData pipeline) throws Exception {
        Table t = new Table(new String[] { "CONTEXTID", "ROOTCONTEXTID", "PARENTCONTEXTID", "SERVICENAME", "SERVERID", "USERID",
            "AUDITTIMESTAMP", "LASTTIME", "LASTSTATUS", "LASTSTATUSDECODE", "ERRORMESSAGE", "DURATION" });
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String from = get(pipeline, "fromDate"), to = get(pipeline, "toDate"), max = get(pipeline, "maxRows");
        Object statusSet = com.wm.data.ValuesEmulator.get(pipeline, "statusSet");
        int count = 0;
        List<List<IData>> all = new java.util.ArrayList<>(runs().values());
        java.util.Collections.reverse(all);
        for (List<IData> run : all) {
            Values r = summary(run);
            boolean keep = true;
            for (int i = 0; i < FILTERS.length; i += 2) {
                String want = get(pipeline, FILTERS[i]);
                keep &= want == null || want.equals(r.getString(FILTERS[i + 1]));
            }
            keep &= !"true".equals(get(pipeline, "topLevelOnly")) || r.getString("PARENTCONTEXTID").isEmpty();
            keep &= from == null || (Long) r.get("AUDITTIMESTAMP") >= Long.parseLong(from) + offset;
            keep &= to == null || (Long) r.get("AUDITTIMESTAMP") <= Long.parseLong(to) + offset;
            if (statusSet instanceof String[] && ((String[]) statusSet).length > 0)
                keep &= java.util.Arrays.stream((String[]) statusSet).anyMatch(s -> s.equalsIgnoreCase(r.getString("LASTSTATUSDECODE"))
                    || s.equals(String.valueOf(r.get("LASTSTATUS"))));
            if (keep && (max == null || Integer.parseInt(max) < 0 || count < Integer.parseInt(max))) {
                t.appendRows(new Values[] { r });
                count++;
            }
        }
        put(pipeline, "ServiceOutputResult", IDataFactory.create(new Object[][] { { "thumbnails", t }, { "totalCount", count } }));
    }

    /**
     * The run contextId as details: its summary, STATUS and STATUSDECODE of its last record, its
     * root, parent and children (CONTEXTID, SERVICENAME).
     */
    public static void getDetails(IData pipeline) throws Exception {
        String cid = get(pipeline, "contextId");
        Map<String, List<IData>> runs = runs();
        List<IData> run = pub.monitor.service.run(cid);
        Values d = summary(run);
        d.put("STATUS", d.get("LASTSTATUS"));
        d.put("STATUSDECODE", d.get("LASTSTATUSDECODE"));
        d.put("root", link(runs, d.getString("ROOTCONTEXTID")));
        if (!d.getString("PARENTCONTEXTID").isEmpty())
            d.put("parent", link(runs, d.getString("PARENTCONTEXTID")));
        Table children = new Table(new String[] { "CONTEXTID", "SERVICENAME" });
        for (List<IData> r : runs.values()) {
            if (cid.equals(get(r.get(0), "parentContextID")))
                children.appendRows(new Values[] { link(runs, get(r.get(0), "contextID")) });
        }
        d.put("children", children);
        put(pipeline, "details", d);
    }

    /** The custom fields logged for the run contextId: this server logs none, so the table is empty. */
    public static void getCustomData(IData pipeline) throws Exception {
        pub.monitor.service.run(get(pipeline, "contextId"));
        put(pipeline, "customFieldList", new Table(new String[] { "FIELDNAME", "FIELDTYPE", "VALUE" }));
    }

    /** A run in one row: its first record's ids and time, its last record's time and status. */
    static Values summary(List<IData> run) throws Exception {
        IData first = run.get(0), last = run.get(run.size() - 1);
        Values end = row(last);
        return Values.use(IDataFactory.create(new Object[][] { { "CONTEXTID", get(first, "contextID") },
            { "ROOTCONTEXTID", get(first, "rootContextID") }, { "PARENTCONTEXTID", get(first, "parentContextID") },
            { "SERVICENAME", get(first, "serviceName") }, { "SERVERID", get(first, "serverID") }, { "USERID", get(first, "userID") },
            { "AUDITTIMESTAMP", time(get(first, "auditTimestamp")) }, { "LASTTIME", end.get("AUDITTIMESTAMP") },
            { "LASTSTATUS", end.get("STATUS") }, { "LASTSTATUSDECODE", end.get("STATUSDECODE") },
            { "ERRORMESSAGE", end.get("ERRORMESSAGE") }, { "DURATION", end.get("DURATION") } }));
    }

    private static Values link(Map<String, List<IData>> runs, String cid) {
        List<IData> r = runs.get(cid);
        return Values.use(IDataFactory.create(new Object[][] { { "CONTEXTID", cid }, { "SERVICENAME", r == null ? null : get(r.get(0), "serviceName") } }));
    }
}
