/*
 * Paging and size limits for a Lucene search. Each setter declares SearchException so it can
 * reject values, and isIncludeResourceText has no setter here.
 */
package com.zallador.is.monitor.api;

/**
 * Properties related to a particular lucene search.
 *
 */
public interface ISearchRequest {
  public void setMaxResults(int maxResults) throws SearchException;
  public int getMaxResults();
  public void setMaxTextRows(int maxRows) throws SearchException;
  public int getMaxTextRows();
  public boolean isIncludeResourceText();
  public int getSearchPageSize();
  public void setSearchPageSize(int pageSize) throws SearchException;
  public int getPage();
  public void setPage(int page) throws SearchException;
 }
