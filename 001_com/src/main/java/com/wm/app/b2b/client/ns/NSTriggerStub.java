/*
 * Offline trigger stub that keeps the trigger type and computes the enabled state once, at
 * construction, from the node values.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * An offline stub for <code>NSTrigger</code>
 */
public class NSTriggerStub extends NSNodeStub
{
     boolean isEnabled;
     NSTriggerType gTriggerType;	

	/**
	 * Create a new stub, initializing trigger type field
	 */
	public NSTriggerStub(
		NSPackage nsPackage,
		NSName nsName,
		NSType nsType, NSTriggerType triggerType, Values nodeValues) 
	{
		super(nsPackage, nsName, nsType, null);
		
		// Both flags are read for every trigger, but they are used only by the final branch below.
		boolean deliveryEnabled = nodeValues.getBoolean("deliverEnabled")  ;
		boolean executeEnabled = nodeValues.getBoolean("executeEnabled")  ;
		
	  gTriggerType = triggerType;
		
		// JMS and MQTT triggers take their state from the single "enabled" value; other triggers
		// are enabled only if both flags are true, so deliverEnabled true and executeEnabled false
		// give false.
		if (triggerType.isJMSTrigger()) {
			isEnabled = nodeValues.getBoolean("enabled")  ; 
		} else if (triggerType.isMQTTTrigger()) {
			isEnabled = nodeValues.getBoolean("enabled")  ;
		} else {
      isEnabled = deliveryEnabled && executeEnabled ;
		}
		
	}


     public boolean isEnabled()
     {
           return isEnabled;
     }
     
     public NSTriggerType getTriggerType() 
     {
  	   return gTriggerType;
     }
     
     /**
      * Changing the type later does not recompute isEnabled.
      */
     public void setTriggerType(NSTriggerType triggerType) 
     {
  	  gTriggerType = triggerType ;
     }
	
}
