package com.zallador.is.admin.route;

/**
 * This class contains information for a URI match for an endpoint in an IS
 * Administrative REST API resource definition.
 *
 */
public class AdminAPIRegexMatcher extends RegexMatcher {

  /** Name of the Integration Server product implementing the API. */
  private final String productName;

  /**
   * Construct an AdminAPIRegexMatcher.
   *
   * @param regex
   *          a regular expression to match against a request URL and to break
   *          out any variable elements.
   * @param obj
   *          the endpoint on the resource model.
   * @param prodName
   *          name of the Integration Server product implementing the API.
   */
  public AdminAPIRegexMatcher(String regex, Object obj, String prodName) {
    super(regex, obj);
    // The product name is fixed at construction. unregisterProductAPI compares it to drop every
    // matcher of one product from the routing lists.
    this.productName = prodName;
  }

  /**
   * Returns the name of the Integration Server product implementing the API
   * associated with the endpoint.
   *
   * @return the name of the product implementing this API.
   */
  public String getProductName() {
    // May be null if the matcher was built with a null product name; removeProductEndpoints
    // compares with thisName.equals, so a null here simply never matches.
    return productName;
  }
}
