/*
 * License section tied to the Terracotta license file, nested in LicenseOut. It reports the file
 * location, one capability flag, an expiry date as text, and a message telling the operator what
 * to do next.
 */
package com.zallador.is.admin.rec.license;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Terracotta license information.")
public class Terracotta implements Structure {


        /**
         * This location is the output side of the same setting that terracottaLicenseFile in
         * LicenseUpdateIn supplies as input.
         */
        @ApiField(description = "The location of the Terracotta file.")
        public String terracottaLicenseFileSet;
        @ApiField(description = "Whether BigMemory is licensed.")
        public boolean isBigMemoryLicensed;
        @ApiField(description = "The license expiration date.")
        public String expirationDate;
        @ApiField(description = "Instructs the user to restart the server when the Terracotta license file is changed.")
        public String actionRequired;
}
