/*
 * Exposes whether external transfer is supported and the service transfer data.
 */
package com.zallador.is.core.service;

public interface IServiceTransferFile
{
	public boolean isExternalTransferSupported();
	public IServiceTransferData getServiceTransferData();
}
