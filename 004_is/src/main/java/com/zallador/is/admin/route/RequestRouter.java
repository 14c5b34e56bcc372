package com.zallador.is.admin.route;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.AdminAPINotFoundException;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.JSONCoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * This class builds a routing model from the operation descriptions provided in
 * a product's resource JSON file to determine which class and method should be
 * executed to service a REST request.
 * <p>
 * The endpoint property is part of the IS Admin REST API linking to the
 * implementation. It provides the implementing class and method name.
 */
public final class RequestRouter {

  /** The full configuration for the resources. */
  private static IDataMap resourceConfig = null;

  /** List of all the RegexMatcher instances for GET operations. */
  private static RegexMatcherList getMatcherList = new RegexMatcherList();

  /** List of all the RegexMatcher instances for POST operations. */
  private static RegexMatcherList postMatcherList = new RegexMatcherList();

  /** List of all the RegexMatcher instances for PUT operations. */
  private static RegexMatcherList putMatcherList = new RegexMatcherList();

  /** List of all the RegexMatcher instances for PATCH operations. */
  private static RegexMatcherList patchMatcherList = new RegexMatcherList();

  /** List of all the RegexMatcher instances for DELETE operations. */
  private static RegexMatcherList deleteMatcherList = new RegexMatcherList();

  /**
   * List of all the RegexMatcher instances for all supported operations
   * combined.
   */
  private static RegexMatcherList allMatcherList = new RegexMatcherList();

  /**
   * Maps registrations product names to their product display names.
   */
  private static final ConcurrentHashMap<String, String> prodDisplayNames = new ConcurrentHashMap<>();

  /** Name of the file containing the list of product APIs to load. */
  private static final String REG_FILENAME = "config/apis.cnf";

  /** Used when synchronizing updates and reads of routing lists. */
  private static final Object mutexObject = new Object();

  // Message keys for product messages.

  /** Message Key: Possible missing annotation. */
  private static final int MSGKEY_MISSING_RESOP_ANNO = 10;
  /** Message Key: A better message for multiple routes to an endpoint. */
  private static final int MSGKEY_DUPLICATE_RESOP = 12;
  /** Message Key: Registration file lists no product APIs to register. */
  private static final int MSGKEY_REGFILE_NO_APIS = 24;
  /** Message Key: Registration file has no content. */
  private static final int MSGKEY_REGFILE_EMPTY = 25;
  /** Message Key: Registration file is missing. */
  private static final int MSGKEY_REGFILE_MISSING = 26;
  /** Message Key: The API is not in the current instance. */
  private static final int MSGKEY_API_NOTPRESENT = 38;

  /** Two for comparisons. */
  private static final int TWO = 2;

  /**
   * A private constructor to prevent construction.
   *
   */
  private RequestRouter() {
    // intentionally empty
  }

  /**
   * Registers a product's API in the APIs supported by this API endpoint.
   * <p>
   * The caller identifies a product with a product name and a product display
   * name. The product display name is used in messages and exceptions when
   * references to this API occur; if it is empty the product name is used. The
   * API resources are loaded using the thread context class loader.
   *
   * @param productName
   *          the name used in resource ids to reference the product.
   * @param productDisplayName
   *          the title used to reference the product in messages and exceptions.
   * @param packageName
   *          the Java package name containing the adminapi.json file (i.e.
   *          <pkgdir>.adminapi.json contains the API).
   *
   * @throws AdminAPIException
   *           if the endpoint cannot be built from product API definition
   *           provided.
   * @throws IOException
   *           if the product API definition cannot be read.
   */
  @Deprecated
  public static void registerProductAPI(String productName, String productDisplayName, String packageName)
      throws AdminAPIException, IOException {

    // Use the thread-context class loader when
    // loading the product's JSON configuration file.

    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    // A null or empty display name falls back to the product name. The four-argument overload does
    // not apply this fallback itself.
    if (productDisplayName == null || productDisplayName.isEmpty()) {
      productDisplayName = productName;
    }
    registerProductAPI(productName, productDisplayName, packageName, classLoader);
  }

