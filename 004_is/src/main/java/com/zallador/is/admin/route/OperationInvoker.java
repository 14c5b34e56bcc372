package com.zallador.is.admin.route;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.AuditLogManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a generic invoker for all operations.
 * <p>
 * It realizes a method specific invoker matching an IS Admin REST API operation
 * to the invocation target method in the instance.
 *
 */
public class OperationInvoker {

  /** Status code just below the client error range. */
  private static final int STATUS_399 = 399;

  /** Internal server error status code. */
  private static final int STATUS_500 = 500;

  /** Message Key: General Administrative REST API Error. */
  private static final int ADMIN_EXCEPTION = 13;

  /** Invocation target class. */
  Class clazz;

  /** Invocation target method. */
  Method method;

  /**
   * List of the name, value pairs of variable parts of the operation url. May be
   * null if there is no variability.
   */
  List<String[]> urlVariables;

  /**
   * Constructs an OperationInvoker for the given instance.
   *
   * @param clazz
   *          invocation target class
   * @param method
   *          invocation target method
   */
  public OperationInvoker(Class clazz, Method method) {
    this.clazz = clazz;
    this.method = method;
    // Object creation is only traced; nothing about the target is checked here.
    AdminAPILogUtil.trace("Created InvocationTarget: " + clazz + "." + method);
  }

  /**
   * Returns the class that defines the method to invoke.
   *
   * @return the Java class to be invoked
   */
  public Class getInvocationClass() {
    return clazz;
  }

  /**
   * Returns the method to invoke in the target class.
   *
   * @return the method to be invoked in the Java class
   */
  public Method getInvocationMethod() {
    return method;
  }

  /**
   * Invokes the operation using the inputs provided and returns any outputs from
   * the operation {@code method}.
   *
   * @param inputs
   *          input values
   * @return the output values
   * @throws AdminAPIException
   *           if an error occurs
   */
  @SuppressWarnings("deprecation")
  public IDataMap invoke(IDataMap inputs) throws AdminAPIException {
    IDataMap outputs = null;
    try {
      AdminAPILogUtil.trace("OperationInvoker invoking " + clazz + "." + method.getName() + " with inputs:\n"
          + inputs.toString());

      // Each call creates a new instance of the target class through its no-argument constructor,
      // hence the deprecation suppression. The method is called with the inputs as its single
      // argument, and its result must be an IDataMap. Any other result type fails the cast and
      // ends up in the general catch below as a 500.
      outputs = (IDataMap) method.invoke(clazz.newInstance(), inputs);
      AdminAPILogUtil.trace("OperationInvoker.invoke outputs: " + outputs.toString());
    }

    catch (InvocationTargetException e) {
      // The reflection wrapper is unwrapped so the status code and message reported are those of
      // the exception the operation itself threw.
      Throwable te = e.getTargetException();
      if (te instanceof AdminAPIException) {
        // The bounds exclude 399 and 500, so only codes 400 to 499 are treated as client errors.
        // Every other code, including codes below 400, is always logged in the else branch.
        int statusCode = ((AdminAPIException) te).getStatusCode();

        // Don't log 4xx errors by default
        // unless the system property watt.adminapi.log.clientErrors is set
        if (statusCode > STATUS_399 && statusCode < STATUS_500) {
          // Boolean.getBoolean is true only when the system property is set to "true", ignoring
          // case. Unset or any other value means no logging.
          if (Boolean.getBoolean("watt.adminapi.log.clientErrors")) {
            AdminAPILogUtil.error(ADMIN_EXCEPTION, te.getLocalizedMessage());
            AuditLogManager.errorLog(te);
          }
        } else {
          AdminAPILogUtil.error(ADMIN_EXCEPTION, te.getLocalizedMessage());
          AuditLogManager.errorLog(te);
        }
        // throw AdminAPIExceptions thrown by the operation invoked
        throw (AdminAPIException) te;
      }
      // not an AdminAPIException ... log and convert it
      AdminAPILogUtil.error(ADMIN_EXCEPTION, te.getLocalizedMessage());
      AuditLogManager.errorLog(te);
      // Any other exception from the operation is logged and reported as an internal error with
      // status 500.
      throw AdminAPIUtils.newAdminAPIException(te, STATUS_500, false);
    } catch (Exception e) {
      // log and convert exceptions resulting from the invocation
      AdminAPILogUtil.error(ADMIN_EXCEPTION, e.getLocalizedMessage());
      AuditLogManager.errorLog(e);
      // Failures of the reflective call itself, such as instantiation, access or argument errors,
      // are reported as status 500.
      throw AdminAPIUtils.newAdminAPIException(e, STATUS_500, false);
    }

    // Reached only when the operation returned without throwing.
    return outputs;
  }

  /**
   * Adds the next variable part.
   * <p>
   * Value is null until it is set by matcher.
   *
   * @param name
   *          name of the variable part
   */
  public void addVariable(String name) {
    if (urlVariables == null) {
      urlVariables = new ArrayList<>();
    }
    // The value starts as null and is filled later by setVariableValue.
    urlVariables.add(new String[] { name, null });
  }

  /**
   * Sets the names of the variable parts of the url.
   *
   * @param urlVarNames
   *          list of the variable names in the url
   */
  public void setVariableNames(List<String> urlVarNames) {
    // Replaces any list built so far, so variables added earlier with addVariable are dropped.
    // Every name starts with a null value.
    urlVariables = new ArrayList<>(urlVarNames.size());
    for (String var : urlVarNames) {
      urlVariables.add(new String[] { var, null });
    }
  }

  /**
   * Updates the value of one of the variable parts of the url.
   *
   * @param index
   *          index in the url of the value as returned by the matcher
   * @param value
   *          value provided by the URL request
   */
  public void setVariableValue(int index, String value) {
    // The index is zero-based and equals the capture group number minus one. An index out of range
    // throws IndexOutOfBoundsException, which getOperationInvoker catches and traces.
    String[] var = urlVariables.get(index);
    // The pair array is changed in place, so the list entry already holds the new value.
    var[1] = value;
    urlVariables.set(index, var);
  }

  /**
   * Returns the list of the variable parts of the url.
   *
   * @return URL variable parts as string arrays of name, value pairs
   */
  public List<String[]> getUrlVariables() {
    return urlVariables;
  }

  /**
   * Returns a string representation of this operation invoker.
   *
   * @return a String containing the class and method being invoked
   */
  @Override
  public String toString() {
    return new StringBuffer().append("class=").append(getInvocationClass().getName()).append(", method=")
        .append(getInvocationMethod().toString()).toString();
  }

}
