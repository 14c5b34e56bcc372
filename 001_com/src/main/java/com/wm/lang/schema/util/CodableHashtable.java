/*
 * Keeps schema symbols in a Hashtable and turns the whole table into a Values or IData record and
 * back. Encoding walks the elements and asks each codable one for its own record. It stamps that
 * record with the element's Java class name under "classname" and lists the records under "table".
 * Decoding clears the table, checks each class name against a fixed allow list, creates an
 * instance by reflection and passes it to customize. It then fills the instance from its record
 * and lets it add itself through Entry.addTo, so each element picks its own key; getView builds a
 * display record from every element's view.
 */
package com.wm.lang.schema.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.CodableSymbol;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keys are strings and values are CodableSymbol; as a Hashtable, the table rejects null keys and
 * null values.
 */
public class CodableHashtable extends Hashtable<String,CodableSymbol> implements CodableSymbol, Showable
{
    /**
     * Key under which encoded records list the element records; getView and the two retrieve
     * helpers use it too.
     */
    public static final String KEY_TABLE = "table";
    
    /**
     * Key added to each element record, holding the element's fully qualified class name, which
     * decoding needs to recreate the element.
     */
    public static final String KEY_JAVA_CLASS = "classname";
    
    public CodableHashtable()
    {

    }
    
    public CodableHashtable(int iniCapacity)
    {
        super(iniCapacity);
    }
    
    public CodableHashtable(int iniCapacity, float loadFactor)
    {
        super(iniCapacity, loadFactor);
    }
    
    public CodableHashtable(IData v)
    {
        // this() first gives an empty table; a null argument leaves it empty instead of decoding.
        this();
        if(v != null) setIData(v);
    }
    
    ///////////////////////////////////////////////////////////    
    // methods implementing ValuesCodable
    
    public Values getValues()
    {
        // Elements that are not ValuesCodable are left out of the result, so they are gone after a
        // round trip through setValues.
        Vector<Values> vector = new Vector<Values>();
        
        for (Enumeration<CodableSymbol> e = elements(); e.hasMoreElements();) 
        {
            Object obj = e.nextElement();
            if(obj instanceof ValuesCodable)
            {
                Values v = ((ValuesCodable) obj).getValues();
                // The class name is written into the element's own returned record; without it
                // setValues would skip this record.
                v.put(KEY_JAVA_CLASS, obj.getClass().getName());
                vector.addElement(v);
            }
        }
        
        // The result holds one key, "table", mapped to the Vector of element records, which is
        // empty for an empty table.
        Values v = new com.wm.util.Values(new Object[][]
        {
            {KEY_TABLE, vector},
        });

        return v;      
    }
    
    public void setValues(Values values)
    {
        // The table is emptied first, so old entries never mix with decoded ones, and a failure
        // part way leaves only what was decoded before it.
        clear();
        Object obj = values.get(KEY_TABLE);
        // A missing "table" value, or one that is not a Vector, leaves the table empty.
        if(obj instanceof Vector)
        {
            Vector vector = (Vector)obj;
            int size = vector.size();            
            for(int i=0; i<size; i++)
            {
                obj = vector.elementAt(i);
                if(obj instanceof Values)
                {
                    Values v = (Values)obj;
                    String classname = v.getString(KEY_JAVA_CLASS);
                    // Records without a class name are skipped.
                    if(classname == null) continue;
                    // This check sits outside the try, so a name missing from validClasses throws
                    // to the caller and stops decoding; a record naming java.lang.Object, for
                    // example, throws "Disallowed class: java.lang.Object".
                    if(CodableHashtable.validClasses.contains(classname) == false)
                        throw new RuntimeException("Disallowed class: "+classname);
                    // Any exception while loading, creating or filling the instance is caught, so
                    // that element is dropped and the loop goes on.
                    try
                    {
                        Class cl = Class.forName(classname);
                        // Class.newInstance needs an accessible no-argument constructor; without
                        // one the exception is caught below and the element is dropped.
                        Object instance = cl.newInstance();
                        customize(instance);
                        if(instance instanceof ValuesCodable) ((ValuesCodable)instance).setValues(v);
                        // Only instances that implement Entry end up in the table, and each
                        // decides in addTo which key it goes under.
                        if(instance instanceof Entry) ((Entry)instance).addTo(this);
                    }
                    catch(Exception e)
                    {
                    
                    }
                }
            }
        }
    }
  
