package com.wm.ext.iaik;

import com.wm.cert.Name;

import iaik.asn1.ObjectID;

/**
 * Implement the name interface for the IAIK X509Certificates.
 */
public class IAIKName implements Name
{
  /* Store reference to the IAIK Name */
  protected iaik.asn1.structures.Name gName;
  
  /**
   * Default
   */
  public IAIKName()
  {
  }
  
  /**
   * Initialize with an IAIK Name
   * @param name
   */
  public IAIKName(iaik.asn1.structures.Name name)
  {
    // With the no-argument constructor gName stays null, and every getter would then throw
    // NullPointerException.
    gName = name;
  }
  
  /**
   * Get the full name
   */
  public String getName()
  {
    return gName.getName();
  }

  /**
   * Get the CommonName 
   */
  public String getCommonName()
  {
    // The singular getters return one value for an attribute; the plural ones return every value
    // when a name holds several.
    return gName.getRDN(ObjectID.commonName);
  }

  /**
   * Get all possible common names from this certificate.
   */
  public String[] getCommonNames()
  {
    return gName.getRDNs(ObjectID.commonName);
  }

  /**
   * Get the Organization (e.g. corporation name)
   */
  public String getOrgName()
  {
    return gName.getRDN(ObjectID.organization);
  }

  /**
   * Get all possible organization names from this certificate.
   */
  public String[] getOrgNames()
  {
    return gName.getRDNs(ObjectID.organization);
  }

  /**
   * Get the Organizational Unit (e.g. department name)
   */
  public String getOrgUnit()
  {
    return gName.getRDN(ObjectID.organizationalUnit);
  }

  /**
   * Get all possible organizational unit names from this certificate.
   */
  public String[] getOrgUnits()
  {
    return gName.getRDNs(ObjectID.organizationalUnit);
  }

  /**
   * Get the Country
   */
  public String getCountry()
  {
    return gName.getRDN(ObjectID.country);
  }

  /**
   * Get all possible countries names from this certificate.
   */
  public String[] getCountries() 
  {
    return gName.getRDNs(ObjectID.country);
  }

  /**
   * Return a string representation of the name.
   */
  public String toString()
  {
    return gName.toString();
  }
}
