/*
 * Declares a static showError method that takes an exception, a plug-in id and two message texts.
 */
package com.zallador.is.core.utils;

public class ErrorHandler 
{
	public static void showError(Exception e, String pluginId, String lockingUtils_InternalError, String lockingUtils_RefreshLockStatus) 
	{
	}
	
}
