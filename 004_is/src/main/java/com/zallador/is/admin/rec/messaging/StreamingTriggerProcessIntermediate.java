/*
 * One intermediate step in an event trigger's process. StreamingTriggerProcess holds these in an
 * array, and each step's type string decides which parameter record applies.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Intermediate processing step for an event trigger.")
public class StreamingTriggerProcessIntermediate implements Structure {
	/**
	 * The expected values appear only in the description. No validValues list restricts this
	 * field.
	 */
	@ApiField(description="Type of intermediate processing step.Can be one of the following: FILTER, TRANSFORM")
	/** Type of intermediate processing step. */
	public String type;
	
	/**
	 * The annotation declares type as the discriminator. FILTER selects
	 * StreamingTriggerProcessIntermediateFilter and TRANSFORM selects
	 * StreamingTriggerProcessIntermediateTransform, while the field itself is declared as a
	 * String.
	 */
	@ApiField(description="Parameters for an intermediate processing step.",
			oneOf={
					"com.zallador.is.admin.rec.messaging.StreamingTriggerProcessIntermediateFilter",
					"com.zallador.is.admin.rec.messaging.StreamingTriggerProcessIntermediateTransform"
				},
			discriminatorField="type",
			discriminatorMapping={
									"FILTER, com.zallador.is.admin.rec.messaging.StreamingTriggerProcessIntermediateFilter",
									"TRANSFORM, com.zallador.is.admin.rec.messaging.StreamingTriggerProcessIntermediateTransform"
								}
			)
	/** Parameters for an intermediate processing step. */
	public String parameters;
}
