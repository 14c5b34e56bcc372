/*
 * Builds a reference data descriptor from the caller's referenceData settings and a byte payload.
 * It fills in the naming and package keys the node needs and derives column names from the
 * payload's first line when none are given. It then registers the node and writes the bytes to the
 * node's data file. Every failure is reported in the pipeline rather than thrown.
 */
package wm.server;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.referenceData.NSReferenceDataDescriptor;
import com.wm.app.b2b.server.referenceData.util.RefDataFileUtil;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.referencedata.ReferenceData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/** The server's built-in services of the folder wm.server.referencedata. */
public final class referencedata {

    private referencedata() {
    }

    /**
     * Makes or replaces the reference data node of referenceData (descriptorName, packageName or
     * the package of the node it replaces, and its settings) with sourceBytes as its data file;
     * the columns are the file's header when none are given. status is "success" or "failure"
     * with a message.
     */
    public static void saveReferenceDataNode(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        try {
            byte[] bytes = (byte[]) IDataUtil.get(c, ReferenceData.KEY_SOURCE_BYTES);
            // The keys filled in below go into a deep clone, so the caller's referenceData input
            // stays as it was.
            IData settings = IDataUtil.deepClone(IDataUtil.getIData(c, "referenceData"));
            IDataCursor sc = settings.getCursor();
            String descriptor = IDataUtil.getString(sc, ReferenceData.KEY_DESCRIPTOR);
            NSName name = NSName.create(descriptor);
            NSNode old = Namespace.current().getNode(name);
            String pkgName = IDataUtil.getString(sc, ReferenceData.KEY_PKG);
            // When no package is named, an existing node's package is kept, so replacing a node
            // leaves it in its package.
            if (pkgName == null && old != null)
                pkgName = old.getPackage().getName();
            Package pkg = pkgName == null ? null : PackageManager.getPackage(pkgName);
            // An unnamed package that no existing node supplies, and an unknown package, both end
            // here. The first gives the message "Package null does not exist.".
            if (pkg == null)
                throw new IllegalArgumentException("Package " + pkgName + " does not exist.");
            // Package and name are written under both the reference data keys and the namespace
            // node keys. KEY_NAME gets only the node-name part of the descriptor, while KEY_NSNAME
            // gets the full descriptor.
            IDataUtil.put(sc, ReferenceData.KEY_PKG, pkgName);
            IDataUtil.put(sc, ReferenceData.KEY_NAME, name.getNodeName().toString());
            IDataUtil.put(sc, NSNode.KEY_NSNAME, descriptor);
            IDataUtil.put(sc, NSNode.KEY_PKG, pkgName);
            // Columns are taken from the header only when the settings give none. Encoding,
            // delimiter and release character each fall back to the value of a fresh
            // ReferenceData.
            if (IDataUtil.get(sc, ReferenceData.KEY_COLUMNS) == null) {
                ReferenceData defaults = new ReferenceData();
                String encoding = IDataUtil.getString(sc, ReferenceData.KEY_ENCODING);
                Charset cs = Charset.forName(encoding == null ? defaults.getEncodingType() : encoding);
                // Only the first line is read. An empty payload gives a null header, which is
                // split as an empty string.
                String header = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), cs)).readLine();
                String delimiter = IDataUtil.getString(sc, ReferenceData.KEY_COL_DELIMITER);
                String release = IDataUtil.getString(sc, ReferenceData.KEY_RELEASE_CHAR);
                List<String> cols = RefDataFileUtil.split(header == null ? "" : header,
                    delimiter == null ? defaults.getColumnDelimiter() : delimiter, release == null ? defaults.getReleaseCharacter() : release);
                IDataUtil.put(sc, ReferenceData.KEY_COLUMNS, cols.toArray(new String[0]));
            }
            // The settings cursor is released before the settings are handed to the descriptor
            // constructor.
            sc.destroy();
            NSReferenceDataDescriptor node = new NSReferenceDataDescriptor(Namespace.current(), settings);
            node.setNSName(name);
            node.setPackage(pkg);
            // The node is saved before the data file is written. If the write then fails, the node
            // already exists while status reads "failure".
            NSFacade.saveNewNSNode(node);
            Files.write(node.getDataFile().toPath(), bytes);
            IDataUtil.put(c, "status", "success");
        } catch (Exception e) {
            // Runtime exceptions land here too. An exception with no message is reported by
            // toString, so a bare NullPointerException gives its class name.
            IDataUtil.put(c, "status", "failure");
            IDataUtil.put(c, "message", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        c.destroy();
    }
}
