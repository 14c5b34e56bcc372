package com.zallador.is.core.model;

/**
 * This link ties the object that wants third-party control over its lifecycle.  It allows objects to track
 * it's existence policies.
 */
public interface IModelTracker {

  /**
   * Turn on the tracking mechanism for the first time.
   * To be called in the top-down path of the node.
   */
  public void enableTracking();

  /**
   * Set the model tracker to track its children models .
   * To be called in the top-down path of the node.
   * @param parent is the root of the model.
   * @param track the model elements and child elements way.
   */
  public void track(Object parent, boolean track);
  
  /**
   * Track direct call of the node.
   * @param node of interest
   */
  public void trackNode(IBaseModel node);

  /**
   * Was there anything tracked thus far in the process.
   * @return true if there is anything tracked, otherwise false.
   */
  public boolean containsTrackedObject();

  /**
   * Delete all the items that are being tracked and reset the tracking mechanism.
   */
  public void deleteAll();
}
