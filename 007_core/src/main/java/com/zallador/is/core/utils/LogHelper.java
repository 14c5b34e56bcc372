/*
 * Static shortcuts that send messages to the core plug-in's log at info, warning or error level.
 * The plain overloads pass the message, an optional Throwable and an optional synchObj to the
 * matching method on ISCorePlugin.getDefault(). The WithStatus overloads instead build an Eclipse
 * Status themselves and write it to the plug-in's ILog. No state is kept; the plug-in instance is
 * looked up on each call, so it must be available whenever one of these methods runs.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.ISCorePlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogHelper
{
  public static void logInfo(String info)
  {
    ISCorePlugin.getDefault().logInfo(info);
  }

  public static void logInfo(String info, Throwable e)
  {
    ISCorePlugin.getDefault().logInfo(info, e);
  }

  public static void logInfo(String info, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().logInfo(info, e, synchObj);
  }

  public static void logWarning(String error)
  {
    ISCorePlugin.getDefault().logWarning(error);
  }

  public static void logWarning(String error, Throwable e)
  {
    ISCorePlugin.getDefault().logWarning(error, e);
  }

  public static void logWarning(String error, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().logWarning(error, e, synchObj);
  }

  public static void logError(String error)
  {
    ISCorePlugin.getDefault().logError(error);
  }

  public static void logError(String error, Throwable e)
  {
    ISCorePlugin.getDefault().logError(error, e);
  }

  public static void logError(String error, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().logError(error, e, synchObj);
  }

  /**
   * synchObj goes into the plug-in ID slot of the Status, and the status code is fixed at 0. The
   * overload below takes the code from the caller instead.
   */
  public static void logErrorWithStatus(String error, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, synchObj, 0, error, e));
  }

  public static void logErrorWithStatus(String error, int statusCode, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, synchObj, statusCode, error, e));
  }

  public static void logWarningWithStatus(String info, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.WARNING, synchObj, 0, info, e));
  }

  public static void logWarningWithStatus(String error, int statusCode, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.WARNING, synchObj, statusCode, error, e));
  }

  public static void logInfoWithStatus(String info, Throwable e, String synchObj)
  {
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.INFO, synchObj, 0, info, e));
  }

  public static void logInfoWithStatus(String error, int statusCode, Throwable e, String synchObj)
  {
    // Severity is INFO here, even though the message parameter is named error.
    ISCorePlugin.getDefault().getLog().log(new Status(IStatus.INFO, synchObj, statusCode, error, e));
  }
}
