package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.Values;

/**
 * An offline stub for <code>NSWebSocketEndpoint</code>
 */
public class NSWebSocketEndpointStub extends NSNodeStub
{
  private String uri;
  private NSWebSocketEndpoint.Behaviour behaviour;
  private NSType type;
	/**
	 * Create a new stub based on the values present
	 */
	public NSWebSocketEndpointStub(
		NSPackage nsPackage,
		NSName nsName,
		NSType nsType,
    Values aValues) {
		super(nsPackage, nsName, nsType);
    // Kept so getType can return the type passed in.
    type = nsType;
    
    // specific values for this node
    uri = aValues.getNonEmptyString("uri");
    String behaviourValue = aValues.getNonEmptyString("behaviour");
    
    if (behaviourValue != null) {
      // valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
      // otherwise.
      behaviour = NSWebSocketEndpoint.Behaviour.valueOf(behaviourValue);
    }
	}
  
   /**
   * returns the behaviour for this websocket endpoint.
   */
  public NSWebSocketEndpoint.Behaviour getBehaviour()
  {
    // Null when no behaviour value was present. In that case isServer and isClient both return
    // false.
    return behaviour;
  }

  
  /**
  * returns true if this endpoint is a server.
  */
  public boolean isServer()
  {
    return behaviour == NSWebSocketEndpoint.Behaviour.Server;
  }

  /**
  * returns true if this endpoint is a client.
  */
  public boolean isClient()
  {
    return behaviour == NSWebSocketEndpoint.Behaviour.Client;
  }
  
  
  /**
   * returns the type of the node, the represented node is a websocket endpoint.
   * 
   * @return type of websocket endpoint
   */
  public NSType getType() {
    return type;
  }

  public String getUri()
  {
    return uri;
  }
  
}
