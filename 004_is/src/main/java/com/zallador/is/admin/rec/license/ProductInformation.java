/*
 * Product section of the license, nested in LicenseOut. It carries dates, platform, product
 * identity and bundle details. Every field except productVersion is a String, so dates arrive as
 * text and are neither parsed nor validated here.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Product information shown on the license.")
public class ProductInformation implements Structure {

    @ApiField(description = "The date the license expires.")
    public String expirationDate;
    @ApiField(description = "Operating systems on which Integration Server is licensed to run .")
    public String operatingSystem;
    @ApiField(description = "Software AG code for the product: PIE.")
    public String productCode;
    @ApiField(description = "Name of product.")
    public String productName;
    @ApiField(description = "Version of product.")
    public float productVersion;
    @ApiField(description = "The environment on which the licensed server will be used. For example Production.")
    public String usage;
    /**
     * The renewal date is stored separately from expirationDate, and nothing in this record
     * derives one from the other. Whoever fills the record must keep the stated 28-day gap
     * consistent.
     */
    @ApiField(description = "Renewal date which is the expirationDate minus 28 days.")
    public String renewalDate;
    /**
     * The three higherLev fields only make sense together. For a key that is not part of a bundle
     * they are left at their null default.
     */
    @ApiField(description = "Higher level Pos. Nr., if license key is for bundled component.")
    public String higherLevPosNr;
    @ApiField(description = "Higher level product code, if license key is for bundled component.")
    public String higherLevProdCode;
    @ApiField(description = "Name of bundle, if license key is for bundled component.")
    public String higherLevProdName;
}
