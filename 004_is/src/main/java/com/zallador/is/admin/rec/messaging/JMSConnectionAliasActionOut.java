/*
 * Result record with no fields, so the outcome is conveyed only by the type and its annotation.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a JMS connection alias.")
public class JMSConnectionAliasActionOut implements Structure {
}
