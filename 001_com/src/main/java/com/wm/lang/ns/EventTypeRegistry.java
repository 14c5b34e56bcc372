package com.wm.lang.ns;

import com.wm.util.Name;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * EventTypeRegistry is a class that holds a map of the service names.
 * The map is a mapping from the abstract event type name to the associated
 * service full name.
 */
public final class EventTypeRegistry {

    /**
     * The current event type registry
     */
    private static final EventTypeRegistry _etr = new EventTypeRegistry();

    /**
     * mapping of the broker Event Type Name to the associated publishable records fqn
     */
    private Map<Name, NSName> _registry;

    /**
     * mapping of the des event name to the associated publishable records
     */
    private Map<Name, NSName> _desRegistry;

    /**
     * Document/map of document names per connection alias 
     */
    private Map<String, Set<String>> _aliasRegistry;
    
    /**
     * Tries to return the current EventTypeRegistry object.
     *
     * @return      The current EventTypeRegistry
     */
    public static EventTypeRegistry current() {
        // One registry is shared across the whole process.
        return _etr;
    }

    private EventTypeRegistry() {
        // Updates and the alias lookups lock _aliasRegistry. resolve, resolveDES,
        // getEventTypeNames and toString read these maps under that lock too.
        this._registry     = new HashMap<Name, NSName>();
        this._desRegistry  = new HashMap<Name, NSName>();
        this._aliasRegistry= new HashMap<String, Set<String>>();
    }

    /**
     * Register the given publishableRecord with the Event Type Registry
     */
    public void register(NSRecord publishableRecord) {
    	// The name of the record 
    	String nsName = publishableRecord.getNSName().getFullName();
    	// Get the encoded DE service name
        String desName  = EventTypeRegistry.encodeDESEventName(nsName, false); // encoded document name
        
    	// Check if it is a publishable record
        if (publishableRecord.isPublishable() == true) {
        	// Get the connection alias name for this document
        	String aliasName = publishableRecord.getEventDescription().getConnectionAliasName();
        	// Set to a default if missing
        	if (aliasName == null || aliasName.length() < 1) aliasName = "snull";
        	// Lock on the alias registry when adding to the document map
        	// This is so that we do not conflict with other (eds/pdus) that are
        	// also adding to this map (at the same time)
        	synchronized(_aliasRegistry) {
	        	// An alias that is missing or empty is filed under "snull". unregister,
	        	// getPublishableRecords and hasDocument map it the same way, so the keys line up.
	        	if (_aliasRegistry.containsKey(aliasName)) {
	        		// since the key exists, get this for access to the set of document names
	        		_aliasRegistry.get(aliasName).add(nsName);
	        	} else {
	        		// Key does not exist so add to a new list
	        		Set<String> set = new HashSet<String>();
	        		set.add(nsName);
	    			_aliasRegistry.put(aliasName, set);
	        	}
	            // Add the broker event name to the record and the DES name to the record
	        	_registry.put(publishableRecord.getEventDescription().getBrokerEventTypeName(), publishableRecord.getNSName());
	        	// The DES map is keyed by the encoded document name, not the broker name.
	        	_desRegistry.put(Name.create(desName), NSName.create(nsName));         	
        	}
		} else { // this record is not publishable
			// There could be events that come from servers where the
			// structure only with the record description, this copy of IS does not 
			// publish the record but it still is needed for pub.publish.publish() to 
			// publish properly. 
        	synchronized(_aliasRegistry) {
        		// Non-publishable records still go into the DES map, so resolveDES can find them.
        		_desRegistry.put(Name.create(desName), NSName.create(nsName));
        	}
		}
    }

