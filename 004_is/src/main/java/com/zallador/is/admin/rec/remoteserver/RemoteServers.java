/*
 * Listing of all remote server aliases, held as an untyped array.
 */
package com.zallador.is.admin.rec.remoteserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the remote server aliases in Integration Server.")
public class RemoteServers implements Structure {
    /**
     * Per oneOf, each element is either a Link or a full RemoteServerData, so the array is
     * Object[] and consumers check the type of each element.
     */
    @ApiField(description = "All remote server aliases.", 
            oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.remoteserver.RemoteServerData"})
    public Object[] remoteServers;
}
