/*
 * Response record for an administrative action on a proxy server alias, returning one required
 * message that describes the outcome.
 */
package com.zallador.is.admin.rec.proxy;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an administrative action on a proxy server alias. ")
public class ProxyServerActionOut implements Structure {
	@ApiField(description = "Message regarding the proxy server alias action.", required = true)
	public String message;
}
