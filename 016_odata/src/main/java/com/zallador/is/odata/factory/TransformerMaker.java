/*
 * Eager singleton that maps each OData version to a transformer between WmODataSchema and IData,
 * loading the V2 transformer by reflection when the class initializes.
 */
package com.zallador.is.odata.factory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class TransformerMaker {
    private static final TransformerMaker instance = new TransformerMaker();
    private Map<ODataVersion, Object> versionTransformerMap;

    private TransformerMaker() {
        versionTransformerMap = new HashMap<>();
        instantiateTransformers(ODataVersionHelper.V2);
    }

    /**
     * The class name is fixed, so the version only sets the key. A failure is printed and leaves
     * the map empty, so every makeTransformer call then throws.
     */
    private void instantiateTransformers(ODataVersion version) {
        try {
            Class<?> dataV2TransformerClass = Class.forName("com.zallador.is.odata.elements.v2.TransformerV2");
            Object transformerInstanceV2 = dataV2TransformerClass.getConstructor()
                    .newInstance();
            versionTransformerMap.put(version, transformerInstanceV2);
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException |
                IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static TransformerMaker getInstance(){
        return instance;
    }

    /**
     * All callers share one transformer instance per version, so NSODataService and the facade use
     * the same object. A null version, from an unknown name, throws "No transformer set for null".
     */
    public Transformer makeTransformer(ODataVersion version){
        Object transformerObject = versionTransformerMap.get(version);
        Transformer transformer;
        if(transformerObject != null) {
            transformer = ((Transformer) transformerObject);
        }else{
            throw new RuntimeException("No transformer set for " + version);
        }
        return transformer;
    }
}
