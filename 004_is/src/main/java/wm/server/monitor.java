package wm.server;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's built-in services of the folder wm.server.monitor. */
public final class monitor {

    private monitor() {
    }

    /**
     * The folder wm.server.monitor.serviceAudit: each service's audit settings (enableAuditing,
     * logOn, includePipeline) and logged fields (inputFields, outputFields), by nsName, held in
     * memory.
     */
    public static final class serviceAudit {

        private static final String[] AUDIT_KEYS = { "enableAuditing", "logOn", "includePipeline" };
        private static final Map<String, IData> audit = new ConcurrentHashMap<>();
        private static final Map<String, IData> logged = new ConcurrentHashMap<>();

        private serviceAudit() {
        }

        /** The audit settings of nsName under auditSettings (auditing off when never set). */
        public static void getAuditLogFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            IData s = audit.get(String.valueOf(p.get("nsName")));
            p.put("auditSettings", s != null ? s : IDataFactory.create(new Object[][] { { "enableAuditing", "never" },
                { "logOn", "errorsOnly" }, { "includePipeline", "never" } }));
        }

        /** Changes the audit settings of nsName that are given. */
        public static void setAuditLogFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            String name = String.valueOf(p.get("nsName"));
            IDataMap cur = new IDataMap(audit.containsKey(name) ? audit.get(name) : IDataFactory.create());
            for (String k : AUDIT_KEYS) {
                if (p.containsKey(k))
                    cur.put(k, p.get(k));
            }
            audit.put(name, cur.getIData());
            p.put("status", "Success");
        }

        /** The logged inputFields and outputFields of nsName. */
        public static void getCustomLoggedFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            IData s = logged.get(String.valueOf(p.get("nsName")));
            if (s != null) {
                IDataMap m = new IDataMap(s);
                p.put("inputFields", m.get("inputFields"));
                p.put("outputFields", m.get("outputFields"));
            }
        }

        /** Sets the logged inputFields and outputFields of nsName. */
        public static void setCustomLoggedFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            logged.put(String.valueOf(p.get("nsName")), IDataFactory.create(new Object[][] {
                { "inputFields", p.get("inputFields") }, { "outputFields", p.get("outputFields") } }));
            p.put("status", "Success");
        }
    }
}
