// Stand-in for the archive services of the separate monitor package (WmMonitor), which no
// registry serves: audit records older than todate are moved (ARCHIVE) from the server's audit
// logs to this package's archive files, or deleted (DELETE); each operation is kept for the status
// and results.
package pub.monitor;

import com.google.gson.Gson;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The services of the folder pub.monitor.archive. */
public final class archive {

    /** The components and the audit loggers whose records each one archives. */
    static final Map<String, String[]> COMPONENTS = new LinkedHashMap<>();

    static {
        COMPONENTS.put("SERVICE ARCHIVE", new String[] { AuditLogManager.SERVICE_LOGGER });
        COMPONENTS.put("DOCUMENT ARCHIVE", new String[] { "Document Logger" });
        COMPONENTS.put("SERVER ARCHIVE", new String[] { AuditLogManager.ERROR_LOGGER, "Session Logger", "Security Logger" });
    }

    private archive() {
    }

    public static void serviceArchive(IData pipeline) throws Exception {
        run(pipeline, "SERVICE ARCHIVE");
    }

    public static void documentArchive(IData pipeline) throws Exception {
        run(pipeline, "DOCUMENT ARCHIVE");
    }

    public static void serverArchive(IData pipeline) throws Exception {
        run(pipeline, "SERVER ARCHIVE");
    }

    /** archiveStatus: the last operation of each component (COMPONENT, ACTION, STATUS, ROWCOUNT, TODATE, update_date). */
    public static void getArchiveStatus(IData pipeline) throws Exception {
        Map<String, Values> last = new LinkedHashMap<>();
        for (Values op : operations()) {
            Values v = new Values();
            for (String k : new String[] { "COMPONENT", "ACTION", "STATUS", "ROWCOUNT", "TODATE" })
                v.put(k, op.get(k));
            v.put("update_date", op.get("update_date"));
            last.put(op.getString("COMPONENT"), v);
        }
        Table t = new Table(new String[] { "COMPONENT", "ACTION", "STATUS", "ROWCOUNT", "TODATE", "update_date" });
        t.appendRows(last.values().toArray(new Values[0]));
        service.put(pipeline, "archiveStatus", t);
    }

    /** archiveInfo: for each component, how many records its archive holds, the EARLIEST and the LATEST. */
    public static void getArchiveInfo(IData pipeline) throws Exception {
        Table t = new Table(new String[] { "COMPONENT", "ROWCOUNT", "EARLIEST", "LATEST" });
        for (Map.Entry<String, String[]> e : COMPONENTS.entrySet()) {
            List<String> times = new ArrayList<>();
            for (String logger : e.getValue()) {
                for (Map<?, ?> r : read(file(logger)))
                    times.add((String) r.get("auditTimestamp"));
            }
            times.sort(null);
            t.appendRows(new Values[] { Values.use(IDataFactory.create(new Object[][] { { "COMPONENT", e.getKey() }, { "ROWCOUNT", times.size() },
                { "EARLIEST", times.isEmpty() ? null : times.get(0) }, { "LATEST", times.isEmpty() ? null : times.get(times.size() - 1) } })) });
        }
        service.put(pipeline, "archiveInfo", t);
    }

    /** Moves or deletes the records of the component written before todate (GMT, yyyy-MM-dd HH:mm:ss). */
    private static void run(IData pipeline, String component) throws Exception {
        String action = service.get(pipeline, "archiveAction");
        String todate = service.get(pipeline, "todate");
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date to = gmt.parse(todate);
        String cutoff = new SimpleDateFormat(AuditLogManager.TIME_FORMAT).format(to);
        int count = 0;
        Gson gson = new Gson();
        for (String logger : COMPONENTS.get(component)) {
            List<IData> removed = AuditLogManager.removeRecordsBefore(logger, cutoff);
            count += removed.size();
            if ("ARCHIVE".equals(action)) {
                StringBuilder lines = new StringBuilder();
                for (IData d : removed) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    IDataCursor c = d.getCursor();
                    while (c.next())
                        r.put(c.getKey(), c.getValue());
                    lines.append(gson.toJson(r)).append('\n');
                }
                Files.writeString(file(logger).toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        Date now = new Date();
        SimpleDateFormat tz = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        tz.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, Object> op = new LinkedHashMap<>();
        op.put("COMPONENT", component);
        op.put("ACTION", action);
        op.put("STATUS", "Completed");
        op.put("ROWCOUNT", String.valueOf(count));
        op.put("TODATE", todate);
        op.put("CTRL_INSERT_DT", tz.format(now));
        op.put("CTRL_UPDATE_DT", tz.format(now));
        op.put("update_date", new SimpleDateFormat(AuditLogManager.TIME_FORMAT).format(now));
        op.put("time", String.valueOf(now.getTime()));
        Files.writeString(new File(service.dataDir(), "archive-results.log").toPath(), gson.toJson(op) + "\n", StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        service.put(pipeline, "message", component + ": " + count + " records written before " + todate + " GMT "
            + ("ARCHIVE".equals(action) ? "archived" : "deleted") + ".");
    }

    /** The archive operations done, oldest first. */
    public static List<Values> operations() throws Exception {
        List<Values> out = new ArrayList<>();
        for (Map<?, ?> m : read(new File(service.dataDir(), "archive-results.log"))) {
            Values v = new Values();
            m.forEach((k, val) -> v.put((String) k, val));
            out.add(v);
        }
        return out;
    }

    /** The archive file of an audit logger's records. */
    private static File file(String logger) {
        return new File(service.dataDir(), logger.split(" ")[0] + "Archive.log");
    }

    private static List<Map<?, ?>> read(File f) throws Exception {
        List<Map<?, ?>> out = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank())
                    out.add(new Gson().fromJson(line, Map.class));
            }
        }
        return out;
    }
}
