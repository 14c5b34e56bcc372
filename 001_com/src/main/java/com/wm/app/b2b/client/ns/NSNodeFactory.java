/*
 * Builds client-side namespace nodes: a node type is mapped to a class name, and that class is
 * loaded and its static create(Namespace, Values, ContextWrapper) method is called by reflection.
 * The map, the default node and service class names and the class loader are shared state on the
 * one instance, filled by registerDefaultNSNodes when getInstance first creates it. Lookup goes
 * through the map first and falls back to a default class, chosen by whether the type is an
 * NSServiceType. Every failure is printed and turned into a null result, so callers must check for
 * null.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/*
 * Creates client-side NSNode objects by looking up the class registered for a
 * node type and calling its static create(Namespace, Values, ContextWrapper)
 * method.
 */
public final class NSNodeFactory {
  // singleton
  public static NSNodeFactory getInstance() {
    // Taking the class lock means only one thread can construct the instance and run the default
    // registrations.
    synchronized(NSNodeFactory.class) {
      if (instance == null) {
          instance = new NSNodeFactory();
          instance.registerDefaultNSNodes();
      }
    }
    return instance;
  }

  private static NSNodeFactory instance = null;
  
  private void registerDefaultNSNodes() {

    // Entries are keyed by the type's getValue(), so registering a type a second time replaces the
    // earlier class name; several adapter and flow subtypes share one class here.
    register(NSInterface.TYPE,
             "com.wm.app.b2b.client.ns.ClientInterface");
    register(NSServiceType.create("AdapterService", "unknown"),
             "com.wm.app.b2b.client.ns.ClientPlugInService");
    register(NSServiceType.create("AdapterService", "default"),
             "com.wm.app.b2b.client.ns.ClientPlugInService");
    register(NSServiceType.create("AdapterService", "ODataService"),
             "com.wm.app.b2b.client.ns.ClientPlugInService");
    register(NSServiceType.create("flow", "default"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    register(NSServiceType.create("flow", "webservice"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    register(NSServiceType.create("flow", "restConsumer"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    register(NSServiceType.create("flow", "grpc"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    register(NSServiceType.create("flow", "unknown"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    register(NSServiceType.create("flow", "PointToPointIntegration"),
             "com.wm.app.b2b.client.ns.LazyClientFlowService");
    
    // Any NSServiceType whose value is not in the map falls back to this class rather than to the
    // general default below.
    registerDefaultService("com.wm.app.b2b.client.ns.ClientService");

    register(NSRecord.TYPE, "com.wm.app.b2b.client.ns.ClientRecord");
    register(NSField.TYPE, "com.wm.app.b2b.client.ns.ClientField");
    register(NSSchema.TYPE, "com.wm.app.b2b.client.ns.ClientSchema");
    register(NSTriggerType.create("broker-trigger"),
             "com.wm.app.b2b.client.ns.ClientBrokerTrigger");
    register(NSTriggerType.create("jms-trigger"),
            "com.wm.app.b2b.client.ns.ClientJMSTrigger");
    register(NSTriggerType.create("mqtt-trigger"),
            "com.wm.app.b2b.client.ns.ClientMQTTTrigger");
    register(NSTriggerType.create("streaming-trigger"),
            "com.wm.app.b2b.client.ns.ClientStreamingTrigger");
    register(NSWSDescriptor.TYPE,
             "com.wm.app.b2b.client.ns.ClientWebServiceDescriptor");
    register(NSRESTDescriptor.TYPE,
            "com.wm.app.b2b.client.ns.ClientRESTDescriptor");
    register(NSRESTResource.TYPE,
            "com.wm.app.b2b.client.ns.ClientRESTResource");

    // Any non-service type that is not in the map falls back to this class.
    registerDefault("com.wm.app.b2b.client.ns.ClientPlugInNode"); 
  }

  private Map nsTypesAndNSNodes = new HashMap();
  private String defaultNSNode =  null;
  private String defaultNSService = null;
  /**
   * Starts as the loader that loaded this factory; registerClassLoader replaces it for every later
   * create call.
   */
  private ClassLoader classLoader = getClass().getClassLoader();

  private NSNodeFactory() {
  }
  
  public void registerClassLoader(ClassLoader aClassLoader) {
    classLoader = aClassLoader;
  }

  public boolean register(NSType nodeType, String nsNodeClassName) {
    // A null nodeType throws here, since getValue() is called on it; the result is always true.
    nsTypesAndNSNodes.put(nodeType.getValue(), nsNodeClassName);
    return true;
  }

  public void registerDefault(String anNSNodeClassName) {
    defaultNSNode = anNSNodeClassName;
  }

  public void registerDefaultService(String anNSNodeClassName) {
    defaultNSService = anNSNodeClassName;
  }

  /**
   * Example: NSServiceType.create("flow", "grpc") is in the map and resolves to
   * LazyClientFlowService. A service type that was never registered resolves to ClientService, and
   * any other unregistered type resolves to ClientPlugInNode.
   */
  public NSNode create(NSType nsType, Namespace aNamespace, Values aValues,
                       ContextWrapper aContextWrapper){

    if (nsType == null) {
      System.out.println("ASSERT in NSNodeFactory.create(): NSType is null.");
      return null;
    }
    
    String className = null;
    
    // If a type was registered with a null class name, that null is used here and the overload
    // below returns null.
    if (nsTypesAndNSNodes.containsKey(nsType.getValue())) {
      className = (String) nsTypesAndNSNodes.get(nsType.getValue());
    }
    else {
      if (nsType instanceof NSServiceType) {
        className = defaultNSService;
      }
      else {
        className = defaultNSNode;
      }
    }
        
    return create(className, aNamespace, aValues, aContextWrapper);
  }
  
  private NSNode create(String  nsNodeClassName,
                        Namespace aNamespace,
                        Values aValues,
                        ContextWrapper aContextWrapper){

    if (nsNodeClassName == null) {
      System.out.println("ASSERT in NSNodeFactory.create(): nsNodeClassName is null.");
      return null;
    }

    try {
      // Uses whatever loader is current at call time, so registerClassLoader must run before the
      // nodes it should load are created.
      Class nsNodeClass = classLoader.loadClass(nsNodeClassName);
      Class[] parameterTypes = 
        {
          Namespace.class, Values.class, ContextWrapper.class
        };
    
      // getDeclaredMethod finds only a method declared on this exact class with exactly these
      // parameter types; an inherited create is not found and ends in the NoSuchMethodException
      // branch.
      Method factoryMethod = nsNodeClass.getDeclaredMethod("create", parameterTypes);
      Object[] parameters = 
        {
          aNamespace, aValues, aContextWrapper
        };

      // The null receiver works only because create is expected to be static, and the result must
      // be an NSNode for the cast to succeed.
      return (NSNode) factoryMethod.invoke(null, parameters);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      return null;
    } catch (InvocationTargetException e) {      
      e.printStackTrace();
      return null;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return null;      
    }
  }
}
