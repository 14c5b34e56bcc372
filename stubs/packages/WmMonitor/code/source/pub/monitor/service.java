// Stand-in for the service monitoring services of the separate monitor package (WmMonitor), which
// no registry serves: they answer from the server's own service and error audit records
// (AuditLogManager), grouped into runs by contextID.
package pub.monitor;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The services of the folder pub.monitor.service, and the runs that the other folders read. */
public final class service {

    private service() {
    }

    /** The input pipeline that the run contextID was started with, as inputPipeline. */
    public static void getPipeline(IData pipeline) throws Exception {
        IData in = pipelineOf(run(get(pipeline, "contextID")));
        if (in == null)
            throw new ServiceException("No pipeline was logged for the service run " + get(pipeline, "contextID")
                + "; the Service Logger logs it at level verbose");
        put(pipeline, "inputPipeline", in);
    }

    /** Each audit record of the run contextID, as the table history. */
    public static void getHistory(IData pipeline) throws Exception {
        Table t = new Table(new String[] { "AUDITTIMESTAMP", "STATUS", "STATUSDECODE", "DURATION", "ERRORMESSAGE", "SERVERID", "USERID" });
        for (IData r : run(get(pipeline, "contextID")))
            t.appendRows(new Values[] { row(r) });
        put(pipeline, "history", t);
    }

    /** The control actions (resubmissions) taken on the run contextID, as the table actions. */
    public static void getActions(IData pipeline) throws Exception {
        String cid = get(pipeline, "contextID");
        run(cid);
        Table t = new Table(new String[] { "AUDITTIMESTAMP", "ACTION", "USERID", "SERVERID" });
        for (IData a : serviceControl.actions()) {
            if (cid.equals(get(a, "contextID")))
                t.appendRows(new Values[] { Values.use(IDataFactory.create(new Object[][] { { "AUDITTIMESTAMP", time(get(a, "auditTimestamp")) },
                    { "ACTION", get(a, "action") }, { "USERID", get(a, "userID") }, { "SERVERID", get(a, "serverID") } })) });
        }
        put(pipeline, "actions", t);
    }

    /** The error audit records of the run contextID, as the table errors. */
    public static void getErrors(IData pipeline) throws Exception {
        String cid = get(pipeline, "contextID");
        Table t = new Table(new String[] { "AUDITTIMESTAMP", "SERVICENAME", "ERRORMESSAGE", "ERRSTACKTRACE", "SERVICESTACK", "DURATION" });
        for (IData r : AuditLogManager.readRecords(AuditLogManager.ERROR_LOGGER, false)) {
            if (cid.equals(get(r, "contextID")))
                t.appendRows(new Values[] { Values.use(IDataFactory.create(new Object[][] { { "AUDITTIMESTAMP", time(get(r, "auditTimestamp")) },
                    { "SERVICENAME", get(r, "serviceName") }, { "ERRORMESSAGE", get(r, "errorMessage") },
                    { "ERRSTACKTRACE", get(r, "errStackTrace") }, { "SERVICESTACK", get(r, "serviceStack") }, { "DURATION", get(r, "duration") } })) });
        }
        put(pipeline, "errors", t);
    }

    /** The activity log entries of the run contextID: this server writes none, so the table is empty. */
    public static void getActivityLogs(IData pipeline) throws Exception {
        run(get(pipeline, "contextID"));
        put(pipeline, "activityLogs", new Table(new String[] { "AUDITTIMESTAMP", "ENTRYTYPE", "BRIEFMESSAGE", "FULLMESSAGE" }));
    }

    /** resubmittable: true when the run contextID is a top-level run whose pipeline was logged. */
    public static void isResubmittable(IData pipeline) throws Exception {
        List<IData> run = run(get(pipeline, "contextID"));
        put(pipeline, "resubmittable", String.valueOf(pipelineOf(run) != null && get(run.get(0), "parentContextID").isEmpty()));
    }

    /** The records of each service run, by contextID, in the order the runs started. */
    public static Map<String, List<IData>> runs() throws Exception {
        Map<String, List<IData>> runs = new LinkedHashMap<>();
        for (IData r : AuditLogManager.readRecords(AuditLogManager.SERVICE_LOGGER, true))
            runs.computeIfAbsent(get(r, "contextID"), k -> new ArrayList<>()).add(r);
        return runs;
    }

    /** The records of the run contextID; an error when there is none. */
    public static List<IData> run(String contextID) throws Exception {
        List<IData> run = contextID == null ? null : runs().get(contextID);
        if (run == null)
            throw new ServiceException("No service run with the contextID " + contextID);
        return run;
    }

    /** The pipeline logged when the run started, or null. */
    public static IData pipelineOf(List<IData> run) throws Exception {
        String xml = get(run.get(0), "pipeline");
        return xml == null ? null : new IDataXMLCoder().decodeFromBytes(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** An audit record as a row: its time (ms), status code and words, duration, error, server and user. */
    public static Values row(IData r) throws Exception {
        String status = get(r, "status");
        int code = "Started".equals(status) ? 1 : "Completed".equals(status) ? 2 : "Failed".equals(status) ? 4 : 0;
        return Values.use(IDataFactory.create(new Object[][] { { "AUDITTIMESTAMP", time(get(r, "auditTimestamp")) }, { "STATUS", code },
            { "STATUSDECODE", status }, { "DURATION", get(r, "duration") }, { "ERRORMESSAGE", get(r, "errorMessage") },
            { "SERVERID", get(r, "serverID") }, { "USERID", get(r, "userID") } }));
    }

    /** An auditTimestamp as ms since the epoch. */
    public static Long time(String auditTimestamp) throws Exception {
        return new SimpleDateFormat(AuditLogManager.TIME_FORMAT).parse(auditTimestamp).getTime();
    }

    /** The folder of this package's own data (archives, control actions). */
    public static File dataDir() {
        File d = new File(Server.getHomeDir(), "packages/WmMonitor/resources/data");
        d.mkdirs();
        return d;
    }

    public static String get(IData d, String key) {
        IDataCursor c = d.getCursor();
        try {
            Object v = IDataUtil.get(c, key);
            return v == null ? null : v.toString();
        } finally {
            c.destroy();
        }
    }

    public static void put(IData d, String key, Object value) {
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, key, value);
        c.destroy();
    }
}
