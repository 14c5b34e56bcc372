/*
 * Turns compiled XML schemas into namespace records. Convert compiles the XSD inputs with
 * XSDCompiler when no NSSchema array was given, then makes two passes over the schemas: the first
 * indexes substitution groups into subsBy, and the second converts global elements, complex types
 * and attributes into NSField objects held in four maps keyed by qualified-name strings. The first
 * pass must finish before the second, because createGlobalElement and populateComplexModel read
 * subsBy to decide between plain and substitution references. Node names come from the interface
 * name, a sanitized namespace segment and a folder. getItems flattens the maps and formalize
 * registers them, while errors collected in _errors decide success and, on failure, the schema
 * nodes are deleted again.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSFieldRef;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSXmlHelper;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleModel;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

/*
 * This class is responsible for the actual translation step from
 * an NSSchema to NSRecords
 */

public class XmlDocumentConverter
{
	static final QName BASE64BINARY_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "base64Binary");
	static final QName BASE64BINARY_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "base64Binary");
	
	// default folders
	public static final String SCHEMA_FOLDER = "schemas";
	/**
	 * Last path segment under ifcName.namespace for type, element and attribute nodes
	 * respectively; global element roots get no folder segment, see getRootsPath.
	 */
	public static final String TYPES_FOLDER = "complexTypes";
	public static final String ELEMENTS_FOLDER = "elements";	
	public static final String ATTRIBUTES_FOLDER = "attributes";
	public static final String SCHEMA_NODENAME = "schema";

	/**
	 * Key under which Convert stores the flattened NSField array in its result.
	 */
	public static final String NS_RECORDS = "NSRECORDS";
	/**
	 * Namespace segment used when the target namespace is null or empty, so unqualified items
	 * still get a three-part path.
	 */
	public static final String NOXMLNS = "noNamespace";
	public static boolean merge = false;
	final static HashMap<String,String> wsCoding = new HashMap<String,String>();
	/**
	 * Cache for getCleanXmlNs, shared by every instance and thread and guarded by synchronizing on
	 * the map itself; it gains one entry per distinct namespace and is never cleared.
	 */
	static HashMap<String,String> cleanXmlNs = new HashMap<String,String>();
	/**
	 * Matches any character that is not an ASCII letter, digit or underscore; each match is
	 * replaced by one underscore.
	 */
	static Pattern pattern = Pattern.compile("[^A-Za-z0-9_]");

	static {
		wsCoding.put("1", "collapse");
		wsCoding.put("2", "replace");
		wsCoding.put("3", "preserve");
	}

	Namespace _ns;
	NSPackage _pkg;
	String _ifcName;
	IData[] _xsdArray;
	boolean _verbose;
	Locale _locale;
	String _schemaDomain;
	String _doctypeDomain;
	String _originURI;
	boolean _xercesValidation;
	NSSchema[] _schemas;
	NSXmlHelper _helper;
	/**
	 * Key is the QName of a head element; value is a space-separated list of the QName strings of
	 * all global elements that may substitute for it, built by createSubstitutionInfo.
	 */
	HashMap<QName,String> subsBy = new HashMap<QName,String>();
	HashMap<QName,HashSet<QName>> _derivedTypeIndex; // index - key is supertype, values are all subtypes
	HashSet<QName> _derivedList; // if qname is there, complex type is a derived complex type
	boolean _optimizeForBase64Binary;
	
		// store all of the newly created type objects
	HashMap<String,NSField> _types = new HashMap<String,NSField>();
		// store all of the newly created element objects
	HashMap<String,NSField> _elements = new HashMap<String,NSField>();
		// store all of the newly created element wrappers
	HashMap<String,NSField> _roots = new HashMap<String,NSField>();
		// store all of the newly created attribute objects
	HashMap<String,NSField> _attributes = new HashMap<String,NSField>();
		// if the converter returns errors keep them in our instance
	Vector<Values> _errors = new Vector<Values>();
	/**
	 * Filled only through addWarning; unlike _errors, entries here never affect isSuccessful.
	 */
	Vector<Values> _warnings = new Vector<Values>();

	
	/**
	 * Takes raw XSD inputs; _schemas stays null, which makes Convert compile them first.
	 */
	public XmlDocumentConverter(
		Namespace ns,	
		NSPackage pkg, 
		String ifcName, 
		IData[] xsdArray,
		boolean verbose,
		Locale locale,
		String schemaDomain,
		String doctypeDomain,
		String originURI,
		boolean xercesValidation
	) {
		_ns = ns;
		_pkg = pkg;
		_ifcName = ifcName;
		_xsdArray = xsdArray;
		_verbose = verbose;
		_locale = locale;
		_doctypeDomain = doctypeDomain;
		_schemaDomain = schemaDomain;
		_originURI = originURI;
		_xercesValidation = xercesValidation;
		// The helper is built from the same namespace and domains and carries the origin URI for
		// the structures it creates.
		_helper = new NSXmlHelper(ns, schemaDomain, doctypeDomain);
		_helper.setURI(originURI);
	}

	/**
	 * Takes schemas that are already compiled; _xsdArray stays null and Convert skips the compile
	 * step.
	 */
	public XmlDocumentConverter(
		Namespace ns,	
		NSPackage pkg,
		String ifcName, 
		NSSchema[] schemaArray,
		boolean verbose,
		Locale locale,
		String schemaDomain,
		String doctypeDomain,
		String originURI,
		boolean xercesValidation
	) {
		_ns = ns;
		_pkg = pkg;
		_ifcName = ifcName;
		_schemas = schemaArray;
		_verbose = verbose;
		_locale = locale;
		_schemaDomain = schemaDomain;
		_doctypeDomain = doctypeDomain;
		_originURI = originURI;
		_xercesValidation = xercesValidation;
		_helper = new NSXmlHelper(ns, schemaDomain, doctypeDomain);
		_helper.setURI(originURI);
	}
	


	
	///////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////

	public Values Convert() throws WMDocumentException, IOException, Exception {
		// Holds the compiler's result when compiling; at the end the converter's own entries in
		// result are copied into it, so the caller gets both sets of keys.
		Values resultA = new Values();
	
			// if we have not been passed an NSSchema array
			// then we should create our own using the XSDCompiler.
		if ( _schemas == null ) {

			// name of the schema node to compile into
			NSName schemaNodeName = NSName.create(_ifcName);
			// Compiles the XSD inputs into a schema node named after the interface name; the
			// compile result carries isSuccessful and, on success, the schemaArray.
			resultA = XSDCompiler.compile(
				_ns, 
				_pkg, 
				schemaNodeName, 
				_xsdArray, 
				false, 
				_verbose, 
				true, 
				_locale, 
				_schemaDomain, 
				_originURI,
				_xercesValidation, 
				true);
				
			boolean successful = resultA.getBoolean( "isSuccessful" );
			// On compile failure the schema array is dropped and the compiler's result is returned
			// as is; no conversion is tried and no converter keys are added.
			if ( ! successful ) {
				resultA.remove( "schemaArray" );
				return resultA;
			}

			// The compiled schemas become this converter's input; the key is removed so that
			// schemaArray is only returned again when registration succeeds.
			_schemas = (NSSchema[]) resultA.get( "schemaArray" );
			resultA.remove( "schemaArray" );
		}
		
		Values result = new Values();
	
		try {
				// put in a list of all the substitution groups in the schemas
			for ( NSSchema schema : _schemas ) {
				createSubstitutionInfo( schema.elements(), schema.getTargetNamespace() );
			}
			
		    // Second pass; all results go into the shared maps keyed by QName strings, so a later
		    // schema with the same qualified name replaces an earlier entry.
		    for( NSSchema schema : _schemas ) {
                encodeAsXmlRecords(schema);
		    }
		    
		    // Conversion errors stop registration; formalize can add errors of its own, which is
		    // why success is checked again right after it.
		    if ( isSuccessful() ) {
				NSField[] items = getItems();
				result.put( NS_RECORDS, items );
				formalize( _ns, items, _originURI );
			
				// remove the schemas again if registration failed
			    if ( ! isSuccessful() ) {
			    	// Registration failed, so the schema nodes are deleted and schemaArray is left
			    	// out of the result.
			    	delete(_ns, _schemas);
			    } else
			    	result.put( "schemaArray", _schemas );

			} else {
				delete(_ns, _schemas);
			}			

		} catch ( LocalizedException ex ) {
			// The exception is recorded with the content type recursion code, the schema nodes are
			// removed and the exception is rethrown; the finally block still fills result, but
			// that result is never returned.
			addError( ConverterMessageBundle.CONTENT_TYPE_RECURSION, ex.getLocalizedMessage() );
			delete( _ns, _schemas );
			throw ex;
		} catch ( Exception ex ) {
			delete( _ns, _schemas );
			throw ex;
		} finally {
			// Success is reported as the strings true or false, based only on whether any error
			// was recorded; getErrors returns null, not an empty array, when there are none.
			IData[] errors = getErrors();
			if ( errors != null ){
				result.put( "isSuccessful", "false" );
				result.put( "errors", errors);
			}
			else
				result.put( "isSuccessful", "true" );
	
			IData[] warnings = getWarnings();
			if ( warnings != null )
				result.put ("converterWarnings",warnings);

		}

		// Merges the converter's keys into the compiler's result; on the precompiled path resultA
		// is still empty here.
		resultA.copyFrom( result );
		
		return resultA;
	}
	
    /*
     * Create NSRecords from an NSSchema
     */
	void encodeAsXmlRecords(NSSchema schema) throws NSException
	{
		// Converts one schema in a fixed order: global elements, then complex types, then global
		// attributes; each kind is skipped when the schema has none.
		String xmlns= schema.getTargetNamespace();		
		if ( schema.elements().hasMoreElements() )
			createGlobalElements(schema.elements(), xmlns);
		
		if( schema.types().hasMoreElements())
		    createGlobalTypes(schema.types(), xmlns);
		
		if( schema.attributes().hasMoreElements())
		    createGlobalAttributes(schema.attributes(), xmlns);
	}
	
	/**
	 * Inverts the substitutableFor sets of every global element into subsBy. Example: if elements
	 * A and B both name H as a head, subsBy[H] becomes the string of A, a space, then the string
	 * of B. The string is later split on spaces and parsed as ncname#namespace by findElement and
	 * stringToQName.
	 */
	void createSubstitutionInfo( Enumeration en, String xmlns ) throws NSException {
		while ( en.hasMoreElements() ) {
			Object o = en.nextElement();
			if ( !( o instanceof WmElement ) ){
				// Any non-element entry in the element enumeration aborts the conversion with an
				// unchecked exception.
				throw new RuntimeException( "*** should never happen -- got a non-element ***" );
			}
			WmElement e = ( WmElement ) o;
			com.wm.lang.schema.util.HashSet hs = e.getSubstitutableFor();
			if ( hs != null ) {
				Iterator i = hs.iterator();
				while ( i.hasNext() ) {
					QName q = (QName) i.next();
					String s = subsBy.get( q );
					if ( s == null )
						s = e.getQName().toString();
					else
						s = s + " " + e.getQName();
					subsBy.put( q, s );
				}
			}
		}
	}
	
	/**
	 * For each global element, builds its field, copies default, fixed and nillable settings,
	 * names it under the elements folder and stores it in _elements. It then builds a root record
	 * under the namespace path that holds a single reference to that element node.
	 */
	void createGlobalElements( Enumeration en, String xmlns ) throws NSException {
		while ( en.hasMoreElements() ) {
			Object o = en.nextElement();
			if ( !( o instanceof WmElement ) ){
				throw new RuntimeException( "*** should never happen -- got a non-element ***" );
			}
			WmElement e = ( WmElement ) o;
			
			NSField f = createGlobalElement( e.getName(), e.getType(), xmlns );
			if ( e.getDefaultValue() != null )
				f.setSchemaDefaultValue( e.getDefaultValue() );

			if ( e.getFixedValue() != null )
				f.setSchemaFixedValue( e.getFixedValue() );
		
			// The name is set on whatever createGlobalElement returned, so a wrapper or
			// substitution record gets the element's node name rather than the inner field.
			f.setNSName( getElementNSName( _ifcName, xmlns, e.getName() ) );

				// add substitution parents, if any...
			com.wm.lang.schema.util.HashSet hs = e.getSubstitutableFor();
			if ( hs != null ) {
				Iterator i = hs.iterator();
				StringBuilder sb = new StringBuilder();
				while ( i.hasNext() ) {
					QName q = (QName) i.next();
					sb.append( " " + getElementNSName(_ifcName, q.getNamespace(), q.getNCName()).toString() );
				}
				if(sb.length() > 0)
				    f.setSubstitutionGroupParents( sb.toString().substring( 1 ));
			}

			f.setNillable( e.isNullable() ); 
			_elements.put( e.getQName().toString(), f);
		
			// The root is a sequence record holding exactly one reference; the kind of reference
			// follows whether the element field is a record.
			NSRecord rec = (NSRecord) _helper.createTypeStructure( "", false, 2, NSField.ROLE_TYPE );
			rec.setModelType( NSRecord.MODEL_SEQUENCE );
			rec.setNSName( getRootNSName(_ifcName, xmlns, e.getName() ));
		
			NSField f2 = null;
			if ( f instanceof NSRecord )
				 f2 = _helper.createComplexElementRef( "", f.getNSName());
			else
				 f2 = _helper.createSimpleElementRef( "", f.getNSName());
				
			rec.addField( f2 );
			_roots.put( e.getQName().toString(), rec );
		}
	}
	
	/**
	 * Has three outcomes. A complex element with no substitutes is wrapped in a record that
	 * carries its namespace. A simple element with no substitutes is returned as is. An element
	 * with substitutes becomes a substitution record holding the element field followed by one
	 * reference per resolvable substitute.
	 */
	NSField createGlobalElement( String ncName, ContentType ct, String xmlns ) throws NSException {
		
		QName qn = QName.create( xmlns, ncName );
		String subs = subsBy.get( qn );
		
		NSField f = createElement( ncName, ct, xmlns );

			// wrap complex elements in an extra layer of
			// nsrecord documenting the namespace of the 
			// global element
		if ( ( f instanceof NSRecord ) && ( subs == null ) ) {
			// The wrapper takes the element's NCName and the element role, and the inner record is
			// flagged as wrapped.
			NSRecord wrapper = (NSRecord) _helper.createTypeStructure( f.getNCName(), false, 2, NSField.ROLE_ELEMENT );
			wrapper.setXmlNamespaceFromString( xmlns );
			wrapper.addField( f );
			if ( f instanceof NSRecord )
				((NSRecord) f).setWrapped( true );

			wrapper.setWrapper( true );
			return wrapper;
		} else if ( subs == null )
			return f;
		
			// if we were substitutable then create the top 
			// level record structure here to make it possible
			// to hook up the sibling group correctly.
		
		NSRecord r = _helper.createSubstitutionRecord( "-" + ncName + ( ( xmlns == null || xmlns == "" ) ? "" : "#" + xmlns ) );
		r.addField( f );
		
		// Names come from subsBy as built by createSubstitutionInfo; any name that findElement
		// cannot resolve is skipped without an error.
		String[] names = subs.split( " " );
		
		for ( String name : names ) {
			
			WmElement e2 = findElement( name );
			if ( e2 != null ) {
				
				ContentType ct2 = e2.getType();
				NSField f2 = null;
			
				qn = stringToQName( name );
				String subs2 = subsBy.get(qn);
				// A substitute that has substitutes of its own always gets a complex reference,
				// because it will itself become a substitution record. Otherwise, simple types and
				// references to anyType in any of the three XML Schema namespaces get simple
				// references, and everything else gets complex references.
				if ( subs2 == null ) {
					if ( ct2 instanceof SimpleType ) {
						f2 = _helper.createSimpleElementRef( qn.toString(), getElementNSName( _ifcName, e2.getQName().getNamespace(), e2.getName() ));
					} else if ( ct2 != null && ( ct2 instanceof WmComplexTypeRef ) ) {
						QName q = ( (WmComplexTypeRef) ct2 ).getQName();			
					// if it references anyType, it really is a simple element
						if ( q.getNCName().equals( "anyType" ) &&
							 ( ( q.getNamespace().equals( "http://www.w3.org/2001/XMLSchema") ) ||
							   ( q.getNamespace().equals( "http://www.w3.org/2000/10/XMLSchema") ) ||
							   ( q.getNamespace().equals( "http://www.w3.org/2000/08/XMLSchema") ) ) ) 
							f2 = _helper.createSimpleElementRef( qn.toString(), getElementNSName( _ifcName, e2.getQName().getNamespace(), e2.getName() ));
						else
							f2 = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e2.getQName().getNamespace(), e2.getName() ));
					// all other representations are represented as Complex elements
					} else
						f2 = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e2.getQName().getNamespace(), e2.getName() ));
				} else
					f2 = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e2.getQName().getNamespace(), e2.getName() ));
				
				r.addField( f2 );
			}
		}
		
		return r;
	}
	
	/**
	 * Only WmComplexType entries become type nodes; other entries in the type enumeration are
	 * skipped. Each type is named under the types folder and stored in _types under its QName
	 * string.
	 */
	void createGlobalTypes( Enumeration en, String xmlns ) {		
			// we create a record for each complex type
					
		while ( en.hasMoreElements() ) {
			Object o = en.nextElement();
			if ( o instanceof WmComplexType ) {
				WmComplexType ct = (WmComplexType) o;
				try {
					NSField r = createGlobalComplexType( ct.getName(), ct, xmlns );
					r.setNSName( getTypeNSName( _ifcName, xmlns, ct.getName() ));
					r.setRole( NSField.ROLE_TYPE );
					_types.put( ct.getQName().toString(), r );
				} catch ( Exception e ) {		
					// Any failure is replaced by a RuntimeException with a fixed message, which
					// aborts the whole conversion.
					throw new RuntimeException( "*** should never happen -- got a namespace error ***" );
				}
			}
		}
	}
	
	void createGlobalAttributes( Enumeration en, String xmlns ) {		
		while ( en.hasMoreElements() ) {
			Object o = en.nextElement();
			// Every entry is cast to WmAttribute, so any other kind of entry ends the conversion
			// with a ClassCastException.
			WmAttribute at = (WmAttribute) o;
			NSField atr = _helper.createAttribute( at.getName(), xmlns );
				
			populateAttributeType( atr, at.getType() );
			atr.setNSName( getAttributeNSName( _ifcName, xmlns, at.getName() ) );					
			_attributes.put( atr.getQName().toString(), atr );
		}
	}
	
	/**
	 * Delegates using the type's own name and the type role; the name parameter is not read.
	 */
	NSField createGlobalComplexType( String name, WmComplexType wmct, String xmlns ) throws NSException {		
		
		return createComplexType( wmct.getName(), wmct, NSField.ROLE_TYPE, xmlns );
	}
	
	/**
	 * Chooses the structure category from the content model, after unwrapping Mixed to its first
	 * model. An element model gives 1. An empty model gives 1 when the type has simple content or
	 * is mixed, and 0 otherwise. Other models give 3 when mixed and 2 when not. Example: a
	 * non-mixed sequence gives 2, and a mixed choice gives 3.
	 */
	NSField createComplexType( String name, WmComplexType wmct, byte role, String xmlns ) {	
		
		NSField result = null;
		
			// find the base content model for this type
		Model m;
		
		// The attribute record is requested whenever the type declares any attribute entry;
		// populateLocalAttributes removes it again if none of them is added.
		boolean hasAttributes = wmct.attributes().hasMoreElements();
		boolean mixed = false;
		
		m = wmct.getContentModel();
		
		if ( m instanceof Mixed ) {
			m = ((Mixed) m).first();
			mixed = true;
		}
		
		int category;

		int type = m.getType();
		if ( type == Model.TYPE_ELEMENT ) {
			category = 1;
		}
		else if ( type == Model.TYPE_EMPTY ){
			if (wmct.hasSimpleType() || mixed){
				category = 1;
			}
			else{
				category = 0;
			}
		}
		else if ( mixed ){
			category = 3;
		}
		else{
			category = 2;
		}

		result = _helper.createTypeStructure( name, hasAttributes, category, role );

		// The helper may return a non-record field, and only records get their attributes and
		// model populated.
		if ( result instanceof NSRecord )
			populateComplexType( (NSRecord) result, wmct, xmlns );

		result.setXmlNamespaceFromString( xmlns );

			// if the type is abstract then we need to add that
			// attribute to the type structure.
		if ( wmct.isAbstract() && result instanceof NSRecord )
			((NSRecord) result).setAbstract( true );
		
		return result;
	}
	
	/**
	 * Maps one element's content type to a field. A simple type gives a simple element carrying a
	 * clone of the type. A reference to anyType in any of the three XML Schema namespaces gives an
	 * any-type field. Any other type reference points to the named type node under the types
	 * folder. An inline complex type is built in full with the element role.
	 */
	NSField createElement( String name, ContentType ct, String xmlns ) throws NSException {
		
		NSField result = null;
		
		if ( ct instanceof SimpleType ) {
			result = _helper.createSimpleElement( name, xmlns );			

			try {
				// The type is cloned through SimpleTypeUtil in the schema domain before it is
				// attached; any failure is turned into an unchecked exception.
				SimpleType st = SimpleTypeUtil.cloneSmartly( _ns, (SimpleType) ct, _schemaDomain );
				result.setContentType( st );					
			} catch ( Exception e ) {				
				throw new RuntimeException( "*** should never happen -- got a namespace error ***" );
			}				
		} else if ( ct instanceof ComplexType ) {

				// if it references anyType, it really is a simple element
			if ( ct instanceof WmComplexTypeRef ) {
				QName q = ( (WmComplexTypeRef) ct ).getQName();			
				if ( q.getNCName().equals( "anyType" ) &&
					 ( ( q.getNamespace().equals( "http://www.w3.org/2001/XMLSchema") ) ||
					   ( q.getNamespace().equals( "http://www.w3.org/2000/10/XMLSchema") ) ||
					   ( q.getNamespace().equals( "http://www.w3.org/2000/08/XMLSchema") ) ) ) {
					
					result = _helper.createAnyType( name );
					result.setXmlNamespaceFromString( xmlns );
				}
				
					// else create a pointer to an unwrapped top level complex type
				else {
					NSName target = getTypeNSName( 
						_ifcName, 
						q.getNamespace(),
						q.getNCName() );
						
					result = _helper.createElementComplexTypeRef( name, target, xmlns );
				}
				
			} else if ( ct instanceof WmComplexType ) {
			    WmComplexType wmct = (WmComplexType) ct;
				result = createComplexType( name, wmct, NSField.ROLE_ELEMENT, xmlns );
			}
		} else {
			// Content types that are neither simple nor complex stop the conversion with a checked
			// NSException, which propagates to Convert.
			throw new NSException( "invalid content type" );
		}
		
		// Applied on every branch so the field carries the namespace even where the helper did not
		// set it.
		result.setXmlNamespaceFromString( xmlns );

		return result;
	}
	
	/**
	 * Fills a complex type record in order: attributes first, then the mixed flag, then the
	 * content model. It stops early when the helper gives no model record, when the type has
	 * simple content, or when the model is Empty.
	 */
	void populateComplexType( NSRecord rec, WmComplexType comType, String xmlns ) {
			
	    populateLocalAttributes( rec, comType, xmlns );						
		
		// When this returns null, attributes are already added and nothing else is populated.
		NSRecord modelRec = _helper.getXmlModel( rec );
		if ( modelRec == null )
			return;
		
		Model model = comType.getContentModel();

			// if we're mixed, set that bit and use to get through
			// the rest of this method...
		if ( model instanceof Mixed ) {
			rec.setMixedText( true );
			model = ((Mixed) model).first();	
		}
					
			// types with simple content have no model to populate
			
		if ( comType.hasSimpleType() )
			return;

		if ( model instanceof Empty ) {
			rec.setModelType( NSRecord.MODEL_EMPTY );
			return;
		}
			
			// for these model types the model record itself carries
			// the occurrence; otherwise a group record is added when
			// the occurrence is not exactly one.
					
		if ( ( rec.modelType() == NSRecord.MODEL_EMPTY || rec.modelType() == NSRecord.MODEL_TYPEWITHATTRIBUTES ) ) {						
			modelRec.setMax( model.getMaxOccurs() );
			modelRec.setMin( model.getMinOccurs() );			
		} else if ( ( model.getMaxOccurs() != 1 ) || ( model.getMinOccurs() != 1 ) ) {						
			modelRec.setModelType( NSRecord.MODEL_SEQUENCE );
			
			NSRecord g = _helper.createGroupRecord();
			g.setMax( model.getMaxOccurs() );
			g.setMin( model.getMinOccurs() );

			modelRec.addField( g );
			modelRec = g;
		}
		
		if ( model instanceof ComplexModel ) {

			// Both collections are shared by the whole recursion for this type, so the sibling
			// names include elements from nested groups reached so far.
			com.wm.lang.schema.util.HashSet siblings = new com.wm.lang.schema.util.HashSet();
			ArrayList<NSField> anyWithSibling = new ArrayList<NSField>();
			
			populateComplexModel( modelRec, (ComplexModel) model, comType, xmlns, siblings, anyWithSibling );
		}
	}
		
	/**
	 * Adds each declared attribute: references point to global attribute nodes, wildcards are
	 * added directly, and local attributes get their own field with a cloned simple type. A
	 * required attribute gets min 1. Attributes that addAttribute refuses are not counted, but
	 * wildcards always are. Example: two optional attributes and one required give added 3 and
	 * required 1, so the attribute record gets min 1.
	 */
	void populateLocalAttributes( NSRecord ctRecord, WmComplexType comType, String xmlns ) {
		
		Enumeration ats = comType.attributes();
		int added = 0;
		int required = 0;
		
		while ( ats.hasMoreElements() ) {
			Object o = ats.nextElement();
			
			if ( o instanceof WmAttributeRef ) {
				WmAttributeRef ar = (WmAttributeRef) o;
				NSName target = getAttributeNSName( _ifcName, ar.getQName().getNamespace(), ar.getName() );
				NSFieldRef fr = _helper.createAttributeRef( ar.getName(), target );
				
				if ( ar.isRequired() ) {
					fr.setMin( 1 );
					required++;
				} else
					fr.setMin( 0 );
				
				boolean outcome = _helper.addAttribute( ctRecord, fr );
				if(outcome)
				    added++;
				
			} else if ( o instanceof AnyAttribute ) {
				 NSField f = _helper.createAnyAttribute();				 				 				

				setAnyInfo( f, ((AnyAttribute) o).getModel() );
				ctRecord.addField( f );
				added++;
			} else {
				WmAttribute a = (WmAttribute) o;				
				NSField f = _helper.createAttribute( a.getName(), a.getQName().getNamespace() );
				populateAttributeType( f, a.getType() );

				if ( a.isRequired() ) {
					f.setMin( 1 );
					required++;
				} else
					f.setMin( 0 );

			    boolean outcome = _helper.addAttribute( ctRecord, f );
				if(outcome)
				    added++;
			}
		}
		
			// without attributes drop the attribute record, otherwise
			// make sure that the attribute record has the right min.
		if(added == 0)
		    _helper.removeAttributeRecord( ctRecord );
		else{
			// The attribute record is optional as a whole unless at least one attribute is
			// required.
			NSRecord atts = _helper.getAttributes( ctRecord );
			atts.setMin( required > 0 ? 1 : 0 );
		}
	}

	
	/**
	 * Sets the record's model type and then converts each particle in order. Element particles
	 * become references or inline element fields with the particle's occurrence. Wildcards become
	 * any records. Nested groups are converted recursively into a group record and then inlined or
	 * kept according to the flattening rules below.
	 */
	void populateComplexModel( NSRecord modelRec, ComplexModel model, WmComplexType comType, String xmlns, com.wm.lang.schema.util.HashSet siblings, ArrayList<NSField> anyWithSibling ) {
				
		int mod = model.getType();
	
			// set the model type
		switch ( mod ) {
			case Model.TYPE_SEQUENCE:
				modelRec.setModelType( NSRecord.MODEL_SEQUENCE );
				break;
			case Model.TYPE_CHOICE:
				modelRec.setModelType( NSRecord.MODEL_CHOICE );
				break;
			case Model.TYPE_ALL:
				modelRec.setModelType( NSRecord.MODEL_ALL );
				break;
		}

		Enumeration en = model.children();
		// Counts occurrences of each element name within this call, so a repeated name resolves to
		// its nth declaration. Example: the second particle named a calls getElement(a, 2). A
		// nested group starts its own counts.
		HashMap<QName,Integer> count = new HashMap<QName,Integer>();

		while ( en.hasMoreElements() ) {
			
			Object o = en.nextElement();
			Model ch = (Model) o;
				
				// create the individual element references		
			if ( o instanceof SimpleModel ) {

				QName qn = ch.getSymbol();
				Integer cx = count.get( qn );
				if ( cx == null )
					cx = new Integer( 1 );
					
				int ix = cx.intValue();
				count.put( qn, cx.intValue() + 1 );

				WmElement e = comType.getElement( qn, ix );
				siblings.add( e.getQName().toString() );
				
				if ( e instanceof WmElementRef ) {
					ContentType ct = e.getType();
					NSField f = null;
			
					// Uses the same reference choice as createGlobalElement: elements with
					// substitutes always get a complex reference, and simple or anyType-typed ones
					// get a simple reference.
					String subs = subsBy.get( qn );
					if ( subs == null ) {
						if ( ct instanceof SimpleType ) {
							f = _helper.createSimpleElementRef( qn.toString(), getElementNSName( _ifcName, e.getQName().getNamespace(), e.getName() ));
						} else if ( ct != null && ( ct instanceof WmComplexTypeRef ) ) {
							QName q = ( (WmComplexTypeRef) ct ).getQName();			
							// if it references anyType, it really is a simple element
							if ( q.getNCName().equals( "anyType" ) &&
								 ( ( q.getNamespace().equals( "http://www.w3.org/2001/XMLSchema") ) ||
								   ( q.getNamespace().equals( "http://www.w3.org/2000/10/XMLSchema") ) ||
								   ( q.getNamespace().equals( "http://www.w3.org/2000/08/XMLSchema") ) ) ) 
								f = _helper.createSimpleElementRef( qn.toString(), getElementNSName( _ifcName, e.getQName().getNamespace(), e.getName() ));
							else
								f = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e.getQName().getNamespace(), e.getName() ));
						// all other representations are represented as Complex elements
						} else
							f = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e.getQName().getNamespace(), e.getName() ));
					} else
						f = _helper.createComplexElementRef( qn.toString(), getElementNSName( _ifcName, e.getQName().getNamespace(), e.getName() ));
					
					f.setMax( ch.getMaxOccurs() );
					f.setMin( ch.getMinOccurs() );
					modelRec.addField( f );

				} else {
					try {
						// A local element is built inline using the particle's namespace, not the
						// type's, and then takes the particle's occurrence plus the declaration's
						// nillable, default and fixed settings.
						NSField f = createElement( ch.getSymbol().getNCName(), e.getType(), ch.getSymbol().getNamespace() );
						f.setMax( ch.getMaxOccurs() );
						f.setMin( ch.getMinOccurs() );
						modelRec.addField( f );
						
						f.setNillable( e.isNullable() ); 
						if ( e.getDefaultValue() != null )
							f.setSchemaDefaultValue( e.getDefaultValue() );

						if ( e.getFixedValue() != null )
							f.setSchemaFixedValue( e.getFixedValue() );	 
						
					} catch ( Exception ex ) {
						throw new RuntimeException( "*** should never happen -- got a namespace error *** " + ex.toString() );
					}
				}
			} else if ( o instanceof Any ) {

				NSRecord rec = _helper.createAnyElement();
				rec.setMax( ch.getMaxOccurs() );
				rec.setMin( ch.getMinOccurs() );
				setAnyInfo( rec, (Any) o );
				modelRec.addField( rec );
				
				// Wildcards whose QName list holds the sibling marker are remembered, so the
				// marker can be replaced with the actual sibling element names at the end.
				String qnl = rec.getQNameList();
				if ( qnl != null && qnl.contains( Any.QN_SIBLING.toString() ) )
					anyWithSibling.add( rec );
					
			} else if ( o instanceof ComplexModel ) {
			
				NSRecord r = _helper.createGroupRecord();
				r.setMax( ch.getMaxOccurs() );
				r.setMin( ch.getMinOccurs() );
				populateComplexModel( r, (ComplexModel) o, comType, xmlns, siblings, anyWithSibling );

				// Flattening rules for a group that occurs exactly once. A group with a single
				// field is replaced by that field. A sequence or all group inside a sequence or
				// all record, or a choice inside a choice, has its fields inlined. Any other group
				// is kept unless it is empty. Example: sequence(a, sequence(b, c)) becomes
				// sequence(a, b, c), while sequence(a, choice(b, c)) keeps the choice as a group.
				if ( ( r.getFieldCount() == 1 ) && ( r.getMin() == 1 ) && ( r.getMax() == 1 ) )
					modelRec.addField( r.getField( 0 ) );
				else if ( ( modelRec.modelType() == NSRecord.MODEL_SEQUENCE ) && ( r.modelType() == NSRecord.MODEL_SEQUENCE ) && ( r.getMin() == 1 ) && ( r.getMax() == 1 ) ) {
					NSField[] ff = r.getFields();
					for ( NSField f : ff )
						modelRec.addField( f );
						
				} else if ( ( ( ( modelRec.modelType() == NSRecord.MODEL_ALL ) || ( modelRec.modelType() == NSRecord.MODEL_SEQUENCE ) ) && 
							  ( ( r.modelType() == NSRecord.MODEL_ALL ) || ( r.modelType() == NSRecord.MODEL_SEQUENCE ) ) ) && 
							( r.getMin() == 1 ) && 
							( r.getMax() == 1 ) ) {
					NSField[] ff = r.getFields();
					for ( NSField f : ff )
						modelRec.addField( f );
						
				} else if ( ( modelRec.modelType() == NSRecord.MODEL_CHOICE ) && ( r.modelType() == NSRecord.MODEL_CHOICE ) && ( r.getMin() == 1 ) && ( r.getMax() == 1 ) ) {
					NSField[] ff = r.getFields();
					for ( NSField f : ff )
						modelRec.addField( f );
						
				} else if ( r.getFieldCount() != 0 )
					modelRec.addField( r );
			}
		}
		
			// replace the sibling marker of wildcards with the collected sibling names
		if ( anyWithSibling.size() > 0 ) {			
			// Builds a list that starts each sibling name with a space. For each remembered
			// wildcard, the first occurrence of the marker text is cut out and the list is
			// appended. Example: with marker M, " M X " becomes "  X " and then "  X  a b" for
			// siblings a and b.
			String list = "";
			Object[] elts = siblings.toArray();
			for ( Object o : elts )
				list = list + " " + (String) o;
			
			for ( NSField af : anyWithSibling ) {
				String s = af.getQNameList();
				String qns = Any.QN_SIBLING.toString();
				int i = s.indexOf( qns );
				
				if ( i >= 0 )
					s = s.substring( 0, i ) + s.substring( i + qns.length() );
					
				if ( s == null )
					s = list.trim();
				else
					s = s + list;
				
				af.setQNameList( s );
			}
		}
	}
		
	/**
	 * Parses ncname#namespace, treating the text null after the hash as no namespace; a hash at
	 * position 0 is not treated as a separator. It returns the lookup in the first schema whose
	 * target namespace matches, even if that lookup finds nothing. Example: order#urn:a searches
	 * the schema for urn:a for order.
	 */
	WmElement findElement( String name ) {
		
		String ncname = null;
		String nsuri = null;
		
		int i = name.indexOf( "#" );
		if ( i > 0 ) {
			nsuri = name.substring( i + 1 );
			if ( nsuri.equals( "null" ) )
				nsuri = null;
				
			ncname = name.substring( 0, i );
		} else
			ncname = name;
						
		for ( Schema s : _schemas ) {
			String tns = s.getTargetNamespace();
			if ( tns != null ) {
				if ( tns.equals( nsuri ) )
					return s.getElement( ncname );
					
			} else if ( nsuri == null )
				return s.getElement( ncname );
		}
		
		return null;
	}
	
		// parses "ncname#namespace" into a QName
	QName stringToQName( String s ) {
		
		
		// Same split as findElement, but the text null after the hash is kept as a literal
		// namespace string.
		String ncname = null;
		String nsuri = null;
		
		int i = s.indexOf( "#" );
		if ( i > 0 ) {
			nsuri = s.substring( i + 1 );			
			ncname = s.substring( 0, i );
		} else
			ncname = s;
	
		return QName.create( nsuri, ncname );
	}
	
	/**
	 * A null type leaves the attribute untyped. A non-simple type fails the cast inside the try,
	 * so it surfaces as the same unchecked exception as a failed clone.
	 */
	void populateAttributeType( NSField f, ContentType ct ) {
		
		if ( ct != null ) {
			try {
				SimpleType st = SimpleTypeUtil.cloneSmartly( _ns, (SimpleType) ct, _schemaDomain );
				f.setContentType( st );					
			} catch ( Exception e ) {				
				throw new RuntimeException( "*** should never happen -- got a namespace error ***" );
			}									
		}
	}
	
	// ***********************************************************
	//
	// static methods for generating paths and names
	//
	// ***********************************************************
	
	static String getCleanXmlNs(String in) {
		
		// Null and empty namespaces both map to noNamespace.
		if (in == null)
			return NOXMLNS;

		if (in.isEmpty())
			return NOXMLNS;

		String out;
		// Lookup and store are separate synchronized blocks, so two threads may compute the same
		// value at once; both store an identical string.
		synchronized (cleanXmlNs) {
			out = cleanXmlNs.get(in);
		}
		if (out != null) return out;
		
		// Example: urn:x-y becomes urn_x_y. Different namespaces can map to the same segment, for
		// instance urn:a.b and urn:a-b.
		out = pattern.matcher(in).replaceAll("_");
		synchronized (cleanXmlNs) {
			cleanXmlNs.put(in, out);
		}
		return out;
	}
	
	// xml namespaces may contain characters that are not valid
	// in node names, e.g. dashes in hostnames.  replace all
	// characters other than letters, digits and underscores
	// with underscores.

	public static String getSafeXmlNs(String in) {
		// Performs the same replacement as getCleanXmlNs but with no cache and no special case for
		// null or empty input; an empty string comes back empty.
		Pattern localPat = Pattern.compile("[^A-Za-z0-9_]");
		return localPat.matcher(in).replaceAll("_");
	}
	
	// ***********************************************************
	
	
	public static String getTypesPath( String ifcName, String xmlns ) {		
		// Example: ifcName ifc and namespace urn:a give ifc.urn_a.complexTypes; the other path
		// helpers differ only in the folder segment.
		String cleanXmlns = getCleanXmlNs(xmlns);
		return new StringBuilder().append(ifcName).append(".").append(cleanXmlns).append(".").append(XmlDocumentConverter.TYPES_FOLDER).toString();
	}
	
	public static NSName getTypeNSName( String ifcName, String xmlns, String name ) {		
		return NSName.create( getTypesPath( ifcName, xmlns ), name );
	}
	
	public static String getAttributesPath( String ifcName, String xmlns ) {		
		String cleanXmlns = getCleanXmlNs(xmlns);
		return new StringBuilder().append(ifcName).append(".").append(cleanXmlns).append(".").append(XmlDocumentConverter.ATTRIBUTES_FOLDER).toString();
	}

	public static NSName getAttributeNSName( String ifcName, String xmlns, String name ) {		
		return NSName.create( getAttributesPath( ifcName, xmlns ), name );	
	}
	
	public static String getElementsPath( String ifcName, String xmlns ) {		
		String cleanXmlns = getCleanXmlNs(xmlns);
		return new StringBuilder().append(ifcName).append(".").append(cleanXmlns).append(".").append(XmlDocumentConverter.ELEMENTS_FOLDER).toString();
	}
	
	public static String getRootsPath( String ifcName, String xmlns ) {		
		String cleanXmlns = getCleanXmlNs(xmlns);
		// Roots sit directly under the namespace segment, e.g. ifc.urn_a, one level above the
		// folders.
		return ifcName + "." + cleanXmlns;
	}
	
	
	public static NSName getElementNSName( String ifcName, String xmlns, String name ) {		
		return NSName.create( getElementsPath( ifcName, xmlns ), name );
	}
	
	public static NSName getRootNSName( String ifcName, String xmlns, String name ) {		
		return NSName.create( getRootsPath( ifcName, xmlns ), name );	
	}
		
	/**
	 * Flattens the four maps into one array in this order: types, elements, attributes, roots. The
	 * order within each group follows HashMap iteration. Every item is assigned to the converter's
	 * package on the way.
	 */
	public NSField[] getItems() {
		
		int typeNum = _types.size();
		int attrNum = _attributes.size();
		int fieldNum = _elements.size();
		int rootNum = _roots.size();
		
		NSField[] list = new NSField[ typeNum + attrNum + fieldNum + rootNum ];
		
		int index = 0;
		java.util.Iterator<NSField> tIter = _types.values().iterator();
		while ( tIter.hasNext() ) {
			list[ index ] = tIter.next();
			// The index advances only after the package is set, so each slot is filled and updated
			// before moving on.
			list[ index++ ].setPackage( _pkg );
		}

		java.util.Iterator<NSField> eIter = _elements.values().iterator();
		while ( eIter.hasNext() ) {
			list[ index ] = eIter.next();
			list[ index++ ].setPackage( _pkg );
		}
		
		java.util.Iterator<NSField> aIter = _attributes.values().iterator();
		while ( aIter.hasNext() ) {
			list[ index ] = aIter.next();
			list[ index++ ].setPackage( _pkg );
		}
		
		java.util.Iterator<NSField> rIter = _roots.values().iterator();
		while ( rIter.hasNext() ) {
			list[ index ] = rIter.next();
			list[ index++ ].setPackage( _pkg );
		}

		return list;
	}
	
	// registers the created items in the namespace; failures are
	// recorded as errors with the localized message of the cause.
	
	private final void formalize( Namespace ns, NSField[] itemArray, String originURI )  {
				
		// Registers each item as a record or a field, keeping those that register in list. A false
		// return adds a duplicate error naming the node, and a thrown exception adds a server
		// error with its localized message. Failures do not stop the loop; each adds one error, so
		// Convert sees isSuccessful turn false.
		ArrayList<NSField> list = new ArrayList<NSField>();

		boolean cleanup = false;
		for ( int i = 0; i < itemArray.length; i++ ) {
			try {
			    boolean successful = false;
				if ( itemArray[i] instanceof NSRecord ){
				    successful = ns.registerRecord( (NSRecord) itemArray[i] );
					if(successful)
				        list.add( itemArray[ i ] );
				}else if ( itemArray[i] instanceof NSField ) {
				    successful = ns.registerField( itemArray[i] );
					if(successful)
						list.add( itemArray[ i ] );
				} else {
					// Set only for an entry that is neither an NSRecord nor an NSField; the loop
					// then stops and the items registered so far are deleted again below.
					cleanup = true;
				}			    

				if(!successful){
					addError( "CONV-002", new LocalizedMessage( ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD, "", itemArray[i].getNSName().toString() ) );
				}
				
				if ( cleanup ) 
					break;
				
			} catch ( NSException nse ) {
				addError( "CONV-003", new LocalizedMessage( ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage( _locale ) ) );
			} catch ( Throwable t ) {
				addError( "CONV-003", new LocalizedMessage( ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", t.getLocalizedMessage() ) );
			}
		}
		
		if ( cleanup ) {
			java.util.Iterator<NSField> iter = list.iterator();
			while ( iter.hasNext() ) {
				NSField r = iter.next();
				try {
					ns.deleteNode( r );
				} catch ( NSException nse ) {
					addError( "CONV-003", new LocalizedMessage( ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage( _locale ) ) );
				}
			}
		}		
	}

	/**
	 * Removes the schema nodes only, not the records registered by formalize; deletion failures
	 * are ignored, and a null array is accepted for when compiling never produced schemas.
	 */
	private final static void delete( Namespace ns, NSSchema[] schemaArray ) {
	
		if (schemaArray ==null)
			return;
		
		for ( int i = 0; i < schemaArray.length; i++ ) {
			try {
				ns.deleteNode( schemaArray[ i ] );
			} catch ( NSException e ) {
			}
		}	
	}		

	/**
	 * Each error is a Values entry with errorCode and errorMessage; any entry makes isSuccessful
	 * false.
	 */
	public void addError( String errorCode, String errorMessage ) {
		
		Object[][] o ={ {"errorCode", errorCode}, { "errorMessage", errorMessage} };
		Values error = new Values( o );
		_errors.addElement( error );
	}
		
	public void addError( String errorCode, LocalizedMessage errorMessage ) {
		
		// The message is localized at once with the converter's locale, so the stored entry holds
		// plain text.
		Object[][] o ={ {"errorCode", errorCode}, { "errorMessage", errorMessage.getLocalizedMessage( _locale ) } };
		Values error = new Values( o );
		_errors.addElement( error );
	}

	public void addWarning( String errorCode, LocalizedMessage errorMessage ) {
		
		// Warnings use the same entry shape as errors but are reported separately under
		// converterWarnings.
		Object[][] o ={ {"errorCode", errorCode}, { "errorMessage", errorMessage.getLocalizedMessage( _locale ) } };
		Values error = new Values( o );
		_warnings.addElement( error );
	}

	public IData[] getErrors() {
		// Returns null rather than an empty array when there are no errors; Convert relies on that
		// null to report success.
		if ( _errors.isEmpty() )
			return null;

		IData[] idataArray = new IData[_errors.size()];
		_errors.copyInto( idataArray );
		return idataArray;
	}
	
	public IData[] getWarnings() {
		if ( _warnings.isEmpty() )
			return null;

		IData[] idataArray = new IData[_warnings.size()];
		_warnings.copyInto( idataArray );
		return idataArray;
	}

	public boolean isSuccessful() {
		return _errors.isEmpty();
	}
	
	/**
	 * Copies a wildcard's settings onto a field. Process contents is cast to a byte, and
	 * qualifiers 0, 1 and 2 map to any modes 1, 2 and 3, while any other qualifier leaves 0.
	 */
	public void setAnyInfo( NSField field, Any a ) {
		
		byte anyMode = 0;
		field.setProcess( (byte) a.getProcessContents() );
		int q = a.getQualifier();
		if ( q == 0 )
			anyMode = 1;
		else if ( q == 1 )
			anyMode = 2;
		else if ( q == 2 )
			anyMode = 3;

		com.wm.lang.schema.util.HashSet uris = a.getURIs();
		String list = null;
		// Joins the URIs with a trailing space each and then prefixes a space, in the set's
		// iteration order; e.g. a and b give " a b ". An empty set gives null, as does a missing
		// set.
		if ( uris != null ) {
			Iterator i = uris.iterator();
			list = "";
			
			while ( i.hasNext() )
				list = list + i.next() + " ";
			
			if ( list.length() > 0 )
				list = " " + list;
			else
				list = null;
		}
	
		field.setAnyMode( anyMode );
		field.setAnyURIList( list );
		list = null;
		
		// QNames use the same format as the URI list; populateComplexModel later searches this
		// string for the sibling marker.
		com.wm.lang.schema.util.HashSet qnames = a.getQNames();
		if ( qnames != null ) {
			Iterator i = qnames.iterator();
			list = "";
			
			while ( i.hasNext() )
				list = list + i.next() + " ";
			
			if ( list.length() > 0 )
				list = " " + list;
			else
				list = null;
		}
		
		field.setQNameList( list );
	}
	
	/**
	 * Indexes complex type derivation: every supertype in a type's hierarchy, other than the type
	 * itself and anyType, gets the type added to its subtype set. A type with at least one such
	 * supertype is added to _derivedList. Both fields must be non-null before this is called, and
	 * _schemas must be set.
	 */
	public void buildTypeDerivationMap() {
			
		Name ANY_TYPE = Name.create("anyType");
			
		for ( int i = 0; i < _schemas.length; i++ ) {	
		    NSSchema s = _schemas[i];

			Enumeration e = s.types();
			while ( e.hasMoreElements() ) {
				ContentType ct = (ContentType) e.nextElement();

				// Only entries whose getType() is 2 are read here, and they are cast to
				// WmComplexType.
				if ( ct.getType() == 2 ) {
					WmComplexType wmct = (WmComplexType) ct;					
					com.wm.lang.schema.util.HashSet hs = wmct.getTypeHeirarchy();
					QName us = wmct.getQName();

					if ( hs == null )
						continue;

					Iterator hsi = hs.iterator();
					boolean isDerived = false;
					
					while ( hsi.hasNext() ) {
						QName superType = (QName) hsi.next();
						// Both checks compare references with ==, so they skip only the identical
						// QName or Name instances, not merely equal ones.
						if ( superType == us || superType.getLocalName() == ANY_TYPE )
							continue;
						
						HashSet<QName> sths = _derivedTypeIndex.get( superType );
						if ( sths == null ) {
							sths = new HashSet<QName>();
							_derivedTypeIndex.put( superType, sths );
						}
						
						sths.add( us );
						isDerived = true;
					}

					if ( isDerived )
						_derivedList.add( us );
				}
			}
		}
	}
}
