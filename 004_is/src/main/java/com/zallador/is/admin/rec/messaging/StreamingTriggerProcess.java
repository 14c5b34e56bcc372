package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * intermediate holds FILTER or TRANSFORM steps. terminal holds CALCULATE or COLLECT steps, each
 * with its own parameter record.
 */
@ApiRec(description="Event trigger process")
public class StreamingTriggerProcess implements Structure {
	@ApiField(description="Process identifier for the event trigger.")
	/** Process identifier for the event trigger. */
	public String processId;
	
	@ApiField(description="Intermediate processing steps for an event trigger.")
	/** Intermediate processing steps for an event trigger. */
	public StreamingTriggerProcessIntermediate[] intermediate;
	
	@ApiField(description="Terminal processing step for an event trigger.")
	/** Terminal processing step for an event trigger. */
	public StreamingTriggerProcessTerminal[] terminal;
}
