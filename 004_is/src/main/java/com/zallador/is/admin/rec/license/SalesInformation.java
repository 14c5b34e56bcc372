/*
 * Sales section of the license, nested in LicenseOut as SalesInformation. It pairs a numeric
 * serial with the key string and the customer and contract details.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Sales information shown on the license.")
public class SalesInformation implements Structure {

    /**
     * The serial is a long, so a serial with letters or leading zeros cannot be held exactly. If
     * it is never set it reads as 0.
     */
    @ApiField(description = "License serial number. ")
    public long serialNumber;
    @ApiField(description = "License key for the license. ")
    public String licenseKey;
    @ApiField(description = "Customer ID associated with the license.")
    public String customerID;
    @ApiField(description = "Customer name on the license.")
    public String customerName;
    @ApiField(description = "Contract details used for delivery.")
    public String contractDetails;
    @ApiField(description = "License type, either external or internal.")
    public String licenseTypeDetails;
    /**
     * This is a primitive boolean, so an unset value reads as false and there is no way to say
     * unknown.
     */
    @ApiField(description = "Whether auto call home is activated.")
    public boolean autoCallHome;
}
