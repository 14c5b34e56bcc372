package com.zallador.is.odata.core;

import com.zallador.is.odata.elements.ODataKeys;
import com.zallador.is.odata.elements.WmAssociation;
import com.zallador.is.odata.elements.WmAssociationEnd;
import com.zallador.is.odata.elements.WmComplexType;
import com.zallador.is.odata.elements.WmEntityType;
import com.zallador.is.odata.elements.WmODataSchema;
import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.olingo.odata2.api.edm.FullQualifiedName;
import org.apache.olingo.odata2.api.edm.provider.AliasInfo;
import org.apache.olingo.odata2.api.edm.provider.Association;
import org.apache.olingo.odata2.api.edm.provider.AssociationSet;
import org.apache.olingo.odata2.api.edm.provider.AssociationSetEnd;
import org.apache.olingo.odata2.api.edm.provider.ComplexType;
import org.apache.olingo.odata2.api.edm.provider.EdmProvider;
import org.apache.olingo.odata2.api.edm.provider.EntityContainer;
import org.apache.olingo.odata2.api.edm.provider.EntityContainerInfo;
import org.apache.olingo.odata2.api.edm.provider.EntitySet;
import org.apache.olingo.odata2.api.edm.provider.EntityType;
import org.apache.olingo.odata2.api.edm.provider.Schema;
import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Olingo EDM provider over one WmODataSchema. Metadata lookups are answered by translating Wm
 * elements through WmOlingoTransformer on each call.
 */
public class WmDefaultEdmProvider extends EdmProvider {
	
	private WmODataSchema wmODataSchema;
	
	WmOlingoTransformer transformer;
	
	/**
	 * serviceName is not used. The schema namespace must be non-null because the transformer is
	 * built from it.
	 */
	public WmDefaultEdmProvider(WmODataSchema wmODataSchema,String serviceName) throws ODataException
	{
		this.wmODataSchema = wmODataSchema;
		//build the transformer that understands translations from Wm interface objects to Olingo objects
		transformer = new WmOlingoTransformer( wmODataSchema.getNamespace().toString());
	}

    /**
     * Method to construct a list of schemas.
     * The list holds a single schema built from the wrapped OData schema.
     * @return the list of schemas
     * @throws ODataException 
     */
    @Override
    public List<Schema> getSchemas() throws ODataException {

        // Always a single schema with exactly one container, which is the default container.
        List<org.apache.olingo.odata2.api.edm.provider.Schema> schemas = new ArrayList<org.apache.olingo.odata2.api.edm.provider.Schema>();
        
        org.apache.olingo.odata2.api.edm.provider.Schema schema = new org.apache.olingo.odata2.api.edm.provider.Schema();
        
        //Set the namespace
        schema.setNamespace(wmODataSchema.getNamespace().toString());
        
        //Set the alias name
        schema.setAlias(wmODataSchema.getAlias());
        
        List<EntityContainer> entityContainers = new ArrayList<EntityContainer>();
        EntityContainer entityContainer = new EntityContainer();
        entityContainer.setName(ODataKeys.SCHEMA.DEFAULTCONTAINER.toString()).setDefaultEntityContainer(true);
        
        // Entity sets come from the same entity types as the entity types, and association sets
        // come from the same associations as the associations, so each pair stays consistent.
        List<EntityType> entityTypes = transformer.getEntityTypes(wmODataSchema.getEntityTypes());       
        schema.setComplexTypes(transformer.getComplexTypes(wmODataSchema.getComplexTypes()));        
        schema.setEntityTypes(entityTypes);
        entityContainer.setEntitySets(transformer.getEntitySets(wmODataSchema.getEntityTypes()));
        schema.setAssociations(transformer.getAssociations(wmODataSchema.getAssociations()));        
        entityContainer.setAssociationSets(transformer.getAssociationSet(wmODataSchema.getAssociations()));
        entityContainers.add(entityContainer);
  
        schema.setEntityContainers(entityContainers);
        
        schemas.add(schema);

        return schemas;
    }
    /**
     * This method will be called by olingo as soon as a complex type is referenced.
     */
    @Override 
    public ComplexType getComplexType(FullQualifiedName edmFQName) throws ODataException
    {
    	ComplexType complexType = null;
    	Collection<WmComplexType> complexTypes = this.wmODataSchema.getComplexTypes();
    	
    	for(WmComplexType et : complexTypes)
    	{
    		// Matches on the exact name within the schema namespace. Returns null when nothing
    		// matches.
    		if(this.wmODataSchema.getNamespace().toString().equals(edmFQName.getNamespace()) && et.getName().equals(edmFQName.getName()))
    		{
    			complexType = this.transformer.transformComplexType(et);
    			break;
    		}
    	}
        return complexType;
    }
    
