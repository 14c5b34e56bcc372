/*
 * Top-level license response that groups six nested records, one per section of the license. Each
 * is a separate object reference, so a section that is never filled in is null rather than an
 * empty record.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "License details in Integration Server.")
public class LicenseOut implements Structure {


    /**
     * Each field shares its type's simple name. Inside this class, an unqualified name such as
     * SalesInformation used in an expression means the field, so the type must be written with its
     * package-qualified name there.
     */
    @ApiField(description = "Sales information details.")
    public SalesInformation SalesInformation;
    @ApiField(description = "Product information details.")
    public ProductInformation ProductInformation;
    @ApiField(description = "Integration Server details.  ")
    public IntegrationServer IntegrationServer;
    @ApiField(description = "License type details.  ")
    public LicenseInformation LicenseInformation;
    @ApiField(description = "Trading Networks details. This appears if the Integration Server is licensed to run with Trading Networks.")
    public TradingNetworks TradingNetworks;
    @ApiField(description = "Terracotta details shown on the license. ")
    public Terracotta Terracotta;

}
