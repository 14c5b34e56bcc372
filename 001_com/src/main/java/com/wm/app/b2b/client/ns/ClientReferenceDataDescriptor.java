package com.wm.app.b2b.client.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.referencedata.ReferenceData;
import com.wm.util.ValidationException;
import com.wm.util.Values;

/**
 * 
 * This class provides a convenient client-based interface to the 
 * reference data node in the Integration Server's namespace. 
 * 
*/
public final class ClientReferenceDataDescriptor extends NSService {


    /**
     * The NSServiceType representing reference data.
     *
     */
    public static final NSServiceType REFERENCE_DATA_NS_SERVICE_TYPE =
        NSServiceType.create("referenceData", "default");

    /**
     * Every invoke goes through this context. Both constructors set it.
     */
    private ContextWrapper context;
    
    private ReferenceData referenceData;

    /**
     * Creates a reference data descriptor and returns it. 
     *
     * This must be used (rather than the standard constructor) when creating 
     * a reference data descriptor back from the namespace.
     *
     * @param namespace The namespace in which this new node appears.
     * @param values The local values for this instance of the namespace node.
     * @param aContext The ContextWrapper instance through which the reference data is invoked.
     * @return The newly constructed reference data descriptor.
     */
    public static NSService create(Namespace namespace, Values values, ContextWrapper aContext)
    {
        return new ClientReferenceDataDescriptor(namespace, values, aContext);
    }

    /**
     * 
     * Creates a reference data descriptor and returns it. 
     *
     * This must be used (rather than the standard constructor) when creating 
     * a reference data descriptor without an existing reference data document. 
     * 
     * @param namespace The namespace in which this new node appears.
     * @param schemaPackage The package containing the node.
     * @param name The name of the node.
     * @param aContext The ContextWrapper instance through which the reference data is invoked.
     * @return The newly constructed reference data descriptor.
     * 
     */
    public static NSService create(Namespace namespace, NSPackage schemaPackage, NSName name, ContextWrapper aContext)
    {
        return new ClientReferenceDataDescriptor(namespace, schemaPackage, name, aContext);
    }

    
    ClientReferenceDataDescriptor(Namespace namespace, Values values, ContextWrapper aContext) {
    	super(namespace, values);
    	// The reference data document is stored under this key. getAsData writes it back under the
    	// same key. If the key is absent, referenceData stays null.
    	Values referenceDataValues = values.getValues("$REFERENCE_DATA$");
    	if(referenceDataValues != null) {
    		try {
    			referenceData = new ReferenceData();
    			referenceData.setIData(referenceDataValues.getIData());
    		} catch(ValidationException ve) {
    			// The constructors declare no checked exceptions, so validation failures are
    			// rethrown unchecked.
    			throw new RuntimeException(ve);
    		}
    	}
    	this.setContext(aContext);
    }
    
    ClientReferenceDataDescriptor(Namespace namespace, NSPackage schemaPackage, NSName name, ContextWrapper aContext) {
        // This path always uses the reference data service type.
        super(namespace, schemaPackage, name, REFERENCE_DATA_NS_SERVICE_TYPE);
        try {
        	referenceData = new ReferenceData();
        	// Starts from an empty document, so on this path referenceData is never null.
        	referenceData.setIData(Values.create());
        } catch(ValidationException ve) {
        	throw new RuntimeException(ve);
        }
        this.setContext(aContext);
    }
    
    public IData getAsData() {
    	IData superData = super.getAsData();
        IDataMap superDataMap = new IDataMap(superData);
        // Replaces whatever the superclass stored under this key with the current reference data.
        if(referenceData != null) {
        	superDataMap.put("$REFERENCE_DATA$", referenceData.getIData());
        }
        return superDataMap.getIData();
    }
	
	public Values getValues() {
		IData values = getAsData();
        IDataMap valuesMap = new IDataMap(values);
        // A Values view over the same data that getAsData returns.
        return Values.use(valuesMap.getIData());
    }
	
	private void setContext(ContextWrapper aContext) {
		this.context = aContext;
	}

	private void setReferenceData(ReferenceData referenceData) {
		this.referenceData = referenceData;
	}
	
    /**
     * Get the reference data currently associated with this descriptor.
     *
     * @return The ReferenceData currently associated with the node.
     */
    public ReferenceData getReferenceData() {
    	return referenceData;
    }

    /**
     * Invokes this node by its full name through the context.
     */
	public Values invoke(Values pipeline) throws Exception {
		try {
			// NSRuntimeException is unwrapped so callers see the exception it carries in se, not
			// the wrapper.
			return Values.use(context.invoke(getNSName().getFullName(), null, pipeline.getIData()));
		} catch(NSRuntimeException nsre) {
			throw(nsre.se);
		}
	}
	
	/**
	 * Invokes this node by its full name through the context.
	 */
	public IData invoke(IData pipeline) throws Exception {
		try {
			return context.invoke(getNSName().getFullName(), null, pipeline);
		} catch(NSRuntimeException nsre) {
			throw(nsre.se);
		}
	}
	
	/**
	 * Always throws an exception. You cannot invoke a service as a user from a ReferenceDataDescriptor.
	 */
	public Values invokeAsUser(Values pipeline, String user) throws Exception {
		// Callers must not route user-scoped invocation here. Every call fails.
		throw new Exception("invokeAsUser cannot be invoked");
	}

	/**
	 * Always throws an exception. You cannot invoke a service as a user from a ReferenceDataDescriptor.
	 */
	public IData invokeAsUser(IData pipeline, String user) throws Exception {
		throw new Exception("invokeAsUser cannot be invoked");
	}

}
