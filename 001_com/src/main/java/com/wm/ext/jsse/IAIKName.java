/*
 * Adapts an IAIK distinguished name to the certificate Name interface, answering each attribute
 * query by passing that attribute's object identifier to the wrapped name.
 */
package com.wm.ext.jsse;

import com.wm.cert.Name;

import iaik.asn1.ObjectID;

/**
 * IAIKName wraps the iaik.asn1.structures.Name
 *
 * This implements the Name interface
 *
 */
public class IAIKName implements Name {

    /**
     * gName - holds the Name
     */
    protected iaik.asn1.structures.Name gName;


    /**
     * Default Constructor
     */
    public IAIKName() {
    } //Constructor

    /**
     * Every getter reads gName, so a name must be set before any call; the default constructor
     * leaves it null.
     */
    public IAIKName(iaik.asn1.structures.Name aName) {
        gName = aName;
    } //Constructor

    /***
     *
     * Methods implemented from Name interface
     *
     */
    public String   getName() {
        return gName.getName();
    }
    /**
     * Singular getters ask getRDN for one value of an attribute; the plural forms ask getRDNs for
     * all of them.
     */
    public String   getCommonName() {
        return gName.getRDN( ObjectID.commonName );
    }
    public String[] getCommonNames() {
        return gName.getRDNs( ObjectID.commonName );
    }
    public String   getOrgName() {
        return gName.getRDN( ObjectID.organization );
    }
    public String[] getOrgNames() {
        return gName.getRDNs( ObjectID.organization );
    }
    public String   getOrgUnit() {
        return gName.getRDN( ObjectID.organizationalUnit );
    }
    public String[] getOrgUnits() {
        return gName.getRDNs( ObjectID.organizationalUnit );
    }

    public String   getCountry() {
        return gName.getRDN( ObjectID.country );
    }
    public String[] getCountries() {
        return gName.getRDNs( ObjectID.country );
    }

    public String toString() {
        return gName.toString();
    }

}
