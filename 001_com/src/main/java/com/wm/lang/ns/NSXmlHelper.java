package com.wm.lang.ns;

import com.wm.util.Name;

/*
  Utility for constructing schema type structures 
*/
public class NSXmlHelper
{

        /*
            Property to control which anyElement format to use. When set to true, the old format is maintained
            that has *content within an any element.
            When set to false, *value is used instead. Default = false, which means the new anyelement format is used.
        */
        private static final String PROPERTY_USE_DEPRECATED = "watt.core.xmldata.useDeprecatedAnyFormat";

        String _schemaDomain;
        String _doctypeDomain;
        Namespace _ns;

        // origin URI set on every created field; null unless set via setURI
        String _originURI;

        // flag indicating which anyElement format to use (old=true, new=false)
        boolean _useDeprecatedAny;

    /**
     * The property is read once per helper, and only the exact string "true" selects the
     * deprecated any format.
     */
    public NSXmlHelper( Namespace ns, String schemaDomain, String doctypeDomain )
    {
        _ns = ns;
        _schemaDomain = schemaDomain;
        _doctypeDomain = doctypeDomain;

        _useDeprecatedAny = System.getProperty(PROPERTY_USE_DEPRECATED, "false").equals("true");
    }



    // { <name> *simple *attributes } , { <name> *attributes }, can hold everything else
    // structure: 0 = empty, 1 = simple content, 2 and above = group content, 3 = mixed text
    public NSField createTypeStructure(String name, boolean hasAttributes, int structure, byte role )
    {
        // With attributes, structure 0 gives just *attributes, 1 adds *simple, and 2 or more, 3
        // included, adds *group. Without attributes, only 1 adds a *simple child. Values 0 and 2
        // give a bare record, and 3 only sets mixed text.
        NSRecord rec, child;
        NSField body;
        NSField result = null;

        if( hasAttributes )
        {
            //record group that may contain attributes, text and subrecords
            rec = new NSRecord( _ns, name, NSField.DIM_SCALAR );
            setCommonProps( rec );
			// Model type 6 is what getXmlModel and getAttributes test before looking for the
			// *group and *attributes children.
			rec.setModelType( NSRecord.MODEL_TYPEWITHATTRIBUTES );
            if( structure == 3 )
                rec.setMixedText( true );

            // The *attributes record is always added first, ahead of any *simple or *group child.
            child = new NSRecord( _ns, "*attributes", NSField.DIM_SCALAR );
            setCommonProps( child );
            child.setRole( NSField.ROLE_ATTRIBUTE_BAG );
			child.setModelType( NSRecord.MODEL_ATTRIBUTES );
            rec.addField( child );

            if( structure == 0 )
            {
                result = rec;
            }
            else if( structure == 1 )
            {
                body = createSimpleField();
                rec.addField( body );
                result = rec;
            }
            else if( structure >= 2 )
            {
                // child node with body
                child = new NSRecord( _ns, "*group", NSField.DIM_SCALAR );
                setCommonProps( child );
		        child.setRole( NSField.ROLE_GROUP );
                rec.addField( child );
                result = rec;
            }
        }
        else 
        {
            //no attributes in structure means, we get a rec without attributes but one text node (*simple) 
            rec = new NSRecord( _ns, name, NSField.DIM_SCALAR );
            setCommonProps( rec );

            if( structure == 1 )
            {
				rec.setModelType( NSRecord.MODEL_SIMPLE );

                //text in element
                body = new NSField( _ns, "*simple", NSField.FIELD_STRING, NSField.DIM_SCALAR );
                body.setRole( NSField.ROLE_SIMPLE );
                setCommonProps( body );
                rec.addField( body );
            }
            else if( structure == 3 )
			{
                rec.setMixedText( true );
			}

            result = rec;
            
        }
        // The caller's role is applied last and only to the outer record. Children keep the roles
        // set above.
        result.setRole( role );

        return result;
    }

    // factory method for correctly initialized group records
    public NSRecord createGroupRecord()
    {
        NSRecord result;
        result = new NSRecord( _ns, "*group", NSField.DIM_SCALAR );
        setCommonProps( result );
        result.setRole( NSField.ROLE_GROUP );
        return result;
    }

    // factory method for correctly initialized group records, NOT adding those to a namespace
    public static NSRecord createTempGroupRecord()
    {
        NSRecord result;
        result = new NSRecord( null, "*group", NSField.DIM_SCALAR );
        result.setXml( true );
        result.setRole( NSField.ROLE_GROUP );
        return result;
    }

