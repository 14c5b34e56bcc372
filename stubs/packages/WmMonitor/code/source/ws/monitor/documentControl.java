// Stand-in for the web-service folder ws.monitor.documentControl of the separate monitor package
// (WmMonitor), which no registry serves.
package ws.monitor;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/** The services of the folder ws.monitor.documentControl. */
public final class documentControl {

    private documentControl() {
    }

    /** Resubmits each document of docIDs (pub.monitor.documentControl:resubmit); message tells the first failure. */
    public static void multiResubmit(IData pipeline) throws Exception {
        Object ids = com.wm.data.ValuesEmulator.get(pipeline, "docIDs");
        String[] dids = ids instanceof String[] ? (String[]) ids : ids == null ? new String[0] : new String[] { ids.toString() };
        for (String id : dids) {
            try {
                pub.monitor.documentControl.resubmit(IDataFactory.create(new Object[][] { { "documentID", id } }));
            } catch (Exception e) {
                pub.monitor.service.put(pipeline, "message", e.getMessage());
                return;
            }
        }
    }
}
