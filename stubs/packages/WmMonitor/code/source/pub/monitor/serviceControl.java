// Stand-in for the service control services of the separate monitor package (WmMonitor), which
// no registry serves: a resubmit runs the logged service again with its logged input pipeline.
package pub.monitor;

import com.google.gson.Gson;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The services of the folder pub.monitor.serviceControl. */
public final class serviceControl {

    private serviceControl() {
    }

    /**
     * Runs the service of the run contextID again, with inputPipeline when given, else with the
     * pipeline logged when the run started; the action is kept for getActions.
     */
    public static void resubmit(IData pipeline) throws Exception {
        String cid = service.get(pipeline, "contextID");
        List<IData> run = service.run(cid);
        Object given = com.wm.data.ValuesEmulator.get(pipeline, "inputPipeline");
        IData in = given instanceof IData ? (IData) given : service.pipelineOf(run);
        if (in == null)
            throw new ServiceException("[ISS.0030.0362] The service run " + cid + " is not resubmittable: no pipeline was logged");
        Service.doInvoke(NSName.create(service.get(run.get(0), "serviceName")), in);
        String user = Service.getUser() == null ? null : Service.getUser().getName();
        String line = new Gson().toJson(Map.of("contextID", cid, "action", "Resubmitted", "userID", String.valueOf(user),
            "serverID", AuditLogManager.getAuditServerId(), "auditTimestamp", new SimpleDateFormat(AuditLogManager.TIME_FORMAT).format(new Date())));
        Files.writeString(file().toPath(), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The control actions kept, oldest first. */
    static List<IData> actions() throws Exception {
        List<IData> out = new ArrayList<>();
        if (file().isFile()) {
            for (String line : Files.readAllLines(file().toPath(), StandardCharsets.UTF_8)) {
                Map<?, ?> m = new Gson().fromJson(line, Map.class);
                IData d = IDataFactory.create();
                m.forEach((k, v) -> service.put(d, (String) k, v));
                out.add(d);
            }
        }
        return out;
    }

    private static File file() {
        return new File(service.dataDir(), "actions.log");
    }
}