    /**
     * Wraps a reference to root in an unnamed record with root's doctype domain. NSRecord roots
     * get an NSRecordRef, other fields an NSFieldRef.
     */
    public static NSRecord createTempElementRef( NSField root )
    {
        NSRecord temp = null;
        NSField fr = null;

        temp = new NSRecord( root.getNamespace(), "", NSField.DIM_SCALAR );
        temp.setXml( true );
        temp.setRole( NSField.ROLE_TYPE );
        temp.setModelType( NSRecord.MODEL_SEQUENCE );
        temp.setDocTypeDomain( root.getDocTypeDomain() );

        if (root instanceof NSRecord)
        {
            fr = new NSRecordRef( root.getNamespace(), "", root.getNSName(), NSField.DIM_SCALAR );
            fr.setRole( NSField.ROLE_ELEMENTREF );
            fr.setXml( true );
        }
        else
        {
            fr = new NSFieldRef( root.getNamespace(), "", root.getNSName(), NSField.DIM_SCALAR );
            fr.setRole( NSField.ROLE_ELEMENTREF );
            fr.setXml( true );
        }

        temp.addField( fr );

        return temp;
    }







/* 
    detemines the content rec of an xml type, returns null if it is not an xml type
*/
    public NSRecord getXmlModel( NSRecord rec )
    {
        if( !rec.isXml() )
            return null;

		// Records of model type 6 keep their content in a child group. Any other xml record is its
		// own content.
		if( rec.modelType() == NSRecord.MODEL_TYPEWITHATTRIBUTES )
		{
			return (NSRecord)rec.getFieldByName( "{1}*group" );
		}

        return rec;
    }


/*  returns the *attributes record of an xml group record, or null if there is none
*/
    public NSRecord getAttributes( NSRecord rec )
    {
        if( !rec.isXml() )
            return null;
		if( rec.modelType() != NSRecord.MODEL_TYPEWITHATTRIBUTES )
            return null;

        return (NSRecord)rec.getFieldByName( "*attributes" );
    }

    public NSField []getAttributeFields( NSRecord rec )
    {
        NSRecord attribs = getAttributes( rec );
        if( attribs == null )
            return null;
        return attribs.getFields();

    }


    /**
     * Returns false when rec has no attributes record or a matching attribute already exists.
     * References are matched by qualified name and plain fields by name, so a reference never
     * clashes with a plain field.
     */
    public boolean addAttribute( NSRecord rec, NSField attrib )
    {
        NSRecord attribs = getAttributes( rec );
        if( attribs == null )
            return false;

        NSField[] atrs = attribs.getFields();
        
        for (NSField atr : atrs)
        {
            //if both are refs
            if( attrib instanceof NSFieldRef && atr instanceof NSFieldRef)
            {
                if( attrib.getQName().equals( atr.getQName() ) )
                  return false;
            }
            // if both are normal nodes
            else if( !(attrib instanceof NSFieldRef) && !(atr instanceof NSFieldRef))
            {
                if( attrib.getName().equals( atr.getName() ) )
                    return false;
            }
        }

        attribs.addField( attrib );

        return true;
    }

    /*
        Factory method to create a properly formatted attribute
    */
    public NSField createAttribute( String name, String xmlNamespace )
    {
        NSField at = new NSField( _ns, name );
        setCommonProps( at );
        at.setXmlNamespace( Name.create( xmlNamespace));
        at.setAttribute( true );
        at.setRole( NSField.ROLE_ATTRIBUTE );
        return at;
    }

    public NSField createAnyAttribute( )
    {
        NSField at = new NSField( _ns, "*anyAttribute" );
        setCommonProps( at );
        at.setAttribute( true );
        at.setRole( NSField.ROLE_ANYATTRIBUTE );
        return at;
    }

    /*
        Factory method to create a properly formatted attribute reference
    */
    public NSFieldRef createAttributeRef( String name, NSName targetName )
    {
        NSFieldRef at = new NSFieldRef( _ns, name, targetName, NSField.DIM_SCALAR );
        at.setRole( NSField.ROLE_ATTRIBUTEREF );

        setCommonProps( at );
        return at;
    }

    /*
        Factory method for "any" type
    */
    public NSField createAnyType( String name )
    {
        NSField result;
        result = new NSField( _ns, name, NSField.FIELD_OBJECT, NSField.DIM_SCALAR );
        result.setRole( NSField.ROLE_ELEMENT );
        setCommonProps(result);
        return result;
    }