    /**
     * Unregister the given publishableRecord with the Event Type Registry
     */
    public void unregister(NSRecord publishableRecord) {
    	// The name of the record 
    	String nsName = publishableRecord.getNSName().getFullName();
    	// Get the encoded DE service name
        String desName  = EventTypeRegistry.encodeDESEventName(nsName, false); // encoded document name
        // Check if it is a publishable record
        if (publishableRecord.isPublishable() == true) {
        	// Get the connection alias name for this document
        	String aliasName = publishableRecord.getEventDescription().getConnectionAliasName();
        	// Set to a default if missing
        	if (aliasName == null || aliasName.length() < 1) aliasName = "snull";
        	// Lock on the alias registry when removing from the document map
        	// This is so that we do not conflict with other (eds/pdus) that are
        	// also changing this map (at the same time)
        	synchronized(_aliasRegistry) {
	        	// An emptied set stays in the map, so getPublishableRecords then returns an empty
	        	// array rather than null.
	        	Set<String> set = _aliasRegistry.get(aliasName);
	        	// Remove this document from the set if there is a set for this particular connection alias
	        	if (set != null) set.remove(nsName);
	        	// Remove the broker event name to the record and the DES name from the record
	        	_registry.remove(publishableRecord.getEventDescription().getBrokerEventTypeName());
	        	_desRegistry.remove(Name.create(desName));         	
        	}
		} else { // this record is not publishable
        	synchronized(_aliasRegistry) {
        		_desRegistry.remove(Name.create(desName));
        	}
		}
    }
    
    /**
     * Resolves the broker event type name into an associated service handle.
     */
    public NSName resolve(Name brokerEventTypeName) {
        synchronized(_aliasRegistry) {
            return _registry.get(brokerEventTypeName);
        }
    }

    public NSName resolveDES(Name desEventTypeName) {
        synchronized(_aliasRegistry) {
            return _desRegistry.get(desEventTypeName);
        }
    }

    /**
     * String representation of registered records
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("List of registered Publishable Records\n\n");
        int index = 1;
        synchronized(current()._aliasRegistry) {
        for (Map.Entry<Name, NSName> entry: current()._registry.entrySet()) {
        	Name key = entry.getKey();
        	NSName nsName = entry.getValue();
            sb.append("(" + index + ") brokerEventTypeName=" + key + " resolves to {");
            sb.append(nsName);
            sb.append('}');
            sb.append('\n');
            index++;
        }
        }
        return sb.toString();
    }

    /**
     * Enumerate the Broker EventType Names
     */
    public Enumeration<Name> getEventTypeNames() {
    	// The enumeration is backed by a copy of the key set.
    	synchronized(_aliasRegistry) {
    		return Collections.enumeration(new HashSet<Name>(_registry.keySet()));
    	}
    }
    
    /**
     * Get the list of publishable records associated with a given connection alias
     * @return
     * The list of publishable records fqn or null is there are none
     */
    public String[] getPublishableRecords(String aliasName) {
    	if (aliasName == null || aliasName.length() < 1) aliasName = "snull";
    	Set<String> set = null;
    	String[] list = null;
    	synchronized(_aliasRegistry) {
    		set = _aliasRegistry.get(aliasName);
    		// The names are copied while the lock is held, so the caller can use the array without
    		// locking.
    		if (set != null)list = set.toArray(new String[set.size()]);
    	}
        return list;
    }
    
    /**
     * Check that a document is registered for a given connection alias
     * @return
     * True if the document is registered for the alias
     */
    public boolean hasDocument(String aliasName, String documentName) {
    	if (aliasName == null || aliasName.length() < 1) aliasName = "snull";
    	
    	synchronized(_aliasRegistry) {
    		Set<String> set = _aliasRegistry.get(aliasName);
    		if (set != null) {
    			if (set.contains(documentName)) {
    				return true;
    			}
    		}
    	}
        return false;
    }
    
    /**
     * Encode the document name for DES usage
     * @param docText
     * 		The document name (fqn) in dot notation
     * @param inLine
     * 		Whether or not it is an inline name that should be encoded
     * @return
     * 		The encoded docName
     */
	public static String encodeDESEventName(String docText, boolean inLine){

		// Null or empty input is returned unchanged.
		if (docText == null || docText.length() < 1) return docText;
	    StringBuilder sb = new StringBuilder();
	    NSName nsn = NSName.create(docText);
	    String docName = nsn.getNodeName().toString();
	    Name[] ifcpath = nsn.getInterfacePath();
	    for (Name ifcName : ifcpath){
	    	// Unless inline, a segment starting with '_' gets one extra '_'. For example, path
	    	// [pkg, _int] with node doc encodes as "pkg.__int.doc", and inline as "pkg._int._doc".
	    	if('_' == ifcName.toString().charAt(0) && !inLine) sb.append("_");
	    	sb.append(ifcName);
	    	sb.append(".");
	    }

		if('_' == docName.charAt(0) && !inLine) sb.append("_");
		//provide unique name if inline is specified
		if (inLine) sb.append("_");
		sb.append(docName);
	    return sb.toString();
	}
}
