package com.zallador.is.admin.route;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This factory class constructs an OperationInvoker instance for a given
 * operation.
 * <p>
 * It is used to realize a class & method specific factory for an
 * OperationInvoker.
 *
 */
public class InvokerFactory {
  /** Invocation target class. */
  Class<? extends Object> clazz;

  /** Invocation target method. */
  Method method;

  /**
   * List of the names of variable parts of the operation url. May be null if
   * there is no variability.
   */
  List<String> urlVariableNames;

  /**
   * Constructs an InvokerFactory for the given instance.
   *
   * @param clazz
   *          invocation target class
   * @param method
   *          invocation target method
   */

  InvokerFactory(Class<? extends Object> clazz, Method method) {
    this.clazz = clazz;
    this.method = method;
  }

  /**
   * Constructs and returns a configured OperationInvoker for the given operation.
   * <p>
   *
   * @return the OperationInvoker to execute the method on the instance when
   *         called from a request handler.
   */
  OperationInvoker create() {
    // A fresh invoker is built for each request, so the values of the URL variables of concurrent
    // requests are kept apart. The factory itself holds only the variable names, which all
    // requests share.
    OperationInvoker invoker = new OperationInvoker(clazz, method);
    // When the template has no variables the list stays null, and the invoker's variable list then
    // stays null too.
    if (urlVariableNames != null) {
      invoker.setVariableNames(urlVariableNames);
    }
    return invoker;
  }

  /**
   * Adds the name of a variable in the URL template.
   *
   * @param name
   *          variable name
   */
  void addVariableName(String name) {
    if (urlVariableNames == null) {
      urlVariableNames = new ArrayList<>();
    }
    // Names are added in the order the variables appear in the template. That order is also the
    // order of the capture groups, which setVariableValue relies on.
    urlVariableNames.add(name);
  }

  /**
   * Returns the name of the class of the invocation target.
   *
   * @return name of the Java class to be invoked
   */
  String getClassName() {
    return clazz.getName();
  }

  /**
   * Returns the name of the method in the invocation target class.
   *
   * @return name of the method to be invoked in the Java class
   */
  String getMethodName() {
    return method.getName();
  }
}
