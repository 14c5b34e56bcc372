package com.zallador.is.core.model.factory;

/**
 * Creates models by name through the given class loader; loading and construction failures reach
 * the caller as exceptions.
 */
public interface IModelFactory
{
    /**
     * gets a model instance for the specified signature
     * 
     * @return model object of the specified type
     */
    public Object getModel(String signature, ClassLoader loader) throws Exception;

    /**
     * gets a model instance for the specified signature and the specified
     * parameters and their type
     * 
     * @return model object of the specified type
     */
    public Object getModel(String signature, Class[] paramTypes, Object[] params,
                           ClassLoader loader) throws Exception;
}
