/*
 * Carries the single text message returned after an administrative action on a JMS trigger.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Result of an administrative action on a JMS trigger.
 */
@ApiRec(description="Result of an administrative action on a JMS trigger.")
public class JMSTriggerActionOut implements Structure {

    /**
     * Success and failure share this one field, so the outcome can be told only from the message
     * text.
     */
    @ApiField(description="Descriptive success or failure message after performing an action on a JMS trigger.")
    public String message;

}
