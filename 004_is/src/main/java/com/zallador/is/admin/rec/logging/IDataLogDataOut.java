/*
 * Declares no fields, so it carries only its API record annotation and description.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
   description="Logger output display"
)
public class IDataLogDataOut implements Structure {
}
