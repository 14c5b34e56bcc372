/*
 * Target operation of an event trigger, referenced from StreamingTrigger. Its type string decides
 * which parameter record describes the target.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Target step in event processing.")
public class StreamingTriggerTarget implements Structure {
	@ApiField(description="Type of target step.  "
			+ "Can be one of the following: 'INVOKE_SERVICE', 'FORWARD_TO_TOPIC'.")
	/** Type of target step. */
	public String type;
	
	/**
	 * The annotation declares type as the discriminator. INVOKE_SERVICE selects
	 * StreamingTriggerTargetInvoke and FORWARD_TO_TOPIC selects StreamingTriggerTargetForward, and
	 * the field is declared as a String.
	 */
	@ApiField(description="Parameters for the target step.",
			oneOf= {
					"com.zallador.is.admin.rec.messaging.StreamingTriggerTargetInvoke",
					"com.zallador.is.admin.rec.messaging.StreamingTriggerTargetForward"
				},
			discriminatorField="type",
			discriminatorMapping={
									"INVOKE_SERVICE, com.zallador.is.admin.rec.messaging.StreamingTriggerTargetInvoke",
									"FORWARD_TO_TOPIC, com.zallador.is.admin.rec.messaging.StreamingTriggerTargetForward"
								}
			)
	/** Parameters for the target step. */
	public String parameters;
}
