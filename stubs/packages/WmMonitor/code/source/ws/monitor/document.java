// Stand-in for the web-service folder ws.monitor.document of the separate monitor package
// (WmMonitor), which no registry serves: documents listed from the server's Document Logger
// records (documentID, documentName, type, clientID, status, auditTimestamp and the document as
// IData XML), grouped by documentID.
package ws.monitor;

import com.wm.app.b2b.server.AuditLogManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static pub.monitor.service.get;
import static pub.monitor.service.put;
import static pub.monitor.service.time;

/** The services of the folder ws.monitor.document. */
public final class document {

    static final String LOGGER = "Document Logger";
    private static final String[] COLUMNS = { "DOCUMENTID", "DOCUMENTNAME", "TYPE", "CLIENTID", "STATUS", "AUDITTIMESTAMP" };
    private static final String[] FILTERS = { "documentID", "DOCUMENTID", "documentName", "DOCUMENTNAME", "type", "TYPE", "clientID", "CLIENTID" };

    private document() {
    }

    /** documents: the logged document records that match documentID, documentName, type and clientID, newest first. */
    public static void getList(IData pipeline) throws Exception {
        Table t = new Table(COLUMNS);
        List<IData> records = AuditLogManager.readRecords(LOGGER, false);
        for (int i = records.size() - 1; i >= 0; i--) {
            Values r = row(records.get(i));
            boolean keep = true;
            for (int f = 0; f < FILTERS.length; f += 2) {
                String want = get(pipeline, FILTERS[f]);
                keep &= want == null || want.equals(r.getString(FILTERS[f + 1]));
            }
            if (keep)
                t.appendRows(new Values[] { r });
        }
        put(pipeline, "documents", t);
    }

    /** details: every record of the document documentID. */
    public static void getDetails(IData pipeline) throws Exception {
        Table t = new Table(COLUMNS);
        for (IData r : records(get(pipeline, "documentID"), false))
            t.appendRows(new Values[] { row(r) });
        put(pipeline, "details", t);
    }

    /** document: the logged document documentID, as an IData list. */
    public static void getDocument(IData pipeline) throws Exception {
        List<IData> docs = new ArrayList<>();
        for (IData r : records(get(pipeline, "documentID"), true)) {
            if (get(r, "document") != null)
                docs.add(new IDataXMLCoder().decodeFromBytes(get(r, "document").getBytes(StandardCharsets.UTF_8)));
        }
        put(pipeline, "document", docs.toArray(new IData[0]));
    }

    /** The records of a document; an error when there is none. */
    public static List<IData> records(String documentID, boolean withDocument) throws Exception {
        List<IData> out = new ArrayList<>();
        for (IData r : AuditLogManager.readRecords(LOGGER, withDocument)) {
            if (documentID != null && documentID.equals(get(r, "documentID")))
                out.add(r);
        }
        if (out.isEmpty())
            throw new com.wm.app.b2b.server.ServiceException("No document with the documentID " + documentID + " was logged");
        return out;
    }

    private static Values row(IData r) throws Exception {
        return Values.use(IDataFactory.create(new Object[][] { { "DOCUMENTID", get(r, "documentID") }, { "DOCUMENTNAME", get(r, "documentName") },
            { "TYPE", get(r, "type") }, { "CLIENTID", get(r, "clientID") }, { "STATUS", get(r, "status") },
            { "AUDITTIMESTAMP", time(get(r, "auditTimestamp")) } }));
    }
}