  /**
   * Registers product APIs listed in the APIs supported by this API endpoint. It
   * looks for a file called <i>apis.cnf</i> in the server's configuration
   * directory. The <i>apis.cnf</i> file is expected to be in JSON file format and
   * contain a list of products, each identified by a product name, a product
   * display name, and a package name. The format is shown below.
   *
   * <pre>
   * {
   *   "apis" : [
   *     {
   *       "productName": "...",
   *       "displayName": "...",
   *       "packageName": "..." 
   *     },
   *     ...
   *   ]
   * }
   * </pre>
   *
   * @throws IOException
   *           if the file containing information on product APIs cannot be read.
   */
  @Deprecated
  public static void registerFromConfigFile() throws IOException {
    File cfgDir = Server.getResources().getConfigDir();
    File cfgFile = new File(cfgDir, "apis.cnf");

    // A missing or unreadable file only logs a warning; nothing is registered and no exception is
    // thrown.
    if (cfgFile.exists() && cfgFile.canRead()) {
      JSONCoder coder = new JSONCoder();
      // Read or parse errors from the coder propagate as IOException. Content that yields no IData
      // is treated as empty.
      IData apiData = coder.readFromFile(cfgFile).getIData();
      if (apiData != null) {
        IDataMap apiMap = new IDataMap(apiData);
        IData[] apis = apiMap.getAsIDataArray("apis");
        // Both an absent "apis" entry and an empty array only log a warning.
        if (apis == null || apis.length == 0) {
          AdminAPILogUtil.warn(MSGKEY_REGFILE_NO_APIS, REG_FILENAME);
        } else {

          // Process the list of products specified in the registration file.
          // Registration errors are logged rather than propagated so we can attempt to
          // register all APIs that are listed in the registration file.
          // In the case where a product is specified but the product's API isn't present
          // (e.g., apis.cnf includes references to APIs for components that may not be
          // installed on the instance), an error is NOT logged.

          for (IData api : apis) {
            IDataMap oneAPI = new IDataMap(api);
            String productName = oneAPI.getAsNonEmptyString("productName");
            String displayName = oneAPI.getAsNonEmptyString("displayName");
            String packageName = oneAPI.getAsNonEmptyString("packageName");
            // Each product is registered on its own, so one failure does not stop the rest. The
            // not-found catch must stay ahead of the general one. Otherwise the general catch
            // would absorb it and log an error instead of an info message.
            try {
              // A null class loader selects the thread context class loader.
              registerProductAPI(productName, displayName == null ? productName : displayName, packageName, null);
            } catch (AdminAPINotFoundException e) {
              // OK if the API file is not there .... registration not needed.
              // Log the "API not present" at info level
              AdminAPILogUtil.info(MSGKEY_API_NOTPRESENT, displayName);
            } catch (Exception e) {
              // Most other errors are unexpected .... log at error level
              AdminAPILogUtil.error(e);
            }
          }
        }
      } else {
        AdminAPILogUtil.warn(MSGKEY_REGFILE_EMPTY, REG_FILENAME);
      }
    } else {
      AdminAPILogUtil.warn(MSGKEY_REGFILE_MISSING, REG_FILENAME);
    }
  }

