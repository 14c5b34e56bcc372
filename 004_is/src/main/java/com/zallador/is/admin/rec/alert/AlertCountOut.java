/*
 * Wraps a single unread-alert count for a response.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Unread alerts count.")
public class AlertCountOut implements Structure {

	/**
	 * Constructs a AlertCountOut instance.
	 */
	public AlertCountOut() {
	}

	/**
	 * As a primitive long it starts at 0 until assigned.
	 */
	@ApiField(description = "Number of unread alerts.")
	public long count;
}
