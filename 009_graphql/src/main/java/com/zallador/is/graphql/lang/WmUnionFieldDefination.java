/*
 * Represents one member of a GraphQL union as a field definition, reusing the superclass name and
 * parent handling and marking its IData form with graphQLFieldType set to union.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

public class WmUnionFieldDefination extends WmFieldDefination {
    public static final String GRAPHQL_FIELD_TYPE = "union";

    public WmUnionFieldDefination() {
        super();
    }

    public WmUnionFieldDefination(String name, String parent) {
        super(name, parent);
    }

    public String toString() {
        return "WmUnionFieldDefination [name=" + getName() + ", resolverService=" + getResolverService() + ", parent=" + getParent() + "]";
    }

    public IData getIData() {
        IDataMap map = new IDataMap(super.getIData());
        // Written after the superclass keys are copied, so this marker replaces any inherited
        // graphQLFieldType value.
        map.put("graphQLFieldType", GRAPHQL_FIELD_TYPE);
        return map.getIData();
    }

    public void setIData(IData doc) {
        super.setIData(doc);
    }
}
