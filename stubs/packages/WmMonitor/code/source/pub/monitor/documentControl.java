// Stand-in for the document control services of the separate monitor package (WmMonitor), which
// no registry serves.
package pub.monitor;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

/** The services of the folder pub.monitor.documentControl. */
public final class documentControl {

    private documentControl() {
    }

    /**
     * Resubmits the logged document documentID: this server has no messaging provider to publish
     * it to, so a logged document is refused with the resubmit error; an unknown one is an error.
     */
    public static void resubmit(IData pipeline) throws Exception {
        String id = service.get(pipeline, "documentID");
        ws.monitor.document.records(id, false);
        throw new ServiceException("[ISS.0030.0362] The document " + id + " cannot be resubmitted: no messaging provider is configured");
    }
}
