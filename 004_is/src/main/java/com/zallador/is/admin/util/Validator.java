/*
 * Checks request parameters and throws an AdminAPIException carrying HTTP 400 and a formatted
 * message code when a value fails. The Optional methods read the field with getAsNonEmptyString,
 * skip the check when that gives null, and otherwise delegate to the matching string validator.
 * validateFieldType instead checks the Java type of the stored value.
 */
package com.zallador.is.admin.util;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.util.validator.InputValidator;

import java.net.HttpURLConnection;

public class Validator {

	private Validator()
	{ }
	
	public static void validateOptionalInteger(IDataMap input, String fieldName, boolean mustBePositive) throws AdminAPIException
	{
		String str = input.getAsNonEmptyString(fieldName);
		if (str != null) validateInteger(str, fieldName, mustBePositive); 
	}
		
	public static void validateInteger(String val, String fieldName, boolean mustBePositive) throws AdminAPIException
	{
		try
		{
			// Any unparseable text, including values outside the int range such as "2147483648",
			// lands in the catch and gets the not-a-number message; with mustBePositive, 0 and
			// below are rejected, so "1" is the smallest value that passes.
			int i = Integer.parseInt(val);
			
			if (mustBePositive && i < 1) 
			{
				String msg = AdminAPIUtils.formatMessage("30.170", fieldName);
				throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
		catch (NumberFormatException e)
		{
			String msg = AdminAPIUtils.formatMessage("30.169", fieldName);
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
	
	public static void validateOptionalIntegerInRange(IDataMap input, String fieldName, int min, int max) throws AdminAPIException
	{
		String str = input.getAsNonEmptyString(fieldName);
		if (str != null) validateIntegerInRange(str, fieldName, min, max); 
	}
	
	public static void validateIntegerInRange(String val, String fieldName, int min, int max) throws AdminAPIException
	{
		try
		{
			int i = Integer.parseInt(val);
			
			// Both bounds are inclusive: with min 1 and max 10, "10" passes and "11" fails.
			if (i < min || i > max) 
			{
				String msg = AdminAPIUtils.formatMessage("30.196", fieldName, Integer.toString(min), Integer.toString(max));
				throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
		catch (NumberFormatException e)
		{
			String msg = AdminAPIUtils.formatMessage("30.169", fieldName);
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
	
	public static void validateNonNegativeInteger(String value, String fieldName) throws AdminAPIException
	{
		
		try
		{
			Integer intValue = Integer.valueOf(value);
			// Zero passes here; only negative values such as "-1" are rejected.
			if (intValue.intValue() < 0)
			{
				String msg = AdminAPIUtils.formatMessage("30.177", fieldName);
				throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
		catch (NumberFormatException e)
		{	
			String msg = AdminAPIUtils.formatMessage("30.169", fieldName);
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
	}
	
	public static void validateOptionalFloat(IDataMap input, String fieldName, boolean mustBePositive) throws AdminAPIException
	{
		String str = input.getAsNonEmptyString(fieldName);
		if (str != null) validateFloat(str, fieldName, mustBePositive); 
	}
	
	public static void validateFloat(String val, String fieldName, boolean mustBePositive) throws AdminAPIException
	{
		try
		{
			// parseFloat throws NullPointerException for a null string, which is caught so that
			// null gets the same message as bad text; mustBePositive rejects 0 as well as
			// negatives.
			float parsedValue = Float.parseFloat(val);
			if (mustBePositive && parsedValue <= 0)
			{
				String msg = AdminAPIUtils.formatMessage("30.195", fieldName);
				throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
			}
		}
		catch (NumberFormatException | NullPointerException e)
		{
			String msg = AdminAPIUtils.formatMessage("30.194", fieldName);
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		
	}
	
	public static void validateAscii(String val, String fieldName) throws AdminAPIException
	{
		InputValidator inputValidator = InputValidator.getInstance();
		// A null result from the ASCII check counts as a failure.
		if (inputValidator.validateAscii(val) == null) 
		{
			String msg = AdminAPIUtils.formatMessage("30.197", fieldName);
			throw new AdminAPIException(msg, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
	
	public static void validateFieldType(IDataMap map, String key, AdminAPIUtils.SUPPORTED_TYPE type) throws AdminAPIException
	{
		Object o = map.get(key);
		if (o == null) return; // don't worry about missing values
		
		// INTEGER accepts only Integer, Long or Short objects, so a numeric String such as "5"
		// fails; a type constant not tested below accepts any value.
		if (type == AdminAPIUtils.SUPPORTED_TYPE.INTEGER && ! ((o instanceof Integer) || (o instanceof Long)|| (o instanceof Short) )) {
			// These calls pass the message code and its arguments to the exception, instead of
			// formatting the message first as the string validators do.
			throw new AdminAPIException("30.169", new Object[]{key}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		if (type == AdminAPIUtils.SUPPORTED_TYPE.STRING && ! (o instanceof String) ) {
			throw new AdminAPIException("30.293", new Object[]{key}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		if (type == AdminAPIUtils.SUPPORTED_TYPE.BOOLEAN && ! (o instanceof Boolean) ) {
			throw new AdminAPIException("30.291", new Object[]{key}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
		if (type == AdminAPIUtils.SUPPORTED_TYPE.STRING_ARRAY && ! (o instanceof String[])) {
			 throw new AdminAPIException("30.327", new Object[]{key}, HttpURLConnection.HTTP_BAD_REQUEST);
		}
	}
}
