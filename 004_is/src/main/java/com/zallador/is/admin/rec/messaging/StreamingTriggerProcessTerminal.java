/*
 * One terminal step in an event trigger's process, held in StreamingTriggerProcess's terminal
 * array. Its type string decides which parameter record describes the step.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Terminal processing step for an event trigger.")
public class StreamingTriggerProcessTerminal implements Structure {
	@ApiField(description="Type of terminal processing step.Can be one of the following: CALCULATE, COLLECT")
	/** Type of terminal processing step. */
	public String type;
	
	/**
	 * The annotation declares type as the discriminator. COLLECT selects
	 * StreamingTriggerProcessTerminalCollect and CALCULATE selects
	 * StreamingTriggerProcessTerminalCalculate, while the field is declared as a String.
	 */
	@ApiField(description="Parameters for the terminal processing step.",
			oneOf={
					"com.zallador.is.admin.rec.messaging.StreamingTriggerProcessTerminalCollect",
					"com.zallador.is.admin.rec.messaging.StreamingTriggerProcessTerminalCalculate"
				},
			discriminatorField="type",
			discriminatorMapping={
									"COLLECT, com.zallador.is.admin.rec.messaging.StreamingTriggerProcessTerminalCollect",
									"CALCULATE, com.zallador.is.admin.rec.messaging.StreamingTriggerProcessTerminalCalculate"
								}
			)
	/** Parameters for the terminal processing step. */
	public String parameters;
}
