/*
 * Named value tagged as an environment variable, with NamedValueType.ENV_VAR as its type.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.conf.NamedValue;
import com.zallador.is.monitor.conf.NamedValueType;

import java.io.Serializable;

public class EnvVar 
  extends NamedValue
{
  public EnvVar(String name)
  {
    super(name);
  }
  
  public EnvVar(String name, Serializable value)
  {
    super(name, value);
  }
  
  public NamedValueType getType()
  {
    return NamedValueType.ENV_VAR;
  }
}
