/*
 * Describes a GraphQL query operation by passing WmOperationType.QUERY to the operation-type
 * superclass, and marks its IData form with graphQLType set to the QUERY constant name.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.List;

public class WmQueryTypeDefination extends WmOperationTypeDefination {
    /**
     * Holds the enum constant's name, the same string written under graphQLType and returned by
     * getGraphQLType.
     */
    public static final String GRAPHQL_TYPE = WmDataType.QUERY.name();

    public WmQueryTypeDefination() {
        super();
    }

    public WmQueryTypeDefination(String name, List<WmFieldDefination> list) {
        super(name, WmOperationType.QUERY, list);
    }

    public String toString() {
        return "WmQueryTypeDefination [type=" + getType() + ", fields=" + getFields() + ", name=" + getName() + ", docTypeName=" + getDocTypeName() + "]";
    }

    public IData getIData() {
        IDataMap map = new IDataMap(super.getIData());
        // Added after the superclass keys are copied, so this value replaces any graphQLType the
        // superclass wrote.
        map.put("graphQLType", GRAPHQL_TYPE);
        return map.getIData();
    }

    public void setIData(IData doc) {
        super.setIData(doc);
    }

    public String getGraphQLType() {
        return GRAPHQL_TYPE;
    }
}