    /**
     * This method will be called by olingo as soon as an entity type is referenced.
     */
    @Override
    public EntityType getEntityType(FullQualifiedName edmFQName) throws ODataException {
        
    	EntityType entityType = null;
    	Collection<WmEntityType> entityTypes = this.wmODataSchema.getEntityTypes();
    	
    	for(WmEntityType et : entityTypes)
    	{
    		// Take a look at both Pluralization and Singular form.
    		if(this.transformer.getPluralName(et.getName()).equals(edmFQName.getName()) || et.getName().equals(edmFQName.getName()))
    		{
    			entityType = this.transformer.transformEntityType(et);
    			break;
    		}
    	}
    	// The requested entity type is not part of the schema.
    	if(null == entityType)
    	{
    		ODataLogger.logError(ODataMsgBundle.ODATA_ENTITY_NOT_FOUND, new Object[]{edmFQName.getName()});
    		throw new ODataException("Entity type " + edmFQName.getName() + " not found");
    	}
        return entityType;
    }

    /**
     * This method will be called by olingo as soon as an entity set is referenced.
     */
    @Override
    public EntitySet getEntitySet(String entityContainer, String name) throws ODataException{
    	EntitySet entitySet = null;
    	// The sets are rebuilt on every call. The search compares exact names and returns null
    	// when nothing matches.
    	List<EntitySet> entitySetList = this.transformer.getEntitySets(this.wmODataSchema.getEntityTypes());
    	for(EntitySet es : entitySetList)
    	{
    		if(es.getName().equals(name))
    		{
    			entitySet = es;
    			break;
    		}
    	}
        return entitySet;
    }
    
    /**
     * This method will be called by olingo for the whole entity container.
     */
   @Override
    public EntityContainerInfo getEntityContainerInfo(String name) throws ODataException {
        // A null name is treated as the default container. Any other name yields null.
        if (name == null || "DefaultContainer".equals(name)) {
            return new EntityContainerInfo().setName("DefaultContainer").setDefaultEntityContainer(true);
        }
        return null;
    }
    
    /**
     * This method will be called by olingo to get information about associations.
     */
    @Override
    public AssociationSet getAssociationSet(final String entityContainer, final FullQualifiedName association, final String sourceEntitySetName, final String sourceEntitySetRole) throws ODataException{
    	
        // Only the default container has association sets. The source set name and role are not
        // used.
        if (ODataKeys.SCHEMA.DEFAULTCONTAINER.toString().equals(entityContainer)) {
            
        	WmAssociation wmAssociation = wmODataSchema.getAssociation(association.getName());
        	
        	if(null != wmAssociation){
        		WmAssociationEnd wmEnd1 = wmAssociation.getThisEnd();
        		WmAssociationEnd wmEnd2 = wmAssociation.getThatEnd();
        		
	        	AssociationSet associationSet = new AssociationSet();
		           
	            // The name is built as "<plural of end1 type>_<plural of end2 type>_<end1 type
	            // name>".
	            associationSet.setName(this.transformer.getPluralName(wmEnd1.getEntityType().getName()) + '_' + this.transformer.getPluralName(wmEnd2.getEntityType().getName()) + '_' + wmEnd1.getEntityType().getName());
	            associationSet.setAssociation(new FullQualifiedName(this.wmODataSchema.getNamespace().toString(),wmAssociation.getName()));
	            // Each end refers to its entity set by the plural of the end's entity type name.
	            associationSet.setEnd1(new AssociationSetEnd().setEntitySet(this.transformer.getPluralName(wmEnd1.getEntityType().getName())).setRole(wmEnd1.getRole()));
	            associationSet.setEnd2(new AssociationSetEnd().setEntitySet(this.transformer.getPluralName(wmEnd2.getEntityType().getName())).setRole(wmEnd2.getRole()));
	            
	            return associationSet;
        	}
        	
        }
        return null;
    }
    
    /**
     * This method will be called by olingo.
     */
    @Override
    public List<AliasInfo> getAliasInfos() throws ODataException {
        List<AliasInfo> aliases = new ArrayList<AliasInfo>();
        
        AliasInfo aliasInfo = new AliasInfo();
        // A single alias entry, pairing the schema alias with the schema namespace.
        aliasInfo.setAlias(this.wmODataSchema.getAlias());
        aliasInfo.setNamespace(this.wmODataSchema.getNamespace().toString());
        
        aliases.add(aliasInfo);
        return aliases;
    }
    /**
     * This method will be called by olingo to retrieve information about an association.
     */
    @Override
    public Association getAssociation(final FullQualifiedName edmFQName) throws ODataException{
    	//Check namespace is same as schema.
    	
    	if(this.wmODataSchema.getNamespace().toString().equals(edmFQName.getNamespace()))
    	{
    		WmAssociation wmAssociation = this.wmODataSchema.getAssociation(edmFQName.getName());
    		if(null != wmAssociation)
    		{
    			Association association = new Association();
    			association.setName(wmAssociation.getName());
    			association.setEnd1(this.transformer.getAssociationEnd(wmAssociation.getThisEnd()));
    			association.setEnd2(this.transformer.getAssociationEnd(wmAssociation.getThatEnd()));
    			return association;
    		}
    	}
        return null;
    }
}
