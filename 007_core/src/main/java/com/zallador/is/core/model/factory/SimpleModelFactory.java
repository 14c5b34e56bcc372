package com.zallador.is.core.model.factory;

import com.zallador.is.core.model.BaseTreeNode;

import java.lang.reflect.Constructor;

/**
 * Base factory class providing methods to provide model object instances from a
 * class name. It assumes that the class to be instantiated has two constructors
 * 1. with no params and 2. with the parameters are already instatitated and
 * cached.
 * 
 * 
 */
public class SimpleModelFactory implements IModelFactory
{
    /**
     * gets a model instance for the specified signature
     * 
     * @return model object of the specified type
     * @throws Exception 
     */
    public Object getModel(String classSignature,ClassLoader loader) throws Exception
    {
        // Empty arrays select the public no-argument constructor.
        return (getModel(classSignature, new Class[0], new Object[0], loader));
    }

    /**
     * gets a model instance for the specified signature and the specified
     * parameters and their type
     * 
     * @param classSignature -
     *            the class name to instantiate
     * @param paramTypes -
     *            array of the parameter types as they are in the system
     *            this can be typecasted to other classes in the user's classpath if it matches the order and number.
     * @param params -
     *            array of the parameters with the specified data types with
     *            partial values
     * @return model object of the specified type
     */
    public Object getModel(String classSignature, Class[] paramTypes, Object[] params, ClassLoader loader) throws Exception
    {
        // Loads through the given loader and runs static initializers.
        Class cls = Class.forName(classSignature, true, loader);
        // Only public constructors with exactly these parameter types, in this order, are found.
        Constructor constructor = cls.getConstructor(paramTypes);
        // Every created model must be a BaseTreeNode; otherwise ClassCastException is thrown after
        // the constructor has already run.
        BaseTreeNode model = (BaseTreeNode) constructor.newInstance(params);
        return model;
    }
}
