/*
 * Describes a cache's cluster configuration as an API record, nesting the NonStopConfiguration
 * settings alongside the clustering, consistency and write flags.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The Terracotta configuration of a cache.")
public class TerracottaConfig implements Structure {

    @ApiField(
            description = "Whether the cache is clustered.",
            defaultValue = "false"
    )
    public boolean clustered;

    /**
     * Only EVENTUAL or STRONG are listed as valid, with EVENTUAL declared as the default.
     */
    @ApiField(
            description = "The cache's consistency policy",
            validValues = {"EVENTUAL", "STRONG"},
            defaultValue = "EVENTUAL"
    )
    public String consistency;

    @ApiField(
            description = "Whether writes to the cache are performed synchronously.",
            defaultValue = "false"
    )
    public boolean synchronousWrites;

    /**
     * No default is declared for this nested record, so the field stays null until set.
     */
    @ApiField(
            description = "The cache's non-stop configuration."
    )
    public NonStopConfiguration nonStopConfiguration;
}
