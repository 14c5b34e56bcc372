// Stand-in for the web-service folder ws.monitor.serviceControl of the separate monitor package
// (WmMonitor), which no registry serves.
package ws.monitor;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

/** The services of the folder ws.monitor.serviceControl. */
public final class serviceControl {

    private serviceControl() {
    }

    /**
     * Resubmits each run of contextIDs (pub.monitor.serviceControl:resubmit); resubmittedServices
     * lists those done, message the first failure.
     */
    public static void multiResubmit(IData pipeline) throws Exception {
        Object ids = com.wm.data.ValuesEmulator.get(pipeline, "contextIDs");
        String[] cids = ids instanceof String[] ? (String[]) ids : ids == null ? new String[0] : new String[] { ids.toString() };
        List<String> done = new ArrayList<>();
        String message = null;
        for (String cid : cids) {
            try {
                pub.monitor.serviceControl.resubmit(IDataFactory.create(new Object[][] { { "contextID", cid } }));
                done.add(cid);
            } catch (Exception e) {
                if (message == null)
                    message = e.getMessage();
            }
        }
        pub.monitor.service.put(pipeline, "resubmittedServices", done.toArray(new String[0]));
        if (message != null)
            pub.monitor.service.put(pipeline, "message", message);
    }
}