  /**
   * Registers a product's API in the APIs supported by this API endpoint. The
   * caller identifies a product with a product name and a product display name.
   * The product display name is used in messages and exceptions when references
   * to this API occur.
   *
   * @param productName
   *          the name used in resource ids to reference the product.
   * @param productDisplayName
   *          the title used to reference the product in messages and exceptions.
   * @param packageName
   *          the Java package name containing the adminapi.json file (i.e.
   *          <pkgdir>.adminapi.json contains the API).
   * @param classLoader
   *          the class loader used to load the product's JSON configuration
   *          file. If null, the context class loader is used.
   *
   * @throws AdminAPIException
   *           if the endpoint cannot be built from product API definition
   *           provided.
   * @throws IOException
   *           if the product API definition cannot be read.
   */
  @Deprecated
  public static void registerProductAPI(String productName, String productDisplayName, String packageName,
      ClassLoader classLoader) throws AdminAPIException, IOException {

    if (classLoader == null) {
      classLoader = Thread.currentThread().getContextClassLoader();
    }

    // For example, package "a.b.c" gives the resource name "a/b/c/adminapi.json".
    String resOpFileNm = RequestRouter.toFileName(packageName, "adminapi.json");

    InputStream resOpStream = null;
    // The core product's definition is loaded through this class. The leading "/" makes the name
    // absolute from the classpath root; without it, Class.getResourceAsStream resolves the name
    // relative to this class's package. ClassLoader.getResourceAsStream, used for other products,
    // takes the name without a leading slash.
    if (productName.equals(AdminAPIUtils.PRODUCT_NAME)) {
      // Special case for IS Admin REST API ...
      // Use this class loader because our resources are in our Jar file.
      resOpStream = RequestRouter.class.getResourceAsStream("/" + resOpFileNm);
    } else {
      resOpStream = classLoader.getResourceAsStream(resOpFileNm);
    }

    // Make sure we have a config file to process
    if (resOpStream == null) {
      // If this is a development instance (built from source) skip registering
      // the adapterRuntime.
      if (runningFromSource() && productName.equalsIgnoreCase("adapterRuntime")) {
        // In a development install a missing adapterRuntime definition is skipped silently, and
        // nothing is registered for it.
        return;
      }
      // Otherwise something is wrong! ... disallow registration
      throw new AdminAPINotFoundException("30.1", new Object[] { resOpFileNm, productDisplayName }, 500);
    }

    JSONCoder coder = new JSONCoder();
    Values v;
    try {
      v = coder.decode(resOpStream);
    } finally {
      resOpStream.close();
    }

    // Make sure we have a parsed config file
    if (v == null) {
      // A stream that decodes to nothing is rejected with status 500.
      throw new AdminAPIException("30.2", new Object[] { resOpFileNm, productDisplayName }, 500);
    }

    IDataMap productConfig = new IDataMap(v.getIData());

    // For core IS products the ClassLoader of this class is used.
    // For other products the class loader is saved, which would be the
    // classLoader passed in or the context ClassLoader.
    if (!productName.equals(AdminAPIUtils.PRODUCT_NAME)) {
      // The core product gets no class loader entry, so getResourceClassLoader returns null for
      // it.
      productConfig.put("classloader", classLoader);
    }

    // Add the product configuration to the resource definition
    if (resourceConfig == null) {
      // The configuration must be stored before the routing model is built, because
      // buildRoutingModel reads it back through getResourceConfiguration. Registering the same
      // name again replaces its configuration. Its matchers added earlier stay, and isDuplicate
      // keeps identical endpoints from being added a second time.
      resourceConfig = new IDataMap(productName, productConfig);
    } else {
      resourceConfig.put(productName, productConfig);
    }

    // Build the routing model for this product
    buildRoutingModel(productName, productDisplayName, resOpFileNm, classLoader);

    // Update the maps with the registration.
    prodDisplayNames.put(productName, productDisplayName);
  }

