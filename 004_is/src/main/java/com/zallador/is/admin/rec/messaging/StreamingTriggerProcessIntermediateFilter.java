/*
 * Parameter record for a FILTER intermediate step, chosen through the discriminator mapping on the
 * intermediate step. Its only content is the filter expression text.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Parameters for the FILTER step.")
public class StreamingTriggerProcessIntermediateFilter implements Structure {
	@ApiField(description="Filter expression to use in the FILTER step.")
	/** Filter expression to use in the FILTER step. */
	public String filterExpression;
}
