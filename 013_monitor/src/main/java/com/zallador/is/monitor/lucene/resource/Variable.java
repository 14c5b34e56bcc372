package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.conf.NamedValue;
import com.zallador.is.monitor.conf.NamedValueType;

import java.io.Serializable;

/**
 * A named value whose type is LOCAL_VAR: a variable of a resource configuration or a state
 * variable of the command line tool.
 */
public class Variable 
  extends NamedValue
{
  private boolean regex = false;
  private String desc = null;
  private String help = null;

  public Variable(String name)
  {
    super(name);
  }
  
  public Variable(String name, Serializable value)
  {
    super(name, value);
  }
  
  public NamedValueType getType()
  {
    return NamedValueType.LOCAL_VAR;
  }

  public void setRegex(boolean regex)
  {
    this.regex = regex;
  }

  public String getDesc()
  {
    return desc;
  }

  public void setDesc(String desc)
  {
    this.desc = desc;
  }

  public void setHelp(String help)
  {
    this.help = help;
  }
}
