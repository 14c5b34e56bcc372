/*
 * Models a GraphQL union type as a named type that holds a list of union member field definitions.
 * getIData writes the superclass keys, graphQLType set to UNION, and an array with one document
 * per member. setIData reads the superclass keys, rebuilds each member through
 * WmGraphQLObjectFactory and appends it to the current list. equals and hashCode combine the
 * superclass result with the member list, so member order affects both.
 */
package com.zallador.is.graphql.lang;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

public class WmUnionTypeDefination extends WmTypeDefination {
    private List<WmUnionFieldDefination> memberDefinations;
    public static final String GRAPHQL_TYPE = WmDataType.UNION.name();

    public WmUnionTypeDefination() {
        // Only this constructor creates the list; the two-argument one keeps the caller's list
        // reference, which may be null.
        memberDefinations = new ArrayList<WmUnionFieldDefination>();
    }

    public WmUnionTypeDefination(String name, List<WmUnionFieldDefination> memberDefinations) {
        super(name);
        this.memberDefinations = memberDefinations;
    }

    public List<WmUnionFieldDefination> getMemberDefinations() {
        return memberDefinations;
    }

    /**
     * With a null list, as the two-argument constructor allows, this throws NullPointerException.
     */
    public void addMemberDefinationType(WmUnionFieldDefination wmTypeDefination) {
        memberDefinations.add(wmTypeDefination);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((memberDefinations == null) ? 0 : memberDefinations.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        // Superclass state is compared first, then the exact runtime class, so an instance of a
        // subclass never compares equal.
        if(!super.equals(obj))
            return false;
        if(getClass() != obj.getClass())
            return false;
        WmUnionTypeDefination other = (WmUnionTypeDefination) obj;
        if(memberDefinations == null) {
            if(other.memberDefinations != null)
                return false;
        }
        else if(!memberDefinations.equals(other.memberDefinations))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "WmUnionTypeDefination [memberDefinations=" + memberDefinations + ", name=" + getName() + ", docTypeName=" + getDocTypeName() + "]";
    }

    public IData getIData() {
        IDataMap map = new IDataMap(super.getIData());
        map.put("graphQLType", GRAPHQL_TYPE);
        int i = 0;
        if(!(memberDefinations == null || memberDefinations.isEmpty()) ) {
            IData[] fieldsData = new IData[memberDefinations.size()];
            for (WmFieldDefination f : memberDefinations) {
                // i gives each member its list position, so three members land at indexes 0, 1 and
                // 2.
                fieldsData[i++] = f.getIData();
            }
            map.put("memberDefinations", fieldsData);
        }
        return map.getIData();
    }

    public void setIData(IData doc) {
        super.setIData(doc);
        IDataMap map = new IDataMap(doc);
        // Members are appended to the existing list rather than replacing it, so calling this on
        // an object that already has members keeps the old ones as well.
        IData[] memberDefinationsData = map.getAsIDataArray("memberDefinations");
        WmUnionFieldDefination fieldDef = null;
        // getIData leaves the key out when there are no members
        if (memberDefinationsData != null) {
            for (IData d : memberDefinationsData ) {
                // The factory result is cast, so a document the factory turns into another field
                // class throws ClassCastException.
                fieldDef = (WmUnionFieldDefination) WmGraphQLObjectFactory.getFieldDefination(d);
                memberDefinations.add(fieldDef);
            }
        }
    }

    public String getGraphQLType() {
        return GRAPHQL_TYPE;
    }

}
