package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Used when the terminal step type is CALCULATE. The trigger's maxBuffer caps how many events one
 * such step collects.
 */
@ApiRec(description="Parameters for the CALCULATE step.")
public class StreamingTriggerProcessTerminalCalculate implements Structure {
	@ApiField(description="Fully qualified name of the event field on which the calculation will be performed.")
	/** Fully qualified name of the event field on which the calculation will be performed. */
	public String inputElementNames;
	
	@ApiField(description="Functions.")
	/** Functions. */
	public String functions;
	
	@ApiField(description="Group by field.")
	/** Group by field. */
	public String groupByField;
}
