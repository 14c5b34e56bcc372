package com.zallador.is.core.service;

/**
 * Describes one declared input or output parameter of a service, as listed by
 * IServiceTransferData.
 */
public interface IServiceDataItem
{
	/**
	 * @return the name of the parameter
	 */
	public String getParameterName();
	
	/**
	 * @return for an ISDoc input parameter, this returns the name of the immediate parent ISDoc  
	 */
	public String getISDocType();

	/**
	 * @return for an ISDoc input parameter, this returns the name of the ISDoc to which it maps
	 */
	public String getFromClass();
}
