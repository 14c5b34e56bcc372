package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

/** The server's built-in services of the folder wm.server.monitor. */
public final class monitor {

    private monitor() {
    }

    /**
     * The folder wm.server.monitor.serviceAudit: each service's audit settings (enableAuditing,
     * logOn, includePipeline) and logged fields (inputFields, outputFields), by nsName, kept with
     * the service's node.
     */
    public static final class serviceAudit {

        private static final String[] AUDIT_KEYS = { "enableAuditing", "logOn", "includePipeline" };

        private serviceAudit() {
        }

        /** The audit settings of nsName under auditSettings (auditing off when never set). */
        public static void getAuditLogFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            IData s = stored(String.valueOf(p.get("nsName")), BaseService.KEY_AUDIT_SETTINGS);
            p.put("auditSettings", s != null ? s : IDataFactory.create(new Object[][] { { "enableAuditing", "never" },
                { "logOn", "onError" }, { "includePipeline", "never" } }));
        }

        /** Changes the audit settings of nsName that are given, keeping the others that getAuditLogFields reports (under auditSettings). */
        public static void setAuditLogFields(IData pipeline) throws Exception {
            IDataMap p = new IDataMap(pipeline);
            String name = String.valueOf(p.get("nsName"));
            getAuditLogFields(pipeline);
            IDataMap cur = new IDataMap(p.getAsIData("auditSettings"));
            for (String k : AUDIT_KEYS) {
                if (p.containsKey(k))
                    cur.put(k, p.get(k));
            }
            store(name, BaseService.KEY_AUDIT_SETTINGS, cur.getIData());
            p.put("status", "Success");
        }

        /** The logged inputFields and outputFields of nsName. */
        public static void getCustomLoggedFields(IData pipeline) {
            IDataMap p = new IDataMap(pipeline);
            IData s = stored(String.valueOf(p.get("nsName")), BaseService.KEY_LOGGED_FIELDS);
            if (s != null) {
                IDataMap m = new IDataMap(s);
                p.put("inputFields", m.get("inputFields"));
                p.put("outputFields", m.get("outputFields"));
            }
        }

        /** Sets the logged inputFields and outputFields of nsName. */
        public static void setCustomLoggedFields(IData pipeline) throws Exception {
            IDataMap p = new IDataMap(pipeline);
            store(String.valueOf(p.get("nsName")), BaseService.KEY_LOGGED_FIELDS, IDataFactory.create(new Object[][] {
                { "inputFields", p.get("inputFields") }, { "outputFields", p.get("outputFields") } }));
            p.put("status", "Success");
        }

        /** The record under key in the definition of the service nsName; null when unset or nsName is no service. */
        private static IData stored(String name, String key) {
            NSNode node = Namespace.current().getNode(name);
            return node instanceof BaseService ? IDataUtil.getIData(node.getValues().getCursor(), key) : null;
        }

        /** Puts the record under key in the definition of the service nsName and saves its node. */
        private static void store(String name, String key, IData value) throws Exception {
            NSNode node = Namespace.current().getNode(name);
            if (node instanceof BaseService) {
                Values def = node.getValues();
                def.put(key, value);
                node.setValues(def);
                NSFacade.updateNSNode(node);
            } else {
                throw new Exception("Not a service: " + name);
            }
        }
    }
}
