/*
 * Lists the filter types available for a rule as plain strings; the class does not tie these names
 * to the typed fields of FiltersInOut.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "List of supported filters in Enterprise Gateway.")
public class FilterListOut implements Structure, Validatable {
    @ApiField(description = "List of filters that can be configured for a rule.")
    public String[] filters;
}
