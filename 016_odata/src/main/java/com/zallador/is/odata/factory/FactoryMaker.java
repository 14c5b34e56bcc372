/*
 * Eager singleton that maps each OData version to an element factory, loading the V2 factory by
 * reflection once when the class initializes.
 */
package com.zallador.is.odata.factory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class FactoryMaker {

    private static final FactoryMaker instance = new FactoryMaker();
    private Map<ODataVersion, Object> versionFactoryMap;

    private FactoryMaker() {
        versionFactoryMap = new HashMap<>();
        // Only V2 is registered.
        instantiateFactory(ODataVersionHelper.V2);
    }

    /**
     * The version argument only chooses the map key; the class loaded is always the V2 factory. A
     * load or construction failure is printed, leaving the map without that key, so later
     * makeFactory calls throw.
     */
    private void instantiateFactory(ODataVersion version) {
        try {
            Class<?> dataV2FactoryClass = Class.forName("com.zallador.is.odata.elements.v2.ODataV2ElementFactory");
            Object factoryInstanceV2 = dataV2FactoryClass.getConstructor()
                    .newInstance();
            versionFactoryMap.put(version, factoryInstanceV2);
        } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | InvocationTargetException |
                IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static FactoryMaker getInstance(){
        return instance;
    }

    /**
     * makeFactory(ODataVersionHelper.V2) returns the one shared instance; makeFactory(null), as
     * produced by an unknown version name, throws "No factory set for null".
     */
    public ODataElementFactory makeFactory(ODataVersion version){
        Object factoryObject = versionFactoryMap.get(version);
        ODataElementFactory factory;
        if(factoryObject != null) {
            factory = ((ODataElementFactory) factoryObject);
        }else{
            throw new RuntimeException("No factory set for " + version);
        }
        return factory;
    }
}
