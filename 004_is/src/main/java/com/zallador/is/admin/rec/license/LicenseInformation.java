/*
 * Record of pricing and license-type terms, nested in LicenseOut as LicenseInformation. Most
 * values are free text; the CPU count is a long and the license version is a float.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "License information for Integration Server.")
public class LicenseInformation implements Structure {

    /**
     * This value is stored as text while priceQuantity is a long, so a caller comparing the two
     * must parse this one first.
     */
    @ApiField(description = "The number of core processors per CPU that this Integration Server is licensed to run on.")
    public String priceUnit;
    @ApiField(description = "The number of CPUs that this Integration Server is licensed to run on.")
    public long priceQuantity;
    @ApiField(description = "Environment used for the installation. For example, Production. ")
    public String typeOfInstallation;
    @ApiField(description = "Whether the license type is Standard or Limited.")
    public String licenseType;
    @ApiField(description = "Shows what the extnded right are. For example, Virtual Machine")
    public String extendedRights;
    /**
     * The license version is a float, so 1 and 1.0 are the same stored value and any trailing
     * zeros are lost.
     */
    @ApiField(description = "Version number of the license.")
    public float licenseVersion;
    @ApiField(description = "Indicates if license is metered, and if yes, what kind of metering.")
    public String metering;
}
