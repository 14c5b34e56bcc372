package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Parameters that apply only when the terminal step type is COLLECT.
 */
@ApiRec(description="Parameters for terminal COLLECT step.")
public class StreamingTriggerProcessTerminalCollect implements Structure {
	@ApiField(description="Name of the document to include with COLLECT step.")
	/** Name of the document to include with COLLECT step. */
	public String documentToInclude;
	
	@ApiField(description="Group by.")
	/** Group by. */
	public String groupBy;
	
	@ApiField(description="Retain.")
	/** Retain. */
	public String retain;
	
	/**
	 * Limits events per window. As an int it reads 0 when not supplied.
	 */
	@ApiField(description="Maximum number of events to collect for a window.")
	/** Maximum number of events to collect for a window. */
	public int maxCollectionCount;
}
