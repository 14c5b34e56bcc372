package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

  public class NSRESTDescriptorStub extends NSNodeStub
  {
	   /**
	    * Each flag compares the same subtype against a different value, so at most one of the
	    * subtype flags is true.
	    */
	   boolean isRestV2 = false ;
	   boolean isOpenAPI = false ;
	   boolean isSwaggerSource = false ;
	   // Set true only for the consumerDescriptor subtype
	   private boolean isSwaggerConsumer = false ;
       boolean isOpenAPIConsumer = false ;
	 /**
	  * Create a new stub, initializing class types and offline fields
	  */
	 public NSRESTDescriptorStub(
	 NSPackage nsPackage,
	 NSName nsName,
	 NSType nsType, Values nsNodeValues)
	 {
		super(nsPackage, nsName, nsType);
    
		// These comparisons are exact and case-sensitive, and the subtype must be non-null.
		// nsNodeValues must also be non-null.
		if(nsType.getSubType().equals("restv2Descriptor"))
		    isRestV2 = true ;
		    
		if(nsType.getSubType().equals("openAPIProvider"))
		    isOpenAPI = true ;
		    
		if(nsType.getSubType().equals("openAPIConsumer"))
			isOpenAPIConsumer = true ;
		    
			
		// The "radSource" field is read regardless of subtype, so this flag applies
		// to provider and consumer descriptors alike.
		isSwaggerSource = nsNodeValues.getBoolean("radSource") ;
		
		// Unlike the checks above, this one ignores case. With the literal as receiver, this line
		// alone would give false for a null subtype.
		isSwaggerConsumer = "consumerDescriptor".equalsIgnoreCase(nsType.getSubType());
	 }

	 /**
	  * Return if this NSRESTDescriptor was generated from a REST RAD V2.
	  *
	  * @return if it was generated from REST RADv2
	  */
	 public boolean isRestV2RAD ()
	 {
		return isRestV2;
	 }

	 /**
	  * Return if this NSRESTDescriptor was generated from a swagger source.
	  *
	  * @return if it was generated from swagger
	  */
	 public boolean isGeneratedBySwagger ()
	 {
		return isSwaggerSource;
	 }

	/**
	  * Return if this NSRESTDescriptor is a consumer descriptor.
	  *
	  * @return if its subtype is consumerDescriptor
	  */
	 public boolean isSwaggerConsumer ()
	 {
		return isSwaggerConsumer;		
	 }
	 
 
/**
  * Return if this NSRESTDescriptor was generated from an OpenAPI source.
  *
  * @return if it was generated from OpenAPI
  */
 public boolean isOpenAPI()
 {
	return isOpenAPI;
 }

 	
/**
 * True only when the subtype is exactly "openAPIConsumer".
 */
public boolean isOpenAPIConsumer()
 {
	return isOpenAPIConsumer;
 }
 }
