/*
 * Named value tagged as a system property, with NamedValueType.SYSTEM_PROPERTY as its type.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.conf.NamedValue;
import com.zallador.is.monitor.conf.NamedValueType;

import java.io.Serializable;

public class Property 
  extends NamedValue
{
  public Property(String name)
  {
    super(name);
  }
  
  public Property(String name, Serializable value)
  {
    super(name, value);
  }
  
  public NamedValueType getType()
  {
    return NamedValueType.SYSTEM_PROPERTY;
  }
}
