package com.wm.app.b2b.server.referenceData;

import com.wm.app.b2b.server.NodeFactory;
import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.referencedata.ReferenceData;
import com.wm.util.ValidationException;
import com.wm.util.Values;

import java.io.File;

/**
 * A reference data node: the settings of a delimited data file (its columns, delimiter, release
 * character and encoding), kept in its node.ndf; the file itself lies beside it as DATA_FILE.
 */
public class NSReferenceDataDescriptor extends NSNode {

    public static final NSType TYPE = NSType.create("referencedata");
    public static final String DATA_FILE = "data.txt";

    /** Makes the node from its node.ndf as its package is loaded. */
    public static final NodeFactory FACTORY = (pkg, name, def) -> {
        try {
            return new NSReferenceDataDescriptor(com.wm.app.b2b.server.ns.Namespace.current(), def);
        } catch (ValidationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    };

    private final ReferenceData referenceData = new ReferenceData();

    public NSReferenceDataDescriptor(Namespace ns, IData values) throws ValidationException {
        super(ns, values);
        nodeType = TYPE;
        IData settings = IDataUtil.deepClone(values);
        IDataCursor c = settings.getCursor();
        IDataUtil.remove(c, ReferenceData.KEY_SOURCE_BYTES);
        c.destroy();
        referenceData.setIData(settings);
    }

    public ReferenceData getReferenceData() {
        return referenceData;
    }

    public String getPackageName() {
        return pkg == null ? referenceData.getPackageName() : pkg.getName();
    }

    /** The data file of the node, in its package's ns tree. */
    public File getDataFile() {
        return new File(((Package) pkg).getStore().getNodePath(nsName), DATA_FILE);
    }

    @Override
    public Values getValues() {
        return Values.use(getAsData());
    }

    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor c = data.getCursor();
        IDataCursor rc = referenceData.getIData().getCursor();
        while (rc.next()) {
            if (!ReferenceData.KEY_SOURCE_BYTES.equals(rc.getKey()))
                IDataUtil.put(c, rc.getKey(), rc.getValue());
        }
        rc.destroy();
        c.destroy();
        return data;
    }
}
