/*
 * Offline record stub whose event description, JSON, notification and XML flags and role are all
 * set through setters after construction; the constructor passes null as the extra argument to
 * NSNodeStub.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * An offline stub for <code>NSRecord</code>
 */
public class NSRecordStub extends NSNodeStub
{
     /**
      * Boxed, so it stays null until setNotificationRecordFlag is called.
      */
     Boolean isNotificationRecord ;

     EventDescription eventDescription;
     Boolean isXmlRecord ;
     Boolean isJson;
     byte recordRole;

	/**
	 * Create a new stub, initializing class types and offline fields
	 */
	public NSRecordStub(
		NSPackage nsPackage,
		NSName nsName,
		NSType nsType) {
		super(nsPackage, nsName, nsType, null);
	}
        

    public EventDescription getEventDescription()
    {
        return eventDescription;
    }

    public Boolean isJson()
    {
        return isJson;
    }
    
    public void setIsJson( Boolean isJson)
    {
         this.isJson = isJson;
    }

	 /**
	  * A record counts as publishable exactly when an event description has been set.
	  */
	 public boolean isPublishableRecord()
    {
          return eventDescription != null;
    }

    public void setEventDescription( EventDescription ed )
    {
           eventDescription = ed ;
    }

     public void setNotificationRecordFlag( Boolean b )
     {
         isNotificationRecord = b ;
     }

     /**
      * Unboxes the stored Boolean, so setNotificationRecordFlag must have been called with a
      * non-null value first.
      */
     public boolean isNotificationRecord()
     {
         return isNotificationRecord ;
     }

     public void setXmlRecordFlag( Boolean b )
     {
         isXmlRecord = b ;
     }

     public boolean isXmlRecord()
     {
         // Unlike the notification flag, an unset (null) XML flag reads as false.
         if ( isXmlRecord != null )
             return isXmlRecord.booleanValue() ;
         else
             return false ;
     }

     public void setRole( byte r)
     {
           recordRole = r ;
     }

     public byte getRole()
     {
           return recordRole;
     }

}
