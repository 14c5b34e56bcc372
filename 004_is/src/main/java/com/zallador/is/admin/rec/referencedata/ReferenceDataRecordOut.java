/*
 * One page of records for a reference data node, giving the page number, the page size, the URLs
 * of the neighbouring pages and the records themselves.
 */
package com.zallador.is.admin.rec.referencedata;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;
import com.wm.data.IData;

@ApiRec(description = "Page of data records for a reference data node.")
public class ReferenceDataRecordOut implements Structure, Validatable {
    @ApiField(description = "Page number.")
    public int page;

    @ApiField(description = "Page size.")
    public int pageSize;

    /**
     * previousPage and nextPage are URL strings and are null when not set.
     */
    @ApiField(description = "Previous page URL.")
    public String previousPage;

    @ApiField(description = "Next page URL.")
    public String nextPage;

    @ApiField(description = "List of reference data records.")
    public IData[] dataRecords;
}
