/*
 * Empty parameters record for the SINGLE_EVENT window type, which takes no name-value pairs.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Empty structure to support single event window.")
public class StreamingTriggerWindowSingleEvent implements Structure {
}
