/*
 * Record listing every proxy server alias as an Object array.
 */
package com.zallador.is.admin.rec.proxy;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the proxy server aliases in Integration Server.")
public class ProxyServers implements Structure {
	/**
	 * List of all proxy servers
	 */
	@ApiField(description = "All proxy server aliases.", oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.proxy.ProxyServerData" })
	public Object[] proxyServers;
}