  /**
   * Builds the resource model specified in the resource definition file for the
   * product specified.
   *
   * @param productName
   *          the name used in resource ids to reference the product.
   * @param productDisplayName
   *          the title used to reference the product in messages and exceptions.
   * @param resOpFileNm
   *          the relative JSON file containing the resource operations from the
   *          root of the classloader.
   * @param classLoader
   *          the class loader used to load the core product's resource
   *          configuration file.
   *
   * @throws AdminAPIException
   *           if the resource definition is missing or invalid.
   */
  private static void buildRoutingModel(String productName, String productDisplayName, String resOpFileNm,
      ClassLoader classLoader) throws AdminAPIException {
    // The product was stored just before this call, so the IllegalStateException for an unknown
    // product does not occur here.
    IData[] resources = getResourceConfiguration(productName);

    // A definition without resources, or with an empty resource list, fails registration with
    // status 500.
    if (resources == null || resources.length == 0) {
      throw new AdminAPIException("30.3", new Object[] { resOpFileNm, productDisplayName }, 500);
    }

    // Walk through all the resources
    for (IData resource : resources) {

      IDataCursor resourceCur = resource.getCursor();
      // Each resource is an IData with one key, the fully qualified class name, whose value is the
      // array of operations. An example is { "a.b.X": [ { "method": "m", "httpMethod": "GET",
      // "urlTemplate": "/x/{id}" } ] }. Only the first key is read; any further keys are ignored.
      resourceCur.first();
      String className = resourceCur.getKey();
      IData[] resourceOps = (IData[]) resourceCur.getValue();
      resourceCur.destroy();

      // Process each operation associated with a resource object...
      for (IData resourceOp : resourceOps) {
        IDataMap resOpMap = new IDataMap(resourceOp);
        String methodName = resOpMap.getAsNonEmptyString("method");
        String httpMethod = resOpMap.getAsNonEmptyString("httpMethod");
        String urlTemplate = resOpMap.getAsNonEmptyString("urlTemplate");

        InvokerFactory invokerFac = null;
        try {
          // The class is loaded, and the method resolved, at registration time. A class or method
          // that cannot be found fails the whole product with status 500.
          invokerFac = createInvokerFactory(className, methodName, classLoader);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
          String msg = AdminAPIUtils.formatMessage("30.35", productName, className, methodName);
          throw AdminAPIUtils.newAdminAPIException(e, msg, 500, false);
        }

        // Construct the regular expression for the URL template
        String regex = getRegexFromUrlTemplate(urlTemplate, invokerFac);

        // avoid double registration for duplicate paths ...
        // (possible when two resource classes support the same distinct http method.)
        if (!isDuplicate(httpMethod.toUpperCase(InvokeState.getCurrentLocale()), urlTemplate, className, methodName)) {
          // Only endpoints that are not duplicates get here. The matcher goes into the combined
          // list, which the 404 and 405 decisions use, and into the list for its own HTTP method.
          AdminAPIRegexMatcher matcher = new AdminAPIRegexMatcher(regex, invokerFac, productName);
          // Save the regular expression in the routing model
          allMatcherList.addMatcher(matcher);

          // Save the matched endpoint in the routing model associated by operation.
          // Must be done with a strict comparison otherwise "PATCH" or "GETFOO" could
          // match "GET".
          switch (httpMethod.toUpperCase(InvokeState.getCurrentLocale())) {
          case "GET":
            getMatcherList.addMatcher(matcher);
            break;
          case "POST":
            postMatcherList.addMatcher(matcher);
            break;
          case "PUT":
            putMatcherList.addMatcher(matcher);
            break;
          case "PATCH":
            patchMatcherList.addMatcher(matcher);
            break;
          case "DELETE":
            deleteMatcherList.addMatcher(matcher);
            break;
          default:
            // Methods other than these five fail registration with status 500.
            throw new AdminAPIException("30.4", new Object[] { resOpFileNm, httpMethod, className, methodName },
                500);
          }
        }
      } // ... resource operations in the resource description
    } // ... resources in the config file
  }

