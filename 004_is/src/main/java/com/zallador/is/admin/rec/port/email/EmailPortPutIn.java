package com.zallador.is.admin.rec.port.email;

import com.zallador.is.admin.anno.ApiRec;

/**
 * A replacement carries the same fields as a new email port.
 */
@ApiRec(description = "The replacement of an email port.")
public class EmailPortPutIn extends EmailPortPostIn {
}
