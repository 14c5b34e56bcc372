package com.zallador.is.core.model.factory;

import com.zallador.is.core.model.BaseTreeNode;
import com.zallador.is.core.model.IBaseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base factory class providing methods to provide model object instances from a
 * list of supported model objects.
 * 
 * 
 */
public abstract class ModelMapFactory extends SimpleModelFactory
{
    /** maps model keys to the class names to instantiate */
    private Map<String, String>       m_modelMap;

    /**
     * Constructor user must add all the model entries in a map
     */
    public ModelMapFactory()
    {
        m_modelMap = new HashMap<String, String>();
    }

    /**
     * adds an entry to the map of supported model objects.
     * 
     * @param modelKey
     *            an unique key for this entry
     * @param classSignature
     *            the class name to be instantiated by the factory object
     */
    protected void addEntry(String modelKey, String classSignature)
    {
        // A repeated key replaces the earlier class name, so the last entry wins.
        m_modelMap.put(modelKey, classSignature);
    }

    /**
     * finds the class name that was originally added using the specified key
     * 
     * @param modelKey
     *            the key to be looked up
     * @return the class name or null if none found matching the key
     */
    protected String getValueForEntry(String modelKey)
    {
        return (m_modelMap.get(modelKey));
    }

    /**
     * gets a model instance for the specified signature.This class maps the
     * specified signature with the entries added via addEntry
     * and instantiates that object
     * 
     * @param signature
     */
    public Object getModel(String signature, ClassLoader loader) throws Exception
    {
        // An unregistered signature looks up null, which is passed on as the class name, so
        // Class.forName throws instead of this returning null.
        return (super.getModel(getValueForEntry(signature), loader));
    }

    /**
     * gets a model instance for the specified signature and the specified
     * parameters and their type. This class maps the
     * specified signature with the entries added via addEntry
     * and instantiates that object with the necessary parameters
     * 
     * @param paramTypes
     *            used to get constructor
     * @param params
     *            used to construct object with needed parameters
     * @return model object of the specified type
     */
    public Object getModel(String signature, Class[] paramTypes, Object[] params, ClassLoader loader) throws Exception
    {
        // Same lookup as above; paramTypes and params must match a public constructor of the
        // mapped class.
        return (super.getModel(getValueForEntry(signature), paramTypes, params, loader));
    }
    
    /**
     * returns the model corresponding to the specified SWT EditPart or MIDelegate
     * 
     * @param modelElement
     */
    public IBaseModel getModel(Object modelElement)
    {
        // Defaults to writable with forced modification, so subclasses need only override the
        // three-argument form.
        return (getModel(modelElement, false , true));
    }

    /**
     * returns the model corresponding to the specified SWT EditPart or MIDelegate;
     * the base implementation returns null
     * 
     * @param modelElement
     * @param isReadOnly
     * @param forceModify if the setPropertyValue needs to sent to the model
     *        element
     */
    public IBaseModel getModel(Object modelElement, boolean isReadOnly, boolean forceModify)
    {
        // Returns null until overridden.
        return (null);
    }

    /**
     * May be overriden by specific node types to supply the icon in external
     * reference format
     * 
     * @param obj
     * @return reference to icon
     */
    public static Object getIconFromObject(Object obj)
    {
        return null;
    }

    /**
     * By default no local selection transfer is supported and no command is built.
     */
    public boolean isSupportedLocalSelectionTransfer(List list)
    {
        return false;
    }

    public Object getCommandForLocalSelectionTransfer(List serverObjectBases, Map editPartRegistry, int index, BaseTreeNode schemaTarget)
    {
        return null;
    }       

    /**
     * returns the static (singleton) factory for this environment
     */
    public static ModelMapFactory getFactory()
    {
        // Static methods are hidden, not overridden, so a call through ModelMapFactory always gets
        // null here whatever subclass exists; getIconFromObject behaves the same way.
        return null;
    }
}