  /**
   * Unregisters a product from the APIs supported by this API endpoint.
   *
   * @param thisName
   *          the name used in resource ids to reference the product.
   */
  public static synchronized void unregisterProductAPI(String thisName) {
    // Each list is replaced by a filtered copy rather than edited in place, so a lookup already
    // walking the old list still sees a complete list. Only the matchers are removed; the stored
    // configuration and the display name stay.
    RequestRouter.allMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.allMatcherList);
    RequestRouter.getMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.getMatcherList);
    RequestRouter.postMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.postMatcherList);
    RequestRouter.putMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.putMatcherList);
    RequestRouter.patchMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.patchMatcherList);
    RequestRouter.deleteMatcherList = RequestRouter.removeProductEndpoints(thisName, RequestRouter.deleteMatcherList);
  }

  /**
   * Remove all matchers for a specified product.
   *
   * @param thisName
   *          the name used in resource ids to reference the product.
   * @param src
   *          the RegexMatchList from which matchers are to be removed.
   *
   * @return a new list of matchers that do not match the product name provided.
   */
  private static RegexMatcherList removeProductEndpoints(String thisName, RegexMatcherList src) {
    // The copy leaves src untouched. A LinkedList keeps removal through the iterator cheap.
    List<RegexMatcher> tempList = new LinkedList<>(src.getList());
    Iterator<RegexMatcher> iter = tempList.iterator();
    while (iter.hasNext()) {
      // The cast holds because buildRoutingModel only adds AdminAPIRegexMatcher instances. A plain
      // RegexMatcher here would throw ClassCastException.
      AdminAPIRegexMatcher m = (AdminAPIRegexMatcher) iter.next();
      if (thisName.equals(m.getProductName())) {
        iter.remove();
      }
    }
    return new RegexMatcherList(tempList);
  }

  /**
   * Locate the OperationInvoker that corresponds to an operation to
   * service the REST request.
   * <p>
   * The uri portion of the incoming request is tokenized and passed to the
   * discovered operation for further processing.
   *
   * @param httpMethod
   *          HTTP method.
   * @param url
   *          the uri of the request.
   *
   * @return the OperationInvoker that will service the request.
   *
   * @throws AdminAPIException
   *           if request cannot be serviced.
   */
  public static OperationInvoker getOperationInvoker(String httpMethod, String url) throws AdminAPIException {
    OperationInvoker opInvoker;

    // Patterns must match the whole string, and variable segments exclude '?' and '#'. Without
    // stripping, any request carrying a query would find no endpoint.
    String urlPath = AdminAPIUtils.stripQueryAndFragmentFromURL(url);
    RegexMatcher regexMatcher = null;

    // Allow one request at a time into this block
    synchronized (mutexObject) {
      // Do a regex match of the endpoint and the url
      regexMatcher = getRegexMatcher(httpMethod, urlPath);

      if (regexMatcher == null) {
        // This call always throws, so the code after this check runs only when a matcher was
        // found.
        throwExceptionForNoMatch(httpMethod, urlPath);
      }

      // The matcher's object is always the InvokerFactory that buildRoutingModel stored.
      InvokerFactory factory = (InvokerFactory) regexMatcher.getObject();
      opInvoker = factory.create();

    // The groups come from the match just made on this RegexMatcher.
    Matcher matcher = regexMatcher.getMatcher();
    int numGroups = matcher.groupCount();

    // Push the variable values from the url into the opInvoker.
    for (int i = 0; i < numGroups; i++) {
      try {
        // Note: Index 0 is usually the overall string.
        String varValue = matcher.group(i + 1);
        // Variable i takes group i + 1 because each template variable produced exactly one capture
        // group, in order. For example, template "/a/{x}/b/{y}" with path "/a/1/b/2" sets x to "1"
        // and y to "2".
        opInvoker.setVariableValue(i, varValue);
      } catch (IllegalStateException | IndexOutOfBoundsException e) {
        // A failure on one group is only traced. That variable keeps a null value and the
        // remaining groups are still processed.
        AdminAPILogUtil.trace(//
            "RequestRouter:getOperationInvoker\n" + //
                "   numGroups=" + numGroups + "\n" + //
                "   matcher.matches()=" + matcher.matches() + "\n" + //
                "   regexMatcher.getPattern()=" + regexMatcher.getPattern() + "\n" + //
                "   regexMatcher.getIndex()=" + regexMatcher.getIndex() + "\n" + //
                "   exception=" + Server.getErrorText(e)//
        );
      }
    }
    }

    return opInvoker;
  }

  /**
   * Return an "Allowed" header value detailing the operations supported by a
   * resource.
   *
   * @param url
   *          the url intended to match a resource operation.
   *
   * @return a String containing the items for the Allowed header value.
   *
   * @throws AdminAPIException
   *           if the url doesn't match any operation.
   */
  public static String getAllowedMethods(String url) throws AdminAPIException {
    // For example, a URL served by GET and DELETE endpoints gives "GET,HEAD,DELETE,OPTIONS". Each
    // method appends its own comma, and OPTIONS closes the list, so there is no trailing comma.
    // Pass the path without query or fragment, since the patterns reject '?' and '#'.
    StringBuilder allowed = new StringBuilder();

    // GETs return a HEAD operation even though the resource may not define it.
    if (RequestRouter.getMatcherList.matchFirst(url) != null) {
      allowed.append("GET,");
      allowed.append("HEAD,");
    }
    if (RequestRouter.postMatcherList.matchFirst(url) != null) {
      allowed.append("POST,");
    }
    if (RequestRouter.putMatcherList.matchFirst(url) != null) {
      allowed.append("PUT,");
    }
    if (RequestRouter.patchMatcherList.matchFirst(url) != null) {
      allowed.append("PATCH,");
    }
    if (RequestRouter.deleteMatcherList.matchFirst(url) != null) {
      allowed.append("DELETE,");
    }

    if (allowed.length() > 0) {
      allowed.append("OPTIONS");
    } else {
      // A URL that no method supports is reported as not found.
      throw new AdminAPIException("30.15", null, 404);
    }
    return allowed.toString();
  }

  /**
   * Returns the complete configuration for a specified product.
   *
   * @param productName
   *          the name used in resource ids to reference the product.
   *
   * @return a JSON array of resource definitions.
   *
   */
  public static IData[] getResourceConfiguration(String productName) {
    IDataMap resources = resourceConfig.getAsIDataMap(productName);

    // An unknown product name is reported as an IllegalStateException, not as an
    // AdminAPIException.
    if (resources == null) {
      String msg = AdminAPIUtils.formatMessage("30.16", productName);
      throw new IllegalStateException(msg);
    }

    // Returns null when the product's definition has no "resources" entry.
    return resources.getAsIDataArray("resources");
  }

  /**
   * Returns the classloader for a specified product.
   *
   * @param productName
   *          the name used in resource ids to reference the product.
   *
   * @return The product's ClassLoader of a product or null if the product's API
   *         is in the IS Core package.
   */
  public static ClassLoader getResourceClassLoader(String productName) {
    IDataMap resources = resourceConfig.getAsIDataMap(productName);

    if (resources == null) {
      String msg = AdminAPIUtils.formatMessage("30.16", productName);
      throw new IllegalStateException(msg);
    }

    // Null for the core product, because no class loader is stored for it.
    return (ClassLoader) resources.get("classloader");
  }

  /**
   * Returns the names of all registered products.
   * <p>
   * Products are registered using registerProductAPI or by registering APIs
   * listed in the API file.
   *
   * @return array of registered product names.
   */
  public static String[] getRegisteredProductNames() {
    // The keys are exactly the product names used when registering.
    if (RequestRouter.resourceConfig == null) {
      return new String[0];
    }
    Set<String> productNames = RequestRouter.resourceConfig.keySet();
    return productNames.toArray(new String[0]);
  }

  /**
   * Returns an indication of product registration.
   * <p>
   * Products are registered using registerProductAPI or by registering APIs
   * listed in the API file.
   *
   * @param productName
   *          The name of the product to check for registration.
   * @return true or false reflecting whether the product is registered.
   */
  public static boolean isProductRegistered(String productName) {
    boolean registered = false;
    if (RequestRouter.resourceConfig != null) {
      Set<String> productNames = RequestRouter.resourceConfig.keySet();
      registered = productNames.contains(productName);
    }
    return registered;
  }

  /**
   * Returns the product display name based on the product name.
   *
   * @param productName
   *          <i>productName</i> specified when the product was registered with
   *          {@code registerProductAPI}
   * @return the product display name specified during registration or the
   *         product name if no match is found.
   */
  public static String getProductDisplayName(String productName) {
    String displayName = prodDisplayNames.get(productName);
    // An unregistered name falls back to the name itself, so the result is null only for a null
    // name.
    return ((displayName == null) ? productName : displayName);
  }

  /**
   * Gets the matching endpoint associated with the supplied URL.
   *
   * @param httpMethod
   *          HTTP method of the request.
   *
   * @param urlPath
   *          the URL to match to an operation.
   *
   * @return a matching {@code RegexMatcher}, or null.
   *
   * @throws AdminAPIException
   *           if the httpMethod is not recognized.
   */
  private static RegexMatcher getRegexMatcher(String httpMethod, String urlPath) throws AdminAPIException {
    RegexMatcher regexMatcher;

    // The comparison is case-sensitive, so only upper-case method names are recognized. HEAD is
    // served by the GET endpoints.
    switch (httpMethod) {
    case "GET":
    case "HEAD":
      regexMatcher = RequestRouter.getMatcherList.matchFirst(urlPath);
      break;
    case "POST":
      regexMatcher = RequestRouter.postMatcherList.matchFirst(urlPath);
      break;
    case "PUT":
      regexMatcher = RequestRouter.putMatcherList.matchFirst(urlPath);
      break;
    case "PATCH":
      regexMatcher = RequestRouter.patchMatcherList.matchFirst(urlPath);
      break;
    case "DELETE":
      regexMatcher = RequestRouter.deleteMatcherList.matchFirst(urlPath);
      break;
    default:
      // We don't recognize the HTTP Method
      throw new AdminAPIException("30.6", new Object[] { httpMethod }, 400);
    }

    return regexMatcher;
  }

  /**
   * Throws an AdminAPIException to indicate no endpoint was found that matches
   * the supplied URL.
   *
   * @param httpMethod
   *          the HTTP method for the operation.
   *
   * @param url
   *          the URL of the operation.
   *
   * @throws AdminAPIException
   *           the exception to throw.
   */
  private static void throwExceptionForNoMatch(String httpMethod, String url) throws AdminAPIException {
    // When nothing matches for the request's method:
    // 1. If no operation of any method matches the url, report a 404.
    // 2. Otherwise report a 405 setting the response header Allow with the
    // methods supported by the url requested.
    if (RequestRouter.allMatcherList.matchFirst(url) == null) {
      // url probably doesn't exist. Send 404 and let the higher level
      // handle it.
      throw new AdminAPIException("30.7", new Object[] { url }, 404);
    }
    // The method name is upper-cased for the message only. The 405 carries an Allow header listing
    // the methods the URL does support.
    AdminAPIException ex = new AdminAPIException("30.8", //
        new Object[] { httpMethod.toUpperCase(InvokeState.getCurrentLocale()) }, 405);
    String allowed = getAllowedMethods(url);
    ex.setResponseHeaders(new String[][] { { "Allow", allowed } });
    throw ex;
  }

  /**
   * Creates and returns an InvokerFactory for the specified class and method.
   *
   * @param classNm
   *          name of the service class.
   * @param methodNm
   *          name of the method to be invoked.
   * @param classLoader
   *          the class loader used to locate classes in the service class.
   *
   * @return the InvokerFactory for the operation.
   *
   * @throws NoSuchMethodException
   *           if the method does not have the required service signature
   *           {@code public IDataMap methodNm(final IDataMap input);}.
   * @throws ClassNotFoundException
   *           if the service class cannot be found.
   */
  private static InvokerFactory createInvokerFactory(String classNm, String methodNm, ClassLoader classLoader)
      throws ClassNotFoundException, NoSuchMethodException {

    Class<? extends Object> clazz;
    if (classLoader == null) {
      // A null loader makes Class.forName use the loader that defined this class. The thread
      // context loader passed in from registration may itself be null.
      clazz = Class.forName(classNm);
    } else {
      // Passing true initializes the class, so its static initializers run at registration time,
      // not on the first request.
      clazz = Class.forName(classNm, true, classLoader);
    }

    // getMethod finds only public methods, including inherited ones, that take exactly one
    // IDataMap. The return type is not checked here.
    Method method = clazz.getMethod(methodNm, new Class[] { com.zallador.util.IDataMap.class });

    // Warn if not there.
    ResourceOperation resOp = method.getAnnotation(ResourceOperation.class);
    // A missing annotation only produces a warning; the endpoint is still registered.
    if (resOp == null) {
      AdminAPILogUtil.warn(MSGKEY_MISSING_RESOP_ANNO, methodNm, classNm, "ResourceOperation");
    } else {
      AdminAPILogUtil.trace("RequestRouter.createOperationInvoker got ResourceOperation for " + classNm + "."
          + method.getName() + ":\n" + "   method=" + resOp.method() + "\n" + //
          "   urlTemplate=" + resOp.url() + "\n" + //
          "   input=" + resOp.in() + "\n" + //
          "   output=" + resOp.out() //
      );
    }

    // The InvokerFactory is set up for creation of the class specific
    // OperationInvoker that will be actually used to call the method.
    return new InvokerFactory(clazz, method);
  }

  /**
   * Creates the regex for the operation's url and populates the operation
   * invoker with the names of any path variables.
   *
   * @param urlTemplate
   *          the operation's uri template.
   * @param target
   *          the InvokerFactory used for invoking this operation.
   *
   * @throws AdminAPIException
   *           if there's a problem with the url template.
   *
   * @return the regex used for uri pattern matching for this resource operation.
   */

  private static String getRegexFromUrlTemplate(String urlTemplate, InvokerFactory target) throws AdminAPIException {

    StringBuilder regex = new StringBuilder();

    // Strip off leading and trailing slashes
    if (urlTemplate.startsWith("/")) {
      // Worked example: "/a/{id}/b/" becomes the tokens "a", "{id}" and "b", and the regex
      // "/a/([^/\?\#]+)/b/?". The variable name "id" is recorded.
      urlTemplate = urlTemplate.substring(1);
    }
    if (urlTemplate.endsWith("/")) {
      urlTemplate = urlTemplate.substring(0, urlTemplate.length() - 1);
    }

    // An empty template, or "/" alone, gives one empty token and the regex "//?", which matches
    // "/" and "//". A double slash inside the template yields an empty segment.
    String[] tokens = urlTemplate.split("/");

    for (String token : tokens) {
      regex.append('/');
      // The braces must enclose the whole segment; a segment such as "{a}b" is taken literally.
      if (token.startsWith("{") && token.endsWith("}")) {
        // "{}" has no name between the braces and fails registration with status 500.
        if (token.length() <= TWO) {
          throw new AdminAPIException("30.11",
              new Object[] { target.getClassName(), target.getMethodName(), urlTemplate }, 500);
        }
        // Build a regex for a variable field in the url.
        regex.append("([^/\\?\\#]+)");
        String varName = token.substring(1, token.length() - 1);
        // Note: value is null until the regexMatcher match sets it.
        target.addVariableName(varName);
      } else {
        // Literal segments are appended as regex text without quoting, so characters such as '.'
        // keep their regex meaning.
        regex.append(token);
      }
    }

    // Allow optional trailing slash
    regex.append("/?");
    // The optional trailing slash lets "/a/1" and "/a/1/" reach the same endpoint.
    return regex.toString();
  }

  /**
   * Returns whether an endpoint is already registered for the HTTP method and
   * URL.
   * <p>
   * The first endpoint matching a URL is the one used to service REST requests.
   * All endpoints are checked when building the resource model. Logs an error if
   * a duplicate registration is detected.
   *
   * @param httpMethod
   *          HTTP method of the request.
   *
   * @param urlPath
   *          the URL of the request.
   *
   * @param className
   *          the name of the operation's class.
   *
   * @param methodName
   *          the name of the method in the class.
   *
   * @return true if the endpoint is a duplicate and must not be registered.
   *
   * @throws AdminAPIException
   *           if the httpMethod is not recognized.
   */
  private static boolean isDuplicate(String httpMethod, String urlPath, String className, String methodName)
      throws AdminAPIException {
    boolean isDup = false;

    // Get the name of the operation that cannot be reached due to duplicate
    // endpoints.
    RegexMatcher regexMatcher = getRegexMatcher(httpMethod, urlPath);
    // The new template text itself is matched against the patterns already registered for the
    // method. A "{name}" segment contains no '/', '?' or '#', so it matches an existing variable
    // segment. A literal segment also matches an existing variable segment, but not the reverse.
    // The result therefore depends on registration order: "/a/list" after "/a/{id}" counts as a
    // duplicate, while the opposite order does not.
    if (regexMatcher != null) {
      InvokerFactory invokerFac = (InvokerFactory) regexMatcher.getObject();
      String foundMethod = invokerFac.getClassName() + "." + invokerFac.getMethodName();

      // AuditLoggerResource is special case that does duplicate registrations
      if (foundMethod.contains("AuditLoggerResource") == false) {
        // An identical class and method registered again is skipped silently; only a different
        // target is logged as a conflict. Any target whose name contains "AuditLoggerResource" is
        // never treated as a duplicate.
        isDup = true;
        // Generate the unreachable class and method
        String newMethod = className + "." + methodName;
        // log the conflict only if there's a difference because the product
        // may be installed multiple times.
        if (foundMethod.equals(newMethod) == false) {
          // Log that multiple classes can't support the same distinct http methods
          // for the same URL
          AdminAPILogUtil.error(MSGKEY_DUPLICATE_RESOP, foundMethod, newMethod, httpMethod);
        }
      }
    }
    return isDup;
  }

  /**
   * Returns whether this server runs from an instance installed by a build from
   * source.
   *
   * @return true or false.
   */
  private static boolean runningFromSource() {
    // The path check uses the platform separator, so it works on both Windows and Unix paths.
    String rootDir = Server.getResources().getRootDir().getAbsolutePath();
    // Check for the standard target ...
    // Development's standard instance install is ..
    // <projectRoot>target/staging/installs/IntegrationServer/instances/default
    return rootDir.contains("staging" + File.separatorChar + "installs" + File.separatorChar //
        + "IntegrationServer" + File.separatorChar + "instances" + File.separatorChar + "default");
  }

  /**
   * Transforms a package name into a file name including the leading path..
   *
   * @param pkgName
   *          the name of the package.
   *
   * @param file
   *          the name of the file in the package.
   *
   * @return the name of the file.
   */
  private static String toFileName(String pkgName, String file) {
    // For example, "a.b" and "adminapi.json" give "a/b/adminapi.json", a name with no leading
    // slash.
    String dir = pkgName.replace('.', '/');
    return dir + "/" + file;
  }
}
