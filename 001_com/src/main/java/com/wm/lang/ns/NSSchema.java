/*
 * Holds one schema as a namespace node: three SymbolSpace tables keyed by local name hold its
 * attribute declarations, element declarations and type definitions, beside its name, target
 * namespace, domain and flags. Before an entry is added, SchemaRegistry supplies the other schemas
 * under the same target namespace and domain, and a name clash throws TNSException. Changing the
 * target namespace or domain unregisters the schema and registers it again. State is saved and
 * loaded through Values (getValues/setValues) or IData (getIData/setIData). Both loaders first
 * mark every held entry destroyed and then refill the tables.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SymbolSpace;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.tx.Translator;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.sort.QuickSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NSSchema extends NSNode
    implements com.wm.lang.schema.Schema, com.wm.util.Destroyable, com.wm.util.Showable, Modifiable, HasOriginURI, WmFormattable
{
    /**
     * Used as the message of the TNSException thrown by setTargetNamespace when names clash.
     */
    static final String MESSAGE_NAME_COLLISION = "Name collision (s)";

    public static final String TYPE_KEY = "schema";

    /**
     * Compared with getNodeTypeObj() to keep only schema nodes when registry names are resolved
     * through the Namespace.
     */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    /**
     * NSNode has a NSName, this name is the schema name
     */
    String _name;

	/**
	 * Null means no target namespace: the contains and lookup helpers then report nothing found,
	 * so the put methods run no collision check.
	 */
	String _targetNS;

    /**
     * These three tables are keyed by local name. The NSName constructor creates them, and the
     * String constructor leaves them null. getAttributes, getElements and getTypes return null for
     * a null table.
     */
    SymbolSpace _attributes;   /* WmAttributes  */
    SymbolSpace _elements;     /* WmElements    */
    SymbolSpace _types;        /* WmComplexType or WmSimpleType */

    int _internalType;

    /**
     * Set only by setRegistration and cleared by clearRegistration. setTargetNamespace reads it to
     * decide whether to unregister and register again around the change.
     */
    boolean _registered;
    /**
     * Set only through createTransientSchema. setTargetNamespace and the element and attribute
     * lookups skip registry work when it is true.
     */
    boolean _transient;

    String _originURI;

    /**
     * Kept as a string. isModifiable treats null or "true" as modifiable, so an absent value means
     * editable.
     */
    String _modifiable;

    /**
     * Held by reference and written out unchanged by getValues and getIData.
     */
    IData _uriReferencePrefixPairs;

	/**
	 * Using Values during creation; package and NS name are taken from the values.
	 */
	NSSchema(Namespace ns,IData values)
	{
		// All field setup is left to the NSNode constructor; this body adds nothing.
		super(ns,values);	    
	}
	
	/**
	 * Using Values during creation; package and NS name are taken from the values.
	 */
	NSSchema(Namespace ns,Values values)
	{
		// The Values is passed to NSNode as IData, so both value-based constructors take the same
		// route.
		super(ns,(IData)values);
	}

	
    /**
     * Builds an empty, modifiable schema with an empty exclusion list. It is not transient and not
     * yet registered.
     */
    protected NSSchema(Namespace ns, NSPackage parent, NSName name)
    {
        super( ns, parent, name, NSSchema.TYPE );

        // Each table starts with capacity 11 and grows as entries are put.
        _attributes = new SymbolSpace( this, 11 );
        _elements   = new SymbolSpace( this, 11 );
        _types      = new SymbolSpace( this, 11 );

        _modifiable = "true";
        _exclusionList = new HashSet<String>();
    }

    /**
     * Sets only the name and the modifiable flag. Tables and the exclusion list stay null, so
     * getExclusions returns the raw _exclusions string for such a schema.
     */
    protected NSSchema(Namespace ns, String qName)
    {
        super( ns, null, null, NSSchema.TYPE );

        _name  = qName;
        _modifiable = "true";
    }

    @Override
    public String getName()            { return _name;                 }
    /**
     * The fixed code 3 matches the "3" that getValues and getIData write under contentType.
     */
    @Override
    public int    getType()            { return 3; /* schema */        }
    @Override
    public String getTargetNamespace() { return _targetNS;             }
    @Override
    public String getSchemaDomain() {
        return _schemaDomain;
    }
    
    String _schemaDomain;
    boolean _isXmlData;
    
    @Override
    public boolean isXmlData() {
        return _isXmlData;
    }
    

    public String getModifiable() {return _modifiable;}

    @Override
    public boolean containsAttribute( String ncName )
    {
        // A null name gives false instead of reaching the table lookup.
        return ((ncName != null) && _attributes.containsKey( ncName ));
    }


    @Override
    public boolean containsElement( String ncName )
    {
        return ((ncName != null) && _elements.containsKey( ncName ));
    }


    @Override
    public boolean containsType( String ncName )
    {
        return ((ncName != null) && _types.containsKey( ncName ));
    }


    // content type 1 = simple type
    @Override
    public boolean containsSimpleType( String ncName )
    {
        // The containsKey test runs before the get, so the cast only happens for a stored entry. A
        // missing name or a complex type gives false.
        return
          (ncName != null) &&
          _types.containsKey( ncName ) &&
          (((com.wm.lang.schema.ContentType)_types.get( ncName )).getType() == 1);
    }


    // content type 2 = complex type
    @Override
    public boolean containsComplexType( String ncName )
    {
        return
          (ncName != null) &&
          _types.containsKey( ncName ) &&
          (((com.wm.lang.schema.ContentType)_types.get( ncName )).getType() == 2);
    }


    /**
     * Returns false for a transient schema or a null target namespace. Otherwise every registered
     * schema sharing this target namespace and domain is searched.
     */
    public boolean containsInTargetNamespace( String ncName, int abstractionType )
    {
        if (_transient)
            return (false);

        if (_targetNS != null)
            return (containsInTargetNamespace( this.getNamespace(), _targetNS, ncName, abstractionType, this.getSchemaDomain() ));

        return (false);
    }


    /**
     * abstractionType: 1 = element, 2 = attribute, 3 = type
     */
    public static boolean containsInTargetNamespace( Namespace ns,
        String targetNamespace, String ncName, int abstractionType, String domain)
    {
        if (targetNamespace == null)
            return (false);

        // Uses SchemaRegistry.resolve, while lookupInTargetNamespace uses resolveDomain. A null
        // result means no schema is registered for the namespace.
        NSName[] qnames = SchemaRegistry.resolve( targetNamespace, domain );

        if (qnames == null)
            return (false);

        boolean found = false;

        // The search stops at the first schema that holds the name. Nodes that are missing or not
        // schemas are passed over, and an abstractionType outside 1 to 3 leaves found false. For
        // example, with abstractionType 2 and two resolved schemas, the second is asked only if
        // the first lacks the attribute.
        for (NSName qname : qnames)
        {
            NSNode node = ns.getNode( qname );

            if ((node != null) && node.getNodeTypeObj().equals( NSSchema.TYPE ))
            {
                com.wm.lang.schema.Schema schema = (com.wm.lang.schema.Schema)node;

                switch (abstractionType)
                {
                    case 1:
                        found = schema.containsElement( ncName );
                        break;

                    case 2:
                        found = schema.containsAttribute( ncName );
                        break;

                    case 3:
                        found = schema.containsType( ncName );
                        break;
                }
            }

            if (found)
                break;
        }

        return (found);
    }


    /**
     * Gives null for a transient schema or a null target namespace. Otherwise it returns the name
     * of the first registered schema that already holds ncName.
     */
    private String lookupInTargetNamespace( String ncName, int abstractionType )
    {
        if (_transient)
            return (null);

        if (_targetNS != null)
            return lookupInTargetNamespace( this.getNamespace(), _targetNS, ncName, abstractionType, this.getSchemaDomain() );

        return (null);
    }


    /**
     * abstractionType: 1 = element, 2 = attribute, 3 = type
     */
    private static String lookupInTargetNamespace
          ( Namespace ns, String targetNamespace, String ncName, int abstractionType, String domain )
    {
        if (targetNamespace == null)
            return (null);

        // Resolves through resolveDomain, not the resolve call used by containsInTargetNamespace.
        NSName[] qnames = SchemaRegistry.resolveDomain( targetNamespace, domain );

        if (qnames == null)
            return (null);

        boolean found = false;

        for (NSName qname : qnames)
        {
            NSNode node = ns.getNode( qname );

            if ((node != null) && node.getNodeTypeObj().equals( NSSchema.TYPE ))
            {
                com.wm.lang.schema.Schema schema = (com.wm.lang.schema.Schema)node;

                switch (abstractionType)
                {
                    case 1:
                        found = schema.containsElement( ncName );
                        break;

                    case 2:
                        found = schema.containsAttribute( ncName );
                        break;

                    case 3:
                        found = schema.containsType( ncName );
                        break;
                }
            }

            // The schema's NSName as text becomes the collision location reported by the put
            // methods.
            if (found)
                return (qname.toString());
        }

        return (null);
    }


    @Override
    public Enumeration attributes() { return _attributes.elements(); }
    @Override
    public Enumeration elements()   { return _elements.elements();   }
    @Override
    public Enumeration types()      { return _types.elements();      }


    /**
     * Searches elements first, then attributes, then types. A name used both as an element and as
     * a type returns the element.
     */
    @Override
    public Object get( String ncName )
    {
        if (ncName == null)
            return (null);

        Object o = _elements.get( ncName );

        if (o != null)
            return (o);

        o = _attributes.get( ncName );

        if (o != null)
            return (o);

        return (_types.get( ncName ));
    }


    @Override
    public WmAttribute getAttribute( String ncName )
    {
        return (ncName == null) ? null : (WmAttribute)_attributes.get( ncName );
    }


    @Override
    public WmElement getElement( String ncName )
    {
        return (ncName == null) ? null : (WmElement)_elements.get( ncName );
    }

    @Override
    public com.wm.lang.schema.ContentType getType( String ncName )
    {
        return (ncName == null) ? null : (com.wm.lang.schema.ContentType)_types.get( ncName );
    }


    @Override
    public WmAttribute[] getAttributes()
    {
        // Copies the table's values into an array and sorts it with QuickSort, so the order does
        // not follow the table's hash order.
        return (_attributes == null) ? null : (WmAttribute[])(QuickSort.sort( getWmAttributeArrayFromMap( _attributes )));
    }


    @Override
    public WmElement[] getElements()
    {
        return (_elements == null) ? null : (WmElement[])(QuickSort.sort( getWmElementArrayFromMap( _elements )));
    }


    @Override
    public com.wm.lang.schema.TypeDef[] getTypes()
    {
        return (_types == null) ? null : (com.wm.lang.schema.TypeDef[])(QuickSort.sort( getTypeDefArrayFromMap( _types )));
    }


    @Override
    public com.wm.lang.schema.SimpleType getSimpleType( String ncName )
    {
        // Returns null for a null name, a missing name, or a name that maps to a complex type.
        if (ncName != null)
            {
            com.wm.lang.schema.ContentType ct = (com.wm.lang.schema.ContentType)_types.get( ncName );

            if ((ct != null) && (ct.getType() == 1))
                return ((com.wm.lang.schema.SimpleType)ct);
            }

        return (null);
    }


    @Override
    public com.wm.lang.schema.ComplexType getComplexType( String ncName )
    {
        // Returns null unless the entry reports content type 2.
        if (ncName != null)
            {
            com.wm.lang.schema.ContentType ct = (com.wm.lang.schema.ContentType)_types.get( ncName );

            if ((ct != null) && (ct.getType() == 2))
                return ((com.wm.lang.schema.ComplexType)ct);
            }

        return (null);
    }


    /**
     * Changes only the schema name. The NSName and the registry entry are untouched.
     */
    @Override
	public void setName( String name )
	{
	    _name = name; 
	}

    @Override
    public void setTargetNamespace(String targetNamespace) throws TNSException
    {
        // A transient schema just takes the new value, with no collision check and no registry
        // change.
        if (_transient)
        {
            _targetNS = targetNamespace;
            return;
        }

        boolean hasNewNamespace = (targetNamespace != null);
        boolean hadNamespace    = (_targetNS != null);
        boolean wasRegistered   = _registered;

        // For example, null to null or "urn:a" to "urn:a" counts as unchanged, and the method
        // returns before any check or re-registration.
        boolean unchanged =
          (hasNewNamespace && hadNamespace && _targetNS.equals( targetNamespace )) ||
          (!hasNewNamespace && !hadNamespace);

        if (unchanged)
            return;

        // If target namespace is not null, do a name-collision check ...
        if (hasNewNamespace)
        {
            // Namespaces known to the source packager use the default (null) domain.
            if(XSDSourcePackagerHack.schemaMap.containsKey(targetNamespace)) setSchemaDomain(null);
        	
        	// Resolves the new namespace with this schema's domain, which may just have been reset
        	// to null above.
        	NSName[] qnames = SchemaRegistry.resolve( targetNamespace, this.getSchemaDomain() );

            if (qnames != null)
            {
                Enumeration elements = null;
                Enumeration types    = null;

                List<String> errors = new ArrayList<String>();

                for (NSName qname : qnames)
                {
                    NSNode node = this.ns.getNode( qname );

                    if ((node != null) && node.getNodeTypeObj().equals( NSSchema.TYPE ))
                    {
                        com.wm.lang.schema.Schema schema = (com.wm.lang.schema.Schema)node;
                        String   name;

                        // The key enumerations are created afresh for each matching schema.
                        elements = _elements.keys();

                        // Every local element name of this schema is tested against each matching
                        // schema. Attribute names are not tested in this loop.
                        while (elements.hasMoreElements())
                        {
                            name = (String)elements.nextElement();

                            if (schema.containsElement( name ))
                                errors.add( "{" + targetNamespace + "} " + name + " - element decl" + " - in " + qname );
                        }

                        types = _types.keys();

                        while (types.hasMoreElements())
                        {
                            name = (String)types.nextElement();

                            if (schema.containsType( name ))
                                errors.add( "{" + targetNamespace + "} " + name + " - type def" + " - in " + qname );
                        }
                    }
                }

                // All clashes are gathered and thrown together, one per line. The throw comes
                // before _targetNS or the registration changes, so a failed call leaves both as
                // they were.
                if (!errors.isEmpty())
                {
                    StringBuffer sb = new StringBuffer();

                    for (String error : errors)
                        sb.append( error ).append( '\n' );

                    throw (new TNSException( MESSAGE_NAME_COLLISION, sb.toString() ));
                }
            }
        }

        // Remove registration ...
        if (wasRegistered)
            SchemaRegistry.unregister( this );

        // Update ...
        _targetNS = targetNamespace;

        // Register ...
        if (hasNewNamespace && wasRegistered)
            SchemaRegistry.register( this );
    }
    
    /**
     * Changes the Domain associated with the Schema.
     */
    @Override
    public void setSchemaDomain(String p_domain){
    	
    	// Unlike setTargetNamespace, any real change here unregisters and registers again without
    	// looking at _registered, _transient or name clashes. A change from "a" to null also goes
    	// through that cycle.
    	boolean oldDomainNull = (_schemaDomain == null);
    	boolean newDomainNull = (p_domain == null);
    	
    	// Return if the two domains are null
    	if(oldDomainNull && newDomainNull)
    		return;
    	
    	// Return if the existing domain is the same set to be set.
    	if(!oldDomainNull && _schemaDomain.equals(p_domain))
    		return;
    	
    	// Remove registration ...
    	SchemaRegistry.unregister(this);
    	
    	// Update ...
    	_schemaDomain = p_domain;
    	
    	// Register ...
    	SchemaRegistry.register(this);
       	
    }
    
    @Override
    public void setXml(boolean b) {
        // Only getIData, getValues and the loaders use this flag; it adds an isXmlData entry only
        // when true.
        _isXmlData = b;
    }

    /**
     * Replaces the whole list. For example, "  a  b " is trimmed to "a  b" and split on whitespace
     * runs into "a" and "b". An empty string splits into one empty item, which the length test
     * drops. Null stores null and leaves the list empty.
     */
    public void setExclusions(String s){
    	_exclusions = s;
    	if (_exclusionList == null)
    		_exclusionList = new HashSet<String>();
    	_exclusionList.clear();
    	if (s != null)
    		for (String item : s.trim().split("\\s+"))
    			if (item.length() > 0)
    				_exclusionList.add(item);
    }

    /**
     * Public and mutable. Callers that change it directly also change what getExclusions returns.
     */
    public HashSet<String> _exclusionList;
    String _exclusions;
    
    /**
     * Joins the set with single spaces in HashSet iteration order, which may differ from the input
     * order. The set {"a","b"} builds " a b", and substring(1) drops the leading space to give "a
     * b". An empty set returns null.
     */
    public String getExclusions(){
    	
    	if (_exclusionList == null)
    		return _exclusions;
    	
    	StringBuilder sb = new StringBuilder();
    	
    	Iterator<String> items = _exclusionList.iterator();
    	
    	while(items.hasNext()) {
    		sb.append(" " + items.next());
    	}
    	
    	if(sb.length()>0)
    		return sb.toString().substring(1);
    	
    	return null;
    }
    

    @Override
    public WmAttribute put( WmAttribute attribute ) throws TNSException
    {
        // Looks for the name among the attributes of the schemas registered under this target
        // namespace and domain. The check is skipped when the schema is transient or has no
        // namespace.
        String foundAt = lookupInTargetNamespace( attribute.getName(), 2 );

        if (foundAt != null)
            throw new TNSException( NSExceptionBundle.class,NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);

        // Returns any entry it replaced as is. Only put(ContentType) marks a replaced entry
        // destroyed.
        return ((WmAttribute)_attributes.put( attribute.getName(), attribute ));
    }


    @Override
    public WmElement put( WmElement element ) throws TNSException
    {
        // Uses the same collision rule as the attribute put, applied to element names.
        String foundAt = lookupInTargetNamespace( element.getName(), 1 );

        if (foundAt != null)
            throw new TNSException( NSExceptionBundle.class,NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);

        return ((WmElement)_elements.put( element.getName(), element ));
    }


    @Override
    public com.wm.lang.schema.ContentType put( com.wm.lang.schema.ContentType ct ) throws TNSException
    {
        // Calls the static lookup directly, so the _transient flag is not consulted here. A null
        // _targetNS still makes the lookup return null.
        String foundAt = lookupInTargetNamespace(
          this.getNamespace(), _targetNS, ct.getName(), 3, this.getSchemaDomain() );

        if (foundAt != null)
            throw new TNSException( NSExceptionBundle.class,NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);

        int type = ct.getType();

        // content type 3 is not stored in the type space
        if (type == 3)
            return (null);

        // A type already stored under the name is marked destroyed before it is overwritten. This
        // cast requires every stored type to implement Destroyable.
        Object dup = _types.get(ct.getName());

        if (dup != null)
        	markDestroyed((com.wm.util.Destroyable)dup);

        return ((com.wm.lang.schema.ContentType)_types.put(ct.getName(), ct ));
    }


    @Override
    public WmAttribute removeAttribute( String ncName  )
    {

        // A null or unknown name gives null. A removed entry is marked destroyed before it is
        // returned.
        if (ncName == null)
            return (null);

        WmAttribute attribute = (WmAttribute)_attributes.remove( ncName );

        if (attribute != null)
            attribute.setDestroyed();

        return (attribute);
    }


    @Override
    public WmElement removeElement( String ncName )
    {
        if (ncName == null)
            return (null);

        WmElement element = (WmElement)_elements.remove( ncName );

        if (element != null)
            element.setDestroyed();

        return (element);
    }


    @Override
    public com.wm.lang.schema.ContentType removeType( String ncName )
    {
        if (ncName == null)
            return (null);

        // Only entries that implement Destroyable are flagged; others are returned unflagged.
        com.wm.lang.schema.ContentType ct = (com.wm.lang.schema.ContentType)_types.remove( ncName );

        if (ct instanceof com.wm.util.Destroyable)
            ((com.wm.util.Destroyable)ct).setDestroyed();

        return (ct);
    }

	public static Values create(Namespace ns, NSName name, String schemaText, String baseURL)
	throws java.io.IOException, WMDocumentException 
	{
		return(null);
	}	

    public static NSSchema create( Namespace ns, NSPackage parent, NSName name )
    {
        return (new NSSchema( ns, parent, name ));
    }


    /**
     * The schema is created first and flagged transient afterwards, so nothing in create sees the
     * flag.
     */
    public static NSSchema createTransientSchema( Namespace ns, NSPackage parent, NSName name )
    {
        NSSchema schema   = NSSchema.create( ns, parent, name );

        schema.setTransient();
        return (schema);
    }


    /**
     * Returns an NSSchemaRef built from the key and unique name, typed as NSSchema.
     */
    public static NSSchema createRef( Namespace ns, String key, NSName uniqueName )
    {
        return (new NSSchemaRef( ns, key, uniqueName ));
    }

    public static NSSchema[] createFromDTD( Namespace ns, String baseURL ) throws Exception
    {
         // Compiles the DTD at baseURL into schemas that DTDCompiler makes transient.
         return DTDCompiler.compileIntoTransientSchemas(ns, baseURL);
    }

    
    public static Values createFromXSD2(Namespace ns, String baseURl, String origTargetNs, boolean debugOn) throws Exception {
		
    	// Delegates to XSDCompiler. The result comes back as Values instead of schema objects.
    	return(XSDCompiler.compileIntoTransientSchemas2(ns, baseURl, origTargetNs,debugOn));
	}
    
    /**
     * Takes the IData constructor path, which leaves field setup to NSNode.
     */
    public static NSSchema create(Namespace ns, IData values)
    {    	
        return (new NSSchema( ns, values ));
    }

	
	public static NSSchema create(Namespace ns,Values values)
	{
	    return (new NSSchema( ns, values ));
	}

    
    public static NSSchema create( Translator tx )
    {
        return null;
    }


    public static WmElement createElement( IData contentdecl )
    {
        return (WmElement.create( null, contentdecl ));
    }


    public static WmElement createElement( String ncname )
    {
        return (WmElement.create( ncname ));
    }


    public static WmElement createElement( String targetNS, String targetLocal )
    {
        return (WmElement.create( targetNS, targetLocal ));
    }


    public static WmAttribute createAttribute( IData attributeDecl )
    {
        return (WmAttribute.create( null, attributeDecl ));
    }


    public static WmAttribute createAttribute( String ncname )
    {
        return (WmAttribute.create( ncname ));
    }


    /**
     * Unlike the String overload, this one declares no checked exception.
     */
    public static com.wm.lang.schema.SimpleType createDatatype( IData typeDecl )
    {
        com.wm.lang.schema.SimpleType st = null;

        try
        {
            // An NSException from Datatype.create is passed on wrapped in a RuntimeException.
            st = Datatype.create( typeDecl );
        }
        catch (NSException e) { throw new RuntimeException(e); }

        return (st);
    }


    public static com.wm.lang.schema.SimpleType createDatatype( String ncname ) throws NSException
    {
        return (Datatype.create( ncname ));
    }


    public static com.wm.lang.schema.SimpleType createDatatypeRef( String targetNS, String targetLocal )
    {
        // Creates a reference that holds only the target namespace and local name.
        return (new DatatypeRef( targetNS, targetLocal ));
    }


    public static com.wm.lang.schema.SimpleType createDatatypeRef( QName qname )
    {
        return (new DatatypeRef( qname ));
    }


    public static com.wm.lang.schema.ComplexType createComplexType( String ncname )
    {
        return (WmComplexType.create( ncname ));
    }


    public static com.wm.lang.schema.ComplexType createComplexType( String ncname, String targetNS, String baseLocal )
    {
        return (WmComplexType.create( ncname, targetNS, baseLocal ));
    }


    public static com.wm.lang.schema.ContentType createContentType( IData contentDecl )
    {
        return null;
    }

    @Override
	public boolean validate( ElementNode node, Object workspace)
	{
		return true;
	}

    @Override
	public Values getValues()
	{
		// contentType is written as "3". isXmlData appears only when true, and a null table is
		// written as null. The table is copied onto the Values built by NSNode.
		Object[][] values = 
		{
			{"contentType"                                              , Integer.toString(3)},
			{KEY_NSS_NAME                                               , _name                              },
            {KEY_NSS_TARGETNS                                           , _targetNS                          },
            {KEY_NSS_DOMAIN                                             , _schemaDomain                      },
            {KEY_NSS_ISXML                                              , (_isXmlData)? Boolean.toString(_isXmlData) : null},
            {KEY_NSS_ATTRIBUTES                                         , (_attributes != null) ? _attributes.getValues() : null},
            {KEY_NSS_ELEMENTS                                           , (_elements != null) ? _elements.getValues() : null},
            {KEY_NSS_TYPES                                              , (_types != null) ? _types.getValues() : null},
            {KEY_NSS_URI_REFERENCE_PREFIX_PAIRS                         , _uriReferencePrefixPairs},
			{KEY_NSS_ORIGIN_URI	                                        , _originURI},
			{KEY_NSS_MODIFIABLE	                                        , _modifiable}
		};

		return (super.getValues().copyFrom(new Values(values)));
	}

    @Override
	public void setValues(Values values)
	{
		// Flags every current entry destroyed before reloading, so holders of old entries can see
		// they were dropped. The tables themselves are reused where they exist.
		this.markDestroyed();
		
		super.setValues(values);
		
		_name      	        = values.getString(KEY_NSS_NAME);
        _targetNS           = values.getString(KEY_NSS_TARGETNS);
        _schemaDomain       = values.getString(KEY_NSS_DOMAIN);
        _isXmlData          = values.getBoolean(KEY_NSS_ISXML);

        Values value = values.getValues( KEY_NSS_ATTRIBUTES );
        
        // An absent key leaves that table as it was. A table is created from the values only when
        // it was null.
        if (value != null)
        {
            if (_attributes != null)
                _attributes.setValues( value );
            else
                _attributes = new SymbolSpace( this, value );
        }
        
        value = values.getValues( KEY_NSS_ELEMENTS );
        
        if (value != null)
        {
            if (_elements != null)
                _elements.setValues( value );
            else
                _elements = new SymbolSpace( this, value );
        }

        value = values.getValues( KEY_NSS_TYPES );
        
        if (value != null)
        {
            if (_types != null)
                _types.setValues( value );
            else
                _types = new SymbolSpace( this, value );
        }

        _uriReferencePrefixPairs   = (IData)values.get( KEY_NSS_URI_REFERENCE_PREFIX_PAIRS );
        
		_originURI = values.getString(KEY_NSS_ORIGIN_URI);

		// An absent value falls back to "true", while setIData leaves null. isModifiable treats
		// both as editable.
		if (values.getString(KEY_NSS_MODIFIABLE) != null)
	    	_modifiable = values.getString(KEY_NSS_MODIFIABLE);
		else
			_modifiable = "true";
	}


    @Override
	public IData getIData()
	{
		// Starts from NSNode's data. Calling super here avoids this class's own getAsData, which
		// leads back into getIData.
		IData   val = super.getAsData();
		IDataCursor ic  = val.getCursor();
		         
		// Each insertAfter places the new key after the cursor, so keys follow in the order
		// written here.
		ic.insertAfter(KEY_NSS_CONTENTTYPE, Integer.toString(3));         

		ic.insertAfter(KEY_NSS_NAME, _name);  
		
		// A null target namespace, domain, table or prefix-pair set is left out. originURI and
		// modifiable are inserted even when null.
		if(_targetNS != null)
		    ic.insertAfter( KEY_NSS_TARGETNS, _targetNS );
		
		if(_schemaDomain != null)
		    ic.insertAfter( KEY_NSS_DOMAIN, _schemaDomain );
		
		
        if (_attributes != null)
             ic.insertAfter( KEY_NSS_ATTRIBUTES, _attributes.getIData() );

         if (_elements != null)
             ic.insertAfter( KEY_NSS_ELEMENTS, _elements.getIData() );

         if (_types != null)
             ic.insertAfter( KEY_NSS_TYPES, _types.getIData() );

         if (_uriReferencePrefixPairs != null)
             ic.insertAfter( KEY_NSS_URI_REFERENCE_PREFIX_PAIRS, _uriReferencePrefixPairs );
         
		        
        ic.insertAfter( KEY_NSS_ORIGIN_URI, _originURI);
        ic.insertAfter( KEY_NSS_MODIFIABLE, _modifiable);
        
        if (_isXmlData)
           ic.insertAfter( KEY_NSS_ISXML, Boolean.toString(_isXmlData) );
         
		// The cursor is released only after all keys are in place.
		ic.destroy();
		
		return val;
	}

    @Override
	public IData getAsData()
	{
		return getIData();
	}
	
    @Override
	public void setIData(IData values)
	{
		// Flags current entries destroyed before reloading, as setValues does.
		this.markDestroyed();	
		
		super.setFromData(values);		
		
		IDataCursor ic = values.getCursor();		


		_name      	        = IDataUtil.getString(ic, KEY_NSS_NAME );
		
		_targetNS           = IDataUtil.getString(ic, KEY_NSS_TARGETNS);
                                                               
		_schemaDomain       = IDataUtil.getString(ic, KEY_NSS_DOMAIN);

        // Each table is refilled in place or created only when the key is present. An absent key
        // leaves the table unchanged.
        IData in = (IData)IDataUtil.get( ic, KEY_NSS_ATTRIBUTES );

        
        if (in != null)
        {
            if (_attributes != null)
                _attributes.setIData( in );
            else
                _attributes = new SymbolSpace( this, in );
        }
        
        in = (IData)IDataUtil.get( ic, KEY_NSS_ELEMENTS );
        
        if (in != null)
        {
            if (_elements != null)
                _elements.setIData( in );
            else
                _elements = new SymbolSpace( this, in );
        }

        in = (IData)IDataUtil.get( ic, KEY_NSS_TYPES );
        
        if (in != null)
        {
            if (_types != null)
                _types.setIData( in );
            else
                _types = new SymbolSpace( this, in );
        }

        _uriReferencePrefixPairs   = (IData)IDataUtil.get(ic, KEY_NSS_URI_REFERENCE_PREFIX_PAIRS );

		_originURI = IDataUtil.getString(ic, KEY_NSS_ORIGIN_URI);

		// No default is applied here: an absent value stays null, which isModifiable still treats
		// as modifiable.
		_modifiable = IDataUtil.getString(ic, KEY_NSS_MODIFIABLE);
		
		// An absent or unparsable value gives false.
		_isXmlData = IDataUtil.getBoolean(ic, KEY_NSS_ISXML, false);
		
		ic.destroy();
	}


    @Override
	public void setFromData(IData data)
	{
		setIData(data);
	}


    /**
     * Set only by setDestroyed. Nothing in this class clears it again.
     */
    private boolean _isDestroyed = false;
    
    @Override
	public boolean isDestroyed() { return(_isDestroyed); }

    @Override
	public void     setDestroyed() { _isDestroyed = true;  }

	/*
	* Key for SCHEMA specific properties
	*/
	public static final String KEY_NSS_CONTENTTYPE	      = "contentType";
	public static final String KEY_NSS_NAME              = "name";
	public static final String KEY_NSS_TARGETNS          = "targetNamespace";
    public static final String KEY_NSS_DOMAIN            = "schemaDomain";

    public static final String KEY_NSS_ATTRIBUTES        = "attributes";
    public static final String KEY_NSS_ELEMENTS          = "elements";
    public static final String KEY_NSS_TYPES             = "types";

    public static final String KEY_NSS_URI_REFERENCE_PREFIX_PAIRS =
                                                          "uriReferencePrefixPairs";

    public static final String KEY_NSS_ORIGIN_URI        = "originURI";
    
    public static final String KEY_NSS_MODIFIABLE        = "modifiable";

    public static final String KEY_NSS_ISXML  = "isXmlData";
	
	
	/*
	* Constants for SCHEMA specific properties
	*/
	private static final String VALUE_NSS_CONTENTTYPE     = "schema";


	
	/*
	* Debugging 
	*/

    @Override
	public String toString()
	{
	    // When WmTag.formatAlways is set, the indented format is used instead of this flat dump.
	    if (WmTag.formatAlways)
	        return (this.toFormattedString());
	    
	    return (new StringBuilder())
              .append("Schema dump \n\n")
	          .append("NSName =").append(this.getNSName()).append('\n')
	          .append("name ="  ).append(_name       ).append( '\n' )
	          .append("contentType = SCHEMA\n")
	          .append("targetNS = ").append( _targetNS     ).append( '\n' )
	          .append("schemaDomain =" ).append(_schemaDomain).append( '\n' )
	          .append("attributes = ").append( _attributes   ).append( '\n' )
	          .append("elements = "  ).append( _elements     ).append( '\n' )
	          .append("types = "     ).append( _types        )
	          .append( "\noriginURI = " ).append( _originURI      ).append( "\n" )
	          .append( "modifiable = " ).append( _modifiable      ).append( "\n" )
	          .toString();
	}
	
	/**
	 * Format this Object and it's enclosed data
	 */
    @Override
	public String toFormattedString()
	{
	    return (this.toFormattedString( 0 ));
	}
	
	
	/**
	 * Format this Object and it's enclosed data
	 */
    @Override
	public String toFormattedString(int level)
	{
	    return (this.toFormattedString( level, false ));
	}

	/**
	 * Format this Object and it's enclosed data
	 */
	public String toFormattedString(boolean isCompact)
	{
		return (this.toFormattedString( 0, isCompact ));
	}

	/**
	 * Format this Object and it's enclosed data.
	 * NOTE: If "isCompact" is true, entries are listed without their content.
	 */
	public String toFormattedString(int level, boolean isCompact)
	{
		// Indentation is a prefix of a fixed blank literal whose length is level times
		// WmTag.formatWidth. For example, a formatWidth of 2 at level 3 takes 6 spaces. A level
		// whose width exceeds the literal makes substring throw.
		String sp = ("                                                                                      ").substring(0,level*WmTag.formatWidth);
		 
		StringBuilder sb = new StringBuilder(sp + "{" + this.getClass().getName() + "}\n");

		level++;
		sp = ("                                                                                      ").substring(0,level*WmTag.formatWidth);

		sb.append(sp).append( "NSName = " ).append(this.getNSName()).append('\n');
		sb.append(sp).append( "name = " ).append(_name    ).append( '\n' );
		sb.append(sp).append( "contentType = SCHEMA\n" );
		sb.append(sp).append( "targetNS = " ).append(_targetNS  ).append( '\n' );
		sb.append(sp).append( "schemaDomain = " ).append(_schemaDomain).append( '\n' );

		sb.append(sp).append( "attributes\n" );
		// The tables are passed as Hashtable, so SymbolSpace must extend it. Each table is
		// formatted one level deeper than its heading. A null table would fail at keys().
		sb.append(com.wm.lang.ns.NSSchema.formatHashtable( _attributes, level + 1, isCompact ));
		sb.append(sp).append( "elements\n" );
		sb.append(com.wm.lang.ns.NSSchema.formatHashtable( _elements, level + 1, isCompact ));
		sb.append(sp).append( "types\n" );
		sb.append(com.wm.lang.ns.NSSchema.formatHashtable( _types, level + 1, isCompact ));

		sb.append(sp).append( "originURI = " ).append(_originURI ).append( "\n" );
		sb.append(sp).append( "modifiable = " ).append(_modifiable ).append( "\n" );

		return sb.toString();
	}
	 
	
	
	/**
	 * Writes one line per entry with its key, class name and identity hash code. In the full form,
	 * WmFormattable values add their own nested output one level deeper, and other values print
	 * their toString with a doubled indent.
	 */
	private static String formatHashtable( Hashtable ht, int level, boolean isCompact )
	{
	   Enumeration enum1 = ht.keys();
	   String sp = ("                                                                                      ").substring(0,level*WmTag.formatWidth);
	   StringBuilder sb = new StringBuilder();
	   String key;
	   Object value;
	   
	   while(enum1.hasMoreElements())
	   {
	     key   = (String)enum1.nextElement();
	     value = ht.get(key);
	     sb.append(sp).append( key ).append("    {").append(value.getClass().getName()).append(" ").append(System.identityHashCode(value)).append("}\n");
	     if (!isCompact)
	         if(value instanceof WmFormattable)
	            sb.append(((WmFormattable)value).toFormattedString(level+1));
	         else
	            sb.append(sp).append( sp).append( value   ).append( "\n" );
	    }
	    return sb.toString();
	}

	/**
	 * Entries are numbered from 0 in Vector order, and nesting follows the same rules as
	 * formatHashtable.
	 */
	public static String formatVector( Vector v, int level )
	{
	   String sp = ("                                                                                      ").substring(0,level*WmTag.formatWidth);
	   StringBuilder sb = new StringBuilder();
	   int idx = 0;
	   Enumeration enum1 = v.elements();
	   
	   while(enum1.hasMoreElements())
	   {
	      Object o = enum1.nextElement();
	      sb.append(sp).append( idx++ ).append(" {").append(o.getClass().getName()).append("}\n");
	      if(o instanceof WmFormattable)
	          sb.append(((WmFormattable)o).toFormattedString(level+1));
	      else
	          sb.append(sp).append( o.toString()   ).append( "\n" );
	   }
	   
	   return sb.toString();
	}	
    
    /**
     * Returns the local names of all element declarations in this schema.
     */
    @Override
    public String[] getNamesOfElements()
    {
        // Order follows the table's key set, not insertion order.
        List<String> names = new ArrayList<String>();
        
        for (Object name: _elements.keySet())
        {
            names.add( (String)name );
        }
        
        return (names.toArray( new String[0] ));
    }


    /**
     * Pairs each local name with the current target namespace, which may be null, so the names
     * follow later namespace changes.
     */
    private QName[] getQNamesFromCollection( Collection coll )
    {
        List<QName> qnames = new ArrayList<QName>();
        
        for (Object name: coll)
        {
            qnames.add( QName.create( this.getTargetNamespace(), (String)name ) );
        }
        
        return (qnames.toArray( new QName[0] ));
    }


    @Override
    public QName[] getQNamesOfElements()
    {
        return (this.getQNamesFromCollection( _elements.keySet() ));
    }


    /**
     * Takes the same route as getQNamesOfElements, applied to the type table.
     */
    public QName[] getQNamesOfTypes()
    {
        return (this.getQNamesFromCollection( _types.keySet() ));
    }

    
    @Override
    public String[] getNamesOfSimpleTypes()
    {
        return null;
    }

	/**
	 * Determines if there are any entries in this schema. 
	 * An empty list of the following:
	 * attributes, elements, types
	 * is considered empty
	 */
    @Override
	public boolean isEmpty()
	{
		// True only when all three tables are empty. Each table must be non-null.
		return(  (_elements.size()<=0) &&
				 (_types.size()   <=0) &&
				 (_attributes.size() <=0) );
	}
    
    @Override
	public String getOriginURI()  { return _originURI; }
    @Override
	public void   setOriginURI(String originURI) { _originURI = originURI; }
	
    /**
     * Only null or exactly "true" count as modifiable. "false" or "TRUE" give false.
     */
    @Override
	public boolean isModifiable() {return(_modifiable == null || _modifiable.equals("true"));}

    /**
     * Stores "true" or "false", which isModifiable reads back.
     */
    @Override
	public void setModifiable(boolean modifiable) { _modifiable = Boolean.toString(modifiable); }
    
	private void markDestroyed(com.wm.util.Destroyable obj)
	{
		obj.setDestroyed();
	}

	private void markDestroyed()
	{
		// Walks elements, attributes and types in turn. Every stored value is cast to Destroyable,
		// so each must implement it.
		if (_elements != null)
			markDestroyed(_elements.elements());

		if (_attributes != null)
			markDestroyed(_attributes.elements());
			
		if (_types != null)
			markDestroyed(_types.elements());
			
	}

	private void markDestroyed(Enumeration enum1)
	{
		while (enum1.hasMoreElements())
			markDestroyed((com.wm.util.Destroyable)enum1.nextElement());
	}
	
	private static WmElement[] getWmElementArrayFromMap(Map map)
	{
		// A null map gives null. The array follows the map's values() order, and QuickSort in the
		// getters then reorders it.
		if (map == null)
			return null;
			
		List<WmElement> list = new ArrayList<WmElement>();
		
		for (Object obj : map.values())
		{
			list.add((WmElement)obj);
		}
		
		return(list.toArray(new WmElement[0]));		
	}
	
	private static WmAttribute[] getWmAttributeArrayFromMap(Map map)
	{
		if (map == null)
			return null;
			
		List<WmAttribute> list = new ArrayList<WmAttribute>();
		
		for (Object obj : map.values())
		{
			list.add((WmAttribute)obj);
		}
		
		return(list.toArray(new WmAttribute[0]));		
	}	
	
	private static TypeDef[] getTypeDefArrayFromMap(Map map)
	{
		if (map == null)
			return null;
			
		List<TypeDef> list = new ArrayList<TypeDef>();
		
		for (Object obj : map.values())
		{
			list.add((TypeDef)obj);
		}
		
		return(list.toArray(new TypeDef[0]));		
	}
	
    @Override
	public boolean validate(String publishableDoc, Object workspace) {
		return(false);
	}

    @Override
	public Values getView()
    {
        // This lighter view carries the "schema" content type, the name, the target namespace and
        // the three tables converted by retrieveValuesArray. It omits the domain and the flags.
        Object[][] values = 
        {
            {"contentType"          , NSSchema.VALUE_NSS_CONTENTTYPE             },
            {KEY_NSS_NAME           , _name                                      },
            {KEY_NSS_TARGETNS       , _targetNS                                  },
            {KEY_NSS_ATTRIBUTES     , (_attributes != null) 
                                        ? SymbolSpace.retrieveValuesArray(_attributes.getView()) : null},
            {KEY_NSS_ELEMENTS       , (_elements != null) 
                                        ? SymbolSpace.retrieveValuesArray(_elements.getView()) : null},
            {KEY_NSS_TYPES          , (_types != null) 
                                        ? SymbolSpace.retrieveValuesArray(_types.getView()) : null},
        };

        return (super.getValues().copyFrom(new Values(values)));
    }

    /**
     * Only sets the flag. The registry itself is not touched.
     */
    public void setRegistration()
    {
    	_registered = true;
    }
    
    public void clearRegistration()
    {
    	_registered = false;
    }
    
    @Override
	public boolean register() {
		
		// Registers with SchemaRegistry and returns its result. _registered is not changed here.
		return(SchemaRegistry.register(this));
	}

    @Override
	public boolean unregister() {
		// Entries are flagged destroyed before the registry drops the schema, and they stay
		// flagged even if the registry returns false.
		this.markDestroyed();
		return(SchemaRegistry.unregister(this));
	}
	
    @Override
	public Object deepClone()
	{
		// The snapshot is encoded to bytes and decoded again, so the clone is built from decoded
		// data instead of the live tables. If an IOException occurs, values still holds the
		// original snapshot.
		Values values = this.getValues();
		
		IDataBinCoder   coder = new IDataBinCoder();
		ByteOutputBuffer   os = new ByteOutputBuffer();
		
		try 
		{
			coder.encode(os, values); 
			byte encData[] = os.toByteArray(); 
			values = (Values)coder.decodeFromBytes(encData);
		}
		catch(java.io.IOException ioe)
		{
		}
		
		// The clone goes through the Values constructor. It starts neither transient nor
		// registered, since neither flag is in the snapshot.
		return create(this.getNamespace(), values);
	}


    /**
     * Private, and reached only through createTransientSchema.
     */
    private void setTransient()
    {
        _transient = true;
    }


    public boolean isTransient()
    {
        return (_transient);
    }

    public void setURIReferencePrefixPairs( IData uriReferencePrefixPairs )
    {
        // Stored by reference. getValues and getIData write out this same object.
        _uriReferencePrefixPairs = uriReferencePrefixPairs;
    }

    public IData getURIReferencePrefixPairs()
    {
        return (_uriReferencePrefixPairs);
    }
}
