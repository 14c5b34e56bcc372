/*
 * Update record for an existing proxy server alias. It carries the same host, port, credential,
 * default, protocol, FTP and SOCKS settings as ProxyServerData, plus an optional new alias name.
 */
package com.zallador.is.admin.rec.proxy;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates to a proxy server alias. ")
public class ProxyServerUpdate implements Structure { 
	/**
	 * newAlias is not marked required, while host, port and protocol are.
	 */
	@ApiField(description = "New alias name for the proxy server.")
	public String newAlias;
	@ApiField(description = "Host Name or IP address of the proxy server. ", required = true)
	public String host;
	/**
	 * Port is a primitive int, so an unset value reads 0.
	 */
	@ApiField(description = "Port number of the proxy server. ", required = true)
	public int port;
	@ApiField(description = "User name Integration Server must use to access the proxy server. ")
	public String username;
	@ApiField(description = "Password Integration Server must use to access the proxy server. ")
	public String password;
	/**
	 * isDefault is a primitive boolean whose declared default is false.
	 */
	@ApiField(description = "Whether the proxy server is the default proxy server for a particular protocol. ", defaultValue = "false")
	public boolean isDefault;
	/**
	 * The annotation restricts protocol to HTTP, HTTPS, FTP or SOCKS.
	 */
	@ApiField(description = "Protocol to be used for the proxy server. Supported protocols are: HTTP, HTTPS, FTP, or SOCKS. ", required = true, validValues = {
			"HTTP", "HTTPS", "FTP", "SOCKS" })
	public String protocol;
	/**
	 * Used only when protocol is FTP, with values 0 to 7 as listed. For example, 4 selects the
	 * open command, and an unset int reads 0, mapped to no proxy.
	 */
	@ApiField(description = "If FTP is used, specifies the type of command Integration Server must use to issue an outbound request to the FTP proxy server. Valid values are 0-7 where "
			+ "the values are mapped as follows: 0:No proxy, 1:ftp_user@ftp_host no proxy auth, 2:ftp_user@ftp_host proxy auth, 3:site command, 4:open command, 5:ftp_user@proxy_user@ftp_host, "
			+ "6:proxy_user@ftp_host, 7:ftp_user@ftp_host proxy_user")
	public int ftpType;
	/**
	 * Used only when protocol is SOCKS; 4 means SOCKS v4 and 5 means SOCKS v5.
	 */
	@ApiField(description = "If SOCKS is used, specifies the version of SOCKS protocol Integration Server will use to connect to the proxy server. Valid values are "
			+ "4 and 5 where the values are mapped as follows:  4:SOCKS v4, 5:SOCKS v5")
	public int socksVersion;
}
