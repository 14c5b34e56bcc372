/*
 * Wraps a list of alerts for a response.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * List of alerts.
 */
@ApiRec(description = "List of alerts. ")
public class AlertsOut implements Structure {

	/**
	 * Constructs a alerts out record.
	 */
	public AlertsOut() {
	}

	/**
	 * Declared as Object[]; oneOf names AlertOut as the element type the API describes.
	 */
	@ApiField(description = "Alert list.", oneOf = "com.zallador.is.admin.rec.alert.AlertOut")
	public Object[] alerts;

}
