/*
 * A Serializable monitoring event made of a timestamp, a category, a map of stored properties and
 * a list of text lines. Typed getters and setters read and write those properties by key. put,
 * putAll, addLine and setLines return an IMonitorEvent, which lets calls be chained.
 */
package com.zallador.is.monitor.api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface IMonitorEvent extends Serializable {
  public long getTimestamp();
  public Calendar getInstant(TimeZone tz);
  public String getCategory();
  /**
   * Property values are typed Serializable because the event as a whole extends Serializable.
   */
  public Map<String,Serializable> getStoredProps();
  public List<String> getText();

  public long getLongValue(String key);
  public void setLongValue(String key, long value);
  public int getIntValue(String key);
  public void setIntValue(String key, int value);
  public float getFloatValue(String key);
  public void setFloatValue(String key, float value);
  public double getDoubleValue(String key);
  public void setDoubleValue(String key, double value);
  public String getStringValue(String key);
  public void setStringValue(String key, String value);

  public long getRowid();

  /**
   * Put a key / value pair in this event.
   *
   * @param key
   * @param value
   * @return IMonitorEvent
   */
  public IMonitorEvent put(String key, Serializable value);
  /**
   * The second overload also takes a list of exclusion keys.
   */
  public IMonitorEvent putAll(Map<String,Serializable> props);
  public IMonitorEvent putAll(Map<String,Serializable> props, List<String> exclusions);

  public IMonitorEvent addLine(String s);
  public IMonitorEvent setLines(List<String> lines);
}
