package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A simple type: text content restricted by facets. Types of the first datatype version
 * ("dtVersion1") keep their facets as a record; types of the second ("dtVersion2") keep them as
 * {@link Constraint}s.
 */
public interface SimpleType extends TypeDef {

    String VERSION_1 = "dtVersion1";
    String VERSION_2 = "dtVersion2";

    String getVersion();

    /** The facets as a record of facet name to value; null when the type keeps none. */
    IData getFacets();

    void setFacets(Values facets);

    /** The constraints; null when the type has none. */
    Constraint[] getConstraints();

    void setConstraints(Constraint[] constraints);

    /** The XML Schema primitive types the type derives from: one, or several for a union. */
    QName[] getPrimitiveQNames();
}
