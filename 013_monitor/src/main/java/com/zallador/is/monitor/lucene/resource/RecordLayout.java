/*
 * Describes how one record of a resource's text is laid out: the resource path and name, a record
 * key and a format string. Subclasses state their record type and turn a line of text into a
 * ResourceLine.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.conf.BaseConfig;
import com.zallador.is.monitor.lucene.ResourceLine;

public abstract class RecordLayout
{
  String path;
  String resourceName;
  String recordKey;
  String recordFormat;
  
  /**
   * The arguments are checked in order, so the exception names the first null one. All four fields
   * are non-null once construction succeeds.
   */
  public RecordLayout(String path, String resourceName, String recordKey, String recordFormat)
  {
    if (path == null) {
      throw new IllegalArgumentException("'path' is a required parameter");
    }
    this.path = path;
    if (resourceName == null) {
      throw new IllegalArgumentException("'resourceName' is a required parameter");
    }
    this.resourceName = resourceName;
    if (recordKey == null) {
      throw new IllegalArgumentException("'recordKey' is a required parameter");
    }
    this.recordKey = recordKey;
    if (recordFormat == null) {
      throw new IllegalArgumentException("'recordFormat' is a required parameter");
    }
    this.recordFormat = recordFormat;
  }
  
  public abstract RecordType getRecordType();
  
  public abstract ResourceLine resolveText(BaseConfig config, String text);
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getResourceName()
  {
    return this.resourceName;
  }
  
  public String getRecordKey()
  {
    return this.recordKey;
  }
  
  public String getRecordFormat()
  {
    return this.recordFormat;
  }
}
