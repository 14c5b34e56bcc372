package com.zallador.is.monitor.api;

/**
 * Common interface for resources that have a category.
 *
 */
public interface IResourceCategory {
  /**
   * Lets callers read a category without knowing the concrete resource type.
   */
  public String getCat();
}
