/*
 * Builds the input and output record signatures (NSRecord trees) for create, read, update and
 * delete operations on an OData entity type. Each getRecord method returns a Values object holding
 * the input record under INPUT_RECORD and the output record under OUTPUT_RECORD. The shared
 * helpers work together: transform nests the entity's fields in a record named after the entity,
 * addKey adds a record of key fields, and addAssociations adds the key fields of each associated
 * entity. Every scalar property becomes a string field, and complex properties become nested
 * records. addField and addRecord create their nodes in the current namespace.
 */
package com.zallador.is.odata.common;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmAbstractProperty;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmComplexProperty;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmProperty;
import com.zallador.is.odata.elements.WmPropertyFacets;
import com.zallador.is.odata.elements.util.AssociationRetriever;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityIDataTransformer implements EdmConstants
{
  public static final String INPUT_RECORD = "inputrecord";
  
  public static final String OUTPUT_RECORD = "outrecord";
  
  /**
   * For create, the input holds the full entity record, which is required, and the output is an
   * empty record named after the entity.
   */
  public static Values getRecordForCreate(WmEntityType entityType)
  {
    NSRecord inputRecord = new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR);
    transform(entityType, inputRecord, false, false);
    inputRecord.setUIEditable(false);
    Values rec = new Values();
    rec.put(INPUT_RECORD,  inputRecord);
    rec.put(OUTPUT_RECORD, new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR));
    return rec;
  }
  
  /**
   * For delete, the input carries only the required key record; the entity's other properties are
   * not added.
   */
  public static Values getRecordForDelete(WmEntityType entityType)
  {
    NSRecord inputRecord = new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR);
    addKey(entityType, inputRecord,false);
    Values rec = new Values();
    rec.put(INPUT_RECORD,  inputRecord);
    rec.put(OUTPUT_RECORD, new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR));
    return rec;
  }
  
  /**
   * For read, every input field is optional: the key, the association keys, and the query-option
   * strings. The output gets an optional record list of entities plus the count fields.
   */
  public static Values getRecordsforRead(WmEntityType entityType, Collection<WmAssociation> associations)
  {
    NSRecord inputRecord  = new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR);
    NSRecord outputRecord = new NSRecord(null, entityType.getName(), NSField.DIM_ARRAY);
    // With isRecordArray true, the entity fields sit in a record list named after the entity,
    // inside the output record, which is itself an array.
    transform(entityType, outputRecord, true, true);
    outputRecord.setUIEditable(false);
    Values rec = new Values();
    
    addKey(entityType, inputRecord,true);

    addAssociations(entityType, inputRecord, associations);
    
    /** UserFilter Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.USERFILTER.toString(),NSField.FIELD_STRING,true);
    
    /** Select Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.SELECT.toString(),NSField.FIELD_STRING,true);
    
    /** Top field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.TOP.toString(),NSField.FIELD_STRING,true);
    
    /** Skip Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.SKIP.toString(),NSField.FIELD_STRING,true);
    
    /** Count Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.COUNT.toString(),NSField.FIELD_STRING,true);
    
    /** Order By Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.ORDERBY.toString(),NSField.FIELD_STRING,true);
    
    /** Inline count Field*/
    addField(inputRecord,ODataKeys.ADDITIONAL_PROPERTIES.INLINECOUNT.toString(),NSField.FIELD_STRING,true);

    /** Output Count Field*/
    addField(outputRecord,ODataKeys.ADDITIONAL_PROPERTIES.COUNT_OUTPUT.toString(),NSField.FIELD_STRING,true);

    /** Output Inline Count Field*/
    addField(outputRecord,ODataKeys.ADDITIONAL_PROPERTIES.INLINECOUNT_OUTPUT.toString(),NSField.FIELD_STRING,true);
    
    rec.put(INPUT_RECORD,inputRecord);
    rec.put(OUTPUT_RECORD, outputRecord);
    return rec;    
  }
  
  /**
   * For update, the entity record and the key record are both required, while the association
   * records are optional.
   */
  public static Values getRecordsforUpdate(WmEntityType entityType, Collection<WmAssociation> associations)
  {
    NSRecord inputRecord = new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR);
    transform(entityType, inputRecord, false, false);
    addKey(entityType, inputRecord, false);
    addAssociations(entityType, inputRecord, associations);
    inputRecord.setUIEditable(false);
    Values rec = new Values();
    rec.put(INPUT_RECORD,  inputRecord);
    rec.put(OUTPUT_RECORD, new NSRecord(null, entityType.getName(), NSField.DIM_SCALAR));
    return rec;
  }  
  
  private static void addKey(WmEntityType entityType, NSRecord inputRecord,boolean isKeyOptional)
  {
    Collection<WmAbstractProperty> props = entityType.getProperties();
    List<String> keyList = getEntityKeys(props);
    
    // An entity type with no key properties gets no key record at all.
    if (!keyList.isEmpty()) 
    {
      NSRecord in = (NSRecord) addRecord(inputRecord, ODataKeys.ADDITIONAL_PROPERTIES.KEY.toString(), NSField.DIM_SCALAR, isKeyOptional);
      for (String key : keyList)
      {
        // Key fields are always required inside the key record, even when the record itself is
        // optional, as it is for read.
        addField(in, key, NSField.FIELD_STRING, false);
      }
    }
  }
  /**
   * Only scalar properties are checked, each cast to WmProperty. The list follows the order of the
   * property collection, and null input gives an empty list.
   */
  private static List<String> getEntityKeys(Collection<WmAbstractProperty> props)
  {
    List<String> keyList = new ArrayList<String>();
    
    if (props != null)
    {
      for (WmAbstractProperty prop : props)
      {
        if(prop.isScalar()) 
        {
          WmProperty simpleprop = (WmProperty)prop;
          if (simpleprop.isKey()) 
          {
            keyList.add(simpleprop.getName());
          }
        }
      }
    }
    return keyList;  
  }
  
  private static void addAssociations(WmEntityType entityType, NSRecord inputRecord, Collection<WmAssociation> associations)
  {
    // With null associations, nothing is added.
    if(associations != null)
    {
      List<WmEntityType>associatedEntities = AssociationRetriever.getFromAssociations(entityType, associations);
      if(associatedEntities != null)
      {
        for(WmEntityType associatedEntity:associatedEntities)
        {
          // Each associated entity gets an optional scalar record named after it, and all of its
          // key fields are optional.
          NSRecord in = (NSRecord) addRecord(inputRecord, associatedEntity.getName(), NSField.DIM_SCALAR, true);
          Collection<WmAbstractProperty> props = associatedEntity.getProperties();
          List<String> keyList = getEntityKeys(props);
          if(keyList != null)
          {
            for(String key:keyList)
            {
              addField(in, key, NSField.FIELD_STRING, true);
            }
          }
        }
      }
    }
  }  
  /**
   * builds Entity IData Nodes for the given entity type. Complex properties are added one level deep.
   * @param entityType
   * @param inputRecord
   * @param isRecordArray
   * @param isOptional
   */
  public static void transform(WmEntityType entityType, NSRecord inputRecord, boolean isRecordArray, boolean isOptional)
  {    
    // The entity's fields are nested one level down, in a record named after the entity type; a
    // third argument of DIM_ARRAY makes it a record list.
    NSRecord in = null;
    if(isRecordArray)
    {  
      in = (NSRecord) addRecord(inputRecord, entityType.getName(), NSField.DIM_ARRAY, isOptional);
    }
    else
    {
      in = (NSRecord) addRecord(inputRecord, entityType.getName(), NSField.DIM_SCALAR, isOptional);      
    }
    
    Collection<WmProperty> simpleprops = entityType.getScalarProperties();
    //Attach every simple Property of Entity
    if(simpleprops!=null)
    {
      addSimpleFields(in, simpleprops);
    }
    /*
     * Attach every complex Property of Entity.
     */
    Collection<WmComplexProperty> complexprops = entityType.getComplexProperties();
    if(complexprops != null)
    {
      for (WmComplexProperty cprop:complexprops)
      {
        // Each complex property becomes its own optional record inside the entity record.
        createComplexRecord(in, cprop);
      }
    }
    
    ODataLogger.logDebug(ODataMsgBundle.ODATA_TRANSFORMATION_SUCCESS, new Object[]{entityType.getName()});
  }
  
  private static void createComplexRecord(final NSRecord in, WmComplexProperty cprop)
  {
    // The record is optional but not nillable. Its properties go through addSimpleFields, which
    // calls back here for nested complex properties, so the nesting follows the depth of the
    // complex type.
    NSRecord n=(NSRecord) EntityIDataTransformer.addRecord(in,cprop.getName(),NSField.DIM_SCALAR,true);
    n.setNillable(false);
    WmComplexType  cprops=(WmComplexType) cprop.getType();
    Collection<WmAbstractProperty> sprop=cprops.getProperties();
    if(sprop!=null)
    {
      addSimpleFields(n, sprop);
    }            
  }

  private static void addSimpleFields(NSRecord in, Collection<? extends WmAbstractProperty> simpleprops)
  {
    for(WmAbstractProperty sprop : simpleprops)
    {
      // Any property that is not scalar is cast to WmComplexProperty.
      if(sprop.isScalar())
      {
        WmPropertyFacets facets = sprop.getFacets();
        // all scalar properties are created as string fields
        int itype = NSField.FIELD_STRING;
        NSField nsfield=addField(in,sprop.getName(),itype,true);
        // Nillability is set only when the facet is supported; otherwise the field keeps the
        // NSField default.
        if(facets.isFacetSupported("Nullable"))
        {
          nsfield.setNillable(facets.isNullable());
        }
    
        if(facets.isFacetSupported("DefaultValue"))
        {
          String defaultValue= facets.getDefaultValue();
          // A blank default such as "  " is skipped, so the field gets no default value.
          if(defaultValue!=null && !defaultValue.trim().equals(""))
          {
            nsfield.setDefaultValue(defaultValue);
          }
        }
      }
      else
      {
        WmComplexProperty cprop = (WmComplexProperty) sprop;
        createComplexRecord(in,cprop);
      }
    }
  }
  
  /**
   * The field is always scalar, it is appended to the record, and it is returned so callers can
   * set facets such as nillable or a default value.
   */
  public static NSField addField(NSRecord record,String fieldName,int fieldType, boolean isOptional)
  {
    Namespace namespace  = Namespace.current();
    NSField field=new NSField(namespace,fieldName,fieldType, NSField.DIM_SCALAR);
    field.setOptional(isOptional);
    record.addField(field);
 
    return field;
  }  
  
  /**
   * The record is marked not UI-editable. It is returned as an NSField, so callers cast it back to
   * NSRecord before adding children.
   */
  public static NSField addRecord(NSRecord parent,String fieldName,int dimension, boolean isOptional)
  {
    Namespace namespace  = Namespace.current();
    NSRecord nsRecord=new NSRecord(namespace,fieldName,dimension);
    nsRecord.setUIEditable(false);
    nsRecord.setOptional(isOptional);
    parent.addField(nsRecord);
    return nsRecord;
  }  
}
