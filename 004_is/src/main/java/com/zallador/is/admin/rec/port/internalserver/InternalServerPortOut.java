/*
 * Wraps a single full Internal Server port record under one named field.
 */
package com.zallador.is.admin.rec.port.internalserver;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An Internal Server port in Integration Server.
 */
@ApiRec(description = "An Internal Server port in Integration Server.")
public class InternalServerPortOut implements Structure {
	
	/**
	 * This is the same type that the list record accepts as one of its element types.
	 */
	@ApiField(description = "The Internal Server port.")
	public InternalServerPortPostOut internalServerPort;
}