    ///////////////////////////////////////////////////////////
    // methods implementing IDataCodable
    
    public IData getIData()
    {
        // As in getValues, elements that are not IDataCodable are left out.
        Vector<IData> vector = new Vector<IData>();
        
        for (Enumeration<CodableSymbol> e = elements(); e.hasMoreElements();) 
        {
            Object obj = e.nextElement();
            if(obj instanceof IDataCodable)
            {
                IData v = ((IDataCodable) obj).getIData();
                // A cursor is opened on the element's record just to add the class name, and
                // destroyed right after.
                IDataCursor c = v.getCursor();
                IDataUtil.put(c, KEY_JAVA_CLASS, obj.getClass().getName());
                c.destroy();
                vector.addElement(v);
            }
        }

        Object[][] params = 
        {
            {KEY_TABLE, vector},
        };
        IData v = IDataFactory.create(params);

        return v;      
    }
    
    /**
     * Follows the same steps as setValues, with IData records in place of Values.
     */
    public void setIData(IData v)
    {
        clear();
        IDataCursor c = v.getCursor();
        // The cursor is destroyed as soon as the "table" value has been read.
        Object obj = IDataUtil.get(c, KEY_TABLE);
        c.destroy();
        if(obj instanceof Vector)
        {
            Vector vector = (Vector)obj;
            int size = vector.size();            
            for(int i=0; i<size; i++)
            {
                obj = vector.elementAt(i);
                if(obj instanceof IData)
                {
                    // The parameter v is reused to hold the current element record.
                    v = (IData)obj;
                    c = v.getCursor();
                    String classname = (String) IDataUtil.get(c, KEY_JAVA_CLASS);
                    c.destroy();
                    if(classname == null) continue;
                    if(CodableHashtable.validClasses.contains(classname) == false)
                        throw new RuntimeException("Disallowed class: "+classname);
                    try
                    {
                        Class cl = Class.forName(classname);
                        Object instance = cl.newInstance();
                        customize(instance);
                        // IDataCodable is tried first; a class that only implements ValuesCodable
                        // gets the record wrapped by Values.use.
                        if(instance instanceof IDataCodable)
                            ((IDataCodable)instance).setIData(v);
                        else if(instance instanceof ValuesCodable)
                            ((ValuesCodable)instance).setValues(Values.use(v));
                            
                        if(instance instanceof Entry) ((Entry)instance).addTo(this);
                    }
                    catch(Exception e)
                    {
                    
                    }
                }
            }
        }
    }
  
	/////////////////////////////////////////////////////////////////////
    // implementing Showable
	
    public synchronized Values getView()
    {
        // The method holds the same lock as Hashtable's own methods, so size and the enumeration
        // below see the same contents; an empty table gives null, not a record with an empty
        // array.
        int size = size();
        if(size < 1) return null;
        Values[] children = new Values[size]; 
        int i=0;
        for(Enumeration<CodableSymbol> e = elements(); e.hasMoreElements();)
        {
            // Every element is cast to Showable, and children follow Hashtable's enumeration
            // order, not insertion order.
            children[i] = ((Showable)e.nextElement()).getView();
            i++;    
        }
	    
	    return new com.wm.util.Values(new Object[][]
        {
			{KEY_TABLE, children},
		});
    }
	
	/**
	 * Reads the "table" array from a view or encoded record; null input gives null.
	 */
	public static Values[] retrieveValuesArray(Values values)
	{
		if(values == null)
			return null;
		return values.getValuesArray(KEY_TABLE);
	}
	
	/**
	 * Reads the "table" value from v as an IData array, opening and destroying a cursor for the
	 * read; null input gives null.
	 */
	public static IData[] retrieveIDataArray(IData v)
	{
		if(v == null)
			return null;
		IDataCursor c = v.getCursor();
		IData[] idataArray = (IData[])IDataUtil.get(c, KEY_TABLE);
		c.destroy();
		return idataArray;
	}
	
	////////////////////////////////////////////////////////////////////
    
    public void customize(Object obj)
    {
        
    }
    
