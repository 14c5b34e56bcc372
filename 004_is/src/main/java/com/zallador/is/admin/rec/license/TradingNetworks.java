/*
 * Optional license section, nested in LicenseOut, holding a product code and a partner limit. The
 * limit is kept as text, so any numeric check is left to the caller.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Trading Networks license information")
public class TradingNetworks implements Structure {


    @ApiField(description = "Trading Networks product code.")
    public String productCode;
    @ApiField(description = "Maximum number of allowed partners for Trading Networks.")
    public String maxPartners;
}
