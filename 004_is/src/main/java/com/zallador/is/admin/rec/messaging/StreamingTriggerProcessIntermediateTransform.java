/*
 * Parameter record for a TRANSFORM step. It has no fields, so this step takes no parameters.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Empty structure to support intermediate transform step.")
public class StreamingTriggerProcessIntermediateTransform implements Structure {	
}
