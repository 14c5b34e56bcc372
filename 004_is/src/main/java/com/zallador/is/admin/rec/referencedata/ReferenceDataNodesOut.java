/*
 * Listing of the reference data nodes in a package, held as an untyped array.
 */
package com.zallador.is.admin.rec.referencedata;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All reference data nodes in a package on Integration Server.")
public class ReferenceDataNodesOut implements Structure {
    /**
     * Declared as Object[] because, per oneOf, each element is either a Link or a
     * ReferenceDataRecordOut, so readers check each element's type.
     */
    @ApiField(description = "All reference data nodes in a package.", 
        oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.referencedata.ReferenceDataRecordOut"})
    public Object[] referenceDataNodes;
}
