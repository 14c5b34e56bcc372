/*
 * Groups the six optional filter configurations a rule can carry, one typed field per filter. A
 * filter left unset is a null reference. A filter that is present still has its own enable flag,
 * so presence and enablement are separate states.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Filter configuration for a rule.")
public class FiltersInOut implements Structure, Validatable {
    @ApiField(description = "OAuth filter.", required = false)
    public OAuthFilterInOut oAuthFilter;
    @ApiField(description = "Message size limit filter.", required = false)
    public MessageSizeLimitFilterInOut msgSizeLimitFilter;
    @ApiField(description = "Mobile application protection filter.", required = false)
    public MobileAppProtectionFilterInOut mobileAppProtectionFilter;
    @ApiField(description = "SQL injection filter.", required = false)
    public SQLInjectionFilterInOut sqlInjectionFilter;
    @ApiField(description = "Antivirus filter.", required = false)
    public AntiVirusFilterInOut antiVirusFilter;
    @ApiField(description = "Custom filter.", required = false)
    public CustomFilterInOut customFilter;
}
