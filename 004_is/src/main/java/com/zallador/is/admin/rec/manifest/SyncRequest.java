/*
 * Request record for generating or updating the agent manifest and synchronizing it; as a
 * Validatable, its one annotated field is open to the validators' ApiField checks.
 */
package com.zallador.is.admin.rec.manifest;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Generates or updates an agent manifest and synchronizes it.")
public class SyncRequest implements Structure, Validatable {

    @ApiField(description = "Whether the synchronization runs in its own thread.")
    public boolean async;
}