    // do not allow arbitrary classes to be instantiated
    private static java.util.HashSet<String> validClasses = new java.util.HashSet<String>();    
    /**
     * Fills the allow list that setValues and setIData check before Class.forName; a class can
     * only be decoded if its full name is listed here, so a new codable element type needs its
     * name added.
     */
    static
    {
        java.util.Collections.addAll(validClasses, new String[]
       {
            "com.wm.lang.ns.NSDatatype",
            "com.wm.lang.ns.NSDatatypeRef",
            "com.wm.lang.ns.NSSchema",
            "com.wm.lang.ns.NSSchemaRef",
            "com.wm.lang.schema.AnyAttribute",
            "com.wm.lang.schema.datatype.Datatype",
            "com.wm.lang.schema.datatype.DatatypeRef",
            "com.wm.lang.schema.datatype.InterDatatype",
            "com.wm.lang.schema.datatype.WmBinary",
            "com.wm.lang.schema.datatype.WmBoolean",
            "com.wm.lang.schema.datatype.WmDecimal",
            "com.wm.lang.schema.datatype.WmDouble",
            "com.wm.lang.schema.datatype.WmFloat",
            "com.wm.lang.schema.datatype.WmInt",
            "com.wm.lang.schema.datatype.WmInteger",
            "com.wm.lang.schema.datatype.WmList",
            "com.wm.lang.schema.datatype.WmLong",
            "com.wm.lang.schema.datatype.WmReal",
            "com.wm.lang.schema.datatype.WmRecurringDuration",
            "com.wm.lang.schema.datatype.WmString",
            "com.wm.lang.schema.datatype.WmTime",
            "com.wm.lang.schema.datatype.WmTimeDuration",
            "com.wm.lang.schema.datatype.WmTimePeriod",
            "com.wm.lang.schema.datatype.WmUnion",
            "com.wm.lang.schema.datatype.WmUriReference",
            "com.wm.lang.schema.datatypev2.Datatype",
            "com.wm.lang.schema.datatypev2.gcType.CalendarType",
            "com.wm.lang.schema.datatypev2.gcType.WmDate",
            "com.wm.lang.schema.datatypev2.gcType.WmDateTime",
            "com.wm.lang.schema.datatypev2.gcType.WmDuration",
            "com.wm.lang.schema.datatypev2.gcType.WmgDay",
            "com.wm.lang.schema.datatypev2.gcType.WmgMonth",
            "com.wm.lang.schema.datatypev2.gcType.WmgMonthDay",
            "com.wm.lang.schema.datatypev2.gcType.WmgYear",
            "com.wm.lang.schema.datatypev2.gcType.WmgYearMonth",
            "com.wm.lang.schema.datatypev2.gcType.WmTime",
            "com.wm.lang.schema.datatypev2.InterDatatype",
            "com.wm.lang.schema.datatypev2.WmAnyUri",
            "com.wm.lang.schema.datatypev2.WmBase64Binary",
            "com.wm.lang.schema.datatypev2.WmBoolean",
            "com.wm.lang.schema.datatypev2.WmDecimal",
            "com.wm.lang.schema.datatypev2.WmDouble",
            "com.wm.lang.schema.datatypev2.WmFloat",
            "com.wm.lang.schema.datatypev2.WmHexBinary",
            "com.wm.lang.schema.datatypev2.WmList",
            "com.wm.lang.schema.datatypev2.WmNotation",
            "com.wm.lang.schema.datatypev2.WmQName",
            "com.wm.lang.schema.datatypev2.WmString",
            "com.wm.lang.schema.datatypev2.WmUnion",
            "com.wm.lang.schema.PolyComplexType",
            "com.wm.lang.schema.PolyComplexType",
            "com.wm.lang.schema.WmAttribute",
            "com.wm.lang.schema.WmAttributeRef",
            "com.wm.lang.schema.WmComplexType",
            "com.wm.lang.schema.WmComplexTypeRef",
            "com.wm.lang.schema.WmElement",
            "com.wm.lang.schema.WmElementRef",
            "com.wm.lang.schema.datatypev2.gcType.WmDateTimeStamp",
            "com.wm.lang.schema.datatypev2.gcType.WmDayTimeDuration",
            "com.wm.lang.schema.datatypev2.gcType.WmYearMonthDuration",
            "com.wm.lang.schema.datatypev2.WmAnyAtomicType"
        });
    }
}
