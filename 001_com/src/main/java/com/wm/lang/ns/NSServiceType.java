/*
 * Holds a service's kind as an NSType whose type is the svc_type value and whose subtype is the
 * svc_subtype value, with checks for the java, flow and spec kinds. The constructor turns a null
 * subtype into "default", and reading from a definition turns a missing type into "unknown".
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * The kind of a service: its "svc_type" (java, flow, spec, ...) and "svc_subtype" in a node
 * definition.
 */
public class NSServiceType extends NSType {

    private static final long serialVersionUID = 1L;

    public static final String KEY_SVC_TYPE = "svc_type";
    public static final String KEY_SVC_SUBTYPE = "svc_subtype";

    public static final String SVC_JAVA = "java";
    public static final String SVC_FLOW = "flow";
    public static final String SVC_SPEC = "spec";

    public NSServiceType() {
        // Uses "unknown" as the type here, not as the subtype, giving type "unknown" with subtype
        // "default".
        this(UNKNOWN_SUBTYPE, "default");
    }

    public NSServiceType(String type, String subType) {
        super(type, subType == null ? "default" : subType);
    }

    public static NSServiceType create(String type, String subType) {
        return new NSServiceType(type, subType);
    }

    /** Reads "svc_type" and "svc_subtype" from a node definition. */
    public static NSServiceType create(IData nodeDef) {
        IDataCursor c = nodeDef.getCursor();
        try {
            String type = IDataUtil.getString(c, KEY_SVC_TYPE);
            // For example, a definition with svc_type "flow" and no svc_subtype yields type
            // "flow", subtype "default"; the finally releases the cursor even if a read throws.
            return new NSServiceType(type == null ? UNKNOWN_SUBTYPE : type, IDataUtil.getString(c, KEY_SVC_SUBTYPE));
        } finally {
            c.destroy();
        }
    }

    /**
     * Unlike the constructor, these setters store the value as given, null included.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subType) {
        this.subType = subType;
    }

    /**
     * The comparison is exact and case-sensitive; a null type matches none of the three kinds.
     */
    public boolean isJavaService() {
        return SVC_JAVA.equals(type);
    }

    public boolean isFlowService() {
        return SVC_FLOW.equals(type);
    }

    public boolean isSpecService() {
        return SVC_SPEC.equals(type);
    }
}
