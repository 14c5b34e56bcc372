/*
 * Unchecked exception for alert emission; its four constructors hand message and cause unchanged
 * to RuntimeException.
 */
package com.zallador.is.alert.exception;

public class AlertEmitterException extends RuntimeException
{
	
	public AlertEmitterException()
	{
		super();
	}

	
	public AlertEmitterException(String message)
	{
		super(message);
	}

	public AlertEmitterException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AlertEmitterException(Throwable cause)
	{
		super(cause);
	}	
}
