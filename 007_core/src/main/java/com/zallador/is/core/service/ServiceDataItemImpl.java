/*
 * Mutable holder for one service parameter's name, ISDoc type and mapped-from class, filled either
 * by the three-argument constructor or by the setters after the no-argument one.
 */
package com.zallador.is.core.service;

public class ServiceDataItemImpl implements IServiceDataItem
{
	private String parameterName;
	private String isDocType;
	private String fromClass;

	public ServiceDataItemImpl()
	{
	}

	public ServiceDataItemImpl(String parameterName, String isDocType, String fromClass)
	{
		this.parameterName = parameterName;
		this.isDocType = isDocType;
		this.fromClass = fromClass;
	}

	@Override
	public String getParameterName()
	{
		return parameterName;
	}

	public void setParameterName(String parameterName)
	{
		this.parameterName = parameterName;
	}

	@Override
	public String getISDocType()
	{
		return isDocType;
	}

	public void setISDocType(String isDocType)
	{
		this.isDocType = isDocType;
	}

	@Override
	public String getFromClass()
	{
		return fromClass;
	}

	public void setFromClass(String fromClass)
	{
		this.fromClass = fromClass;
	}

	/**
	 * Returns only the parameter name, so displayed lists of items show parameter names; this is
	 * null until a name is set.
	 */
	@Override
	public String toString()
	{
		return parameterName;
	}
}