    /*
        Factory method to create a properly formatted xml element reference (simple type)
    */
    public NSField createSimpleElementRef( String name, NSName targetName )
    {
        NSFieldRef fr = new NSFieldRef( _ns, name, targetName, NSField.DIM_SCALAR );
        fr.setRole( NSField.ROLE_ELEMENTREF );
        setCommonProps( fr );
        return (NSField)fr;
    }

    /*
        Factory method to create a properly formatted xml element (simple type)
    */
    public NSField createSimpleElement( String name, String xmlns )
    {
        NSField f = new NSField( _ns, name, NSField.FIELD_STRING, NSField.DIM_SCALAR );
        f.setRole( NSField.ROLE_ELEMENT );
        f.setXmlNamespaceFromString( xmlns );
        setCommonProps( f );
        return f;
    }

    /*
        Factory method to create a properly formatted xml complex element reference 
    */
    public NSField createComplexElementRef(String name, NSName targetName )
    {
        NSRecordRef fr = new NSRecordRef( _ns, name, targetName, NSField.DIM_SCALAR );
        fr.setRole( NSField.ROLE_ELEMENTREF );
        setCommonProps( fr );
        return (NSField)fr;
    }

    /*
        Factory method to create a properly formatted xml element that references a complext type node
    */
    public NSField createElementComplexTypeRef(String name, NSName targetName, String xmlns )
    {
        NSRecordRef fr = new NSRecordRef( _ns, name, targetName, NSField.DIM_SCALAR );
        fr.setRole( NSField.ROLE_ELEMENT );
        setCommonProps( fr );
        fr.setXmlNamespaceFromString( xmlns );
        return (NSField)fr;
    }

    /*
        Factory method to create a properly formatted xml any element
    */
    public NSRecord createAnyElement()
    {
        NSRecord rec;
        NSField name,content;

        rec = new NSRecord( _ns, "*any", NSField.DIM_SCALAR );
        rec.setRole( NSField.ROLE_ANY );
        setCommonProps( rec );
		rec.setModelType( NSRecord.MODEL_ANY );

        name = new NSField( _ns, "*ncName", NSField.FIELD_STRING, NSField.DIM_SCALAR );
        setCommonProps( name );
        name.setRole( NSField.ROLE_RESERVED );
        rec.addField( name );

        name = new NSField( _ns, "*namespace", NSField.FIELD_STRING, NSField.DIM_SCALAR );
        setCommonProps( name );
        name.setRole( NSField.ROLE_RESERVED );
        rec.addField( name );

        // The third field is named *content under the deprecated format and *value otherwise.
        content = new NSField( _ns, _useDeprecatedAny? "*content" : "*value", NSField.FIELD_OBJECT, NSField.DIM_SCALAR );
        setCommonProps( content );
        content.setRole( NSField.ROLE_RESERVED );
        rec.addField( content );

        return rec;
    }

    /*
        Factory method to create a properly formatted "*simple" field
    */
    public NSField createSimpleField()
    {
        NSField body;
        
        body = new NSField( _ns, "*simple", NSField.FIELD_STRING, NSField.DIM_SCALAR );
        setCommonProps( body );
        body.setRole( NSField.ROLE_SIMPLE );

        return body;
    }



    /**
     * Does nothing when parent is not an xml group record of model type 6.
     */
    public void removeAttributeRecord( NSRecord parent )
    {
        NSRecord atts = getAttributes( parent );

        if(atts != null)
            parent.removeField( atts );
    }


    public NSRecord createSubstitutionRecord(String suffix)
    {
        NSRecord rec;
        rec = new NSRecord( _ns, "*substitution" + suffix, NSField.DIM_SCALAR );
        rec.setRole( NSField.ROLE_SUBS );
		rec.setModelType( NSRecord.MODEL_CHOICE ); 
        setCommonProps( rec );
        return rec;
    }


    /**
     * Every instance factory passes its nodes through here. The origin URI stays null until setURI
     * is called, and it applies only to nodes created after that.
     */
    void setCommonProps( NSField f )
    {
        f.setDocTypeDomain( _doctypeDomain );
        f.setSchemaDomain( _schemaDomain );
        f.setXml( true );
        f.setNillable( false );
		// records are made non-modifiable so their type information is preserved
	        if (f instanceof NSRecord)
			{
				((NSRecord)f).setModifiable( false );
				((NSRecord)f).setRecordType( NSField.RECORD_SUBTYPE_XMLDATA );
			}
		f.setOriginURI( _originURI );
    }

	/**
	 * Affects only fields created afterwards. Existing fields keep their origin URI.
	 */
	public void setURI( String uri)
	{
		_originURI = uri;
	}
        
}
