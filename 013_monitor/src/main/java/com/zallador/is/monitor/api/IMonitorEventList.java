package com.zallador.is.monitor.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An event that also holds child events; add, addEvent and addAll return the list for chaining.
 */
public interface IMonitorEventList extends IMonitorEvent {
  public List<IMonitorEvent> getEventList();

  /**
   * Add a finished event to list.
   * 
   * @param event IMonitorEvent
   * @return IMonitorEventList
   */
  public IMonitorEventList add(IMonitorEvent event);

  /**
   * Add an event built from the given properties to the list.
   * 
   * @param props Map of key value pairs.
   * @return IMonitorEventList
   */
  public IMonitorEventList addEvent(Map<String,Serializable> props);

  /**
   * Add a set of finished events to this list.
   * 
   * @param events
   * @return IMonitorEventList
   */
  public IMonitorEventList addAll(List<IMonitorEvent>events);
}
