package com.wm.lang.schema;

import com.wm.util.QName;
import com.wm.util.sort.Sortable;

/**
 * A type definition of a schema, or a proxy that names one defined elsewhere.
 */
public interface TypeDef extends ContentType, Sortable {

    QName getQName();

    /** The schema that defines the type; null for a built-in or anonymous type. */
    Schema getOwner();

    void setOwner(Schema owner);

    /** True for a reference to a type by name. */
    boolean isProxy();
}
