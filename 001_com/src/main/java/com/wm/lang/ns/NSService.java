/*
 * Models a service node: on top of the base node it keeps the service kind, a stateless flag, an
 * optional signature and an origin URI, and moves them in and out of the node's record form. The
 * constructor that takes a kind sets it directly, while the one that takes a definition lets the
 * base node read first and then picks out the service keys through readService. getValues and
 * getAsData work the same way in reverse: the base node writes its entries, then putService adds
 * the service keys to that same record.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/** A node that can be invoked with a pipeline and answers with one. */
public abstract class NSService extends NSNode {

    public static final String TYPE_KEY = "service";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String KEY_STATELESS = "stateless";
    public static final String KEY_SIGNATURE = "svc_sig";

    protected NSServiceType svcType;
    protected boolean stateless;
    protected NSSignature signature;
    /** The URI of the document the service was made from; null for one written as it is. */
    protected String originURI;

    protected NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType svcType) {
        super(ns, pkg, name, TYPE);
        this.svcType = svcType;
    }

    protected NSService(Namespace ns, Values values) {
        super(ns, values);
        readService(values);
    }

    /** Runs the service over a pipeline and gives the pipeline it leaves. */
    public abstract Values invoke(Values pipeline) throws Exception;

    public IData invoke(IData pipeline) throws Exception {
        // A null pipeline is replaced by an empty IData before wrapping, so the abstract invoke is
        // handed an empty pipeline rather than null.
        return invoke(Values.use(pipeline == null ? IDataFactory.create() : pipeline));
    }

    public NSServiceType getServiceType() {
        return svcType;
    }

    public void setServiceType(NSServiceType svcType) {
        this.svcType = svcType;
    }

    /** A stateless service keeps no session between calls. */
    public boolean isStateless() {
        return stateless;
    }

    public void setStateless(boolean stateless) {
        this.stateless = stateless;
    }

    public String getOriginURI() {
        return originURI;
    }

    public void setOriginURI(String uri) {
        originURI = uri;
    }

    /** The service's input and output documents ("svc_sig"), or null when it declares none. */
    public NSSignature getSignature() {
        return signature;
    }

    public void setSignature(NSSignature signature) {
        this.signature = signature;
    }

    public Values getValues() {
        Values v = super.getValues();
        putService(v);
        return v;
    }

    public IData getAsData() {
        IData d = super.getAsData();
        putService(d);
        return d;
    }

    public void setValues(Values values) {
        super.setValues(values);
        readService(values);
    }

    public void setFromData(IData data) {
        super.setFromData(data);
        readService(data);
    }

    /**
     * svc_type and svc_subtype are written only when a kind is set, and the signature only when
     * present, as its own record form; the stateless flag is written every time, as "yes" or "no".
     */
    private void putService(IData d) {
        IDataCursor c = d.getCursor();
        if (svcType != null) {
            IDataUtil.put(c, NSServiceType.KEY_SVC_TYPE, svcType.getType());
            IDataUtil.put(c, NSServiceType.KEY_SVC_SUBTYPE, svcType.getSubType());
        }
        IDataUtil.put(c, KEY_STATELESS, stateless ? "yes" : "no");
        if (signature != null)
            IDataUtil.put(c, KEY_SIGNATURE, signature.getAsData());
        c.destroy();
    }

    /**
     * A key that is absent leaves its field unchanged, so a partial definition overrides only what
     * it holds.
     */
    private void readService(IData d) {
        if (d == null)
            return;
        IDataCursor c = d.getCursor();
        // The presence check uses this cursor, but NSServiceType.create is given the whole
        // definition and opens its own cursor on it.
        if (IDataUtil.getString(c, NSServiceType.KEY_SVC_TYPE) != null)
            svcType = NSServiceType.create(d);
        String sl = IDataUtil.getString(c, KEY_STATELESS);
        if (sl != null)
            stateless = sl.equalsIgnoreCase("yes") || sl.equalsIgnoreCase("true");
        Object sig = IDataUtil.get(c, KEY_SIGNATURE);
        // A signature is rebuilt only when the stored value is an IData; any other value keeps the
        // current one.
        if (sig instanceof IData)
            signature = NSSignature.create(getNamespace(), (IData) sig);
        c.destroy();
        // A node that still has no type after reading is marked as a service.
        if (nodeType == null)
            nodeType = TYPE;
    }
}
