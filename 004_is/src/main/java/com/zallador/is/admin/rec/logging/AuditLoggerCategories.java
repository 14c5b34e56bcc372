/*
 * Pairs a security category name with an on/off switch. Arrays of these appear in both
 * AuditLoggerData and AuditLoggerDataIn, so the same shape is used to report categories and to
 * change them.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Security categories for the security audit logger.")
public class AuditLoggerCategories implements Structure {

    @ApiField(required = true, description = "Security category name.")
    public String categoryName;
    @ApiField(required = true, description = "Whether the security logger will log security-related events for the category. ")
    public boolean isEnable;
}
