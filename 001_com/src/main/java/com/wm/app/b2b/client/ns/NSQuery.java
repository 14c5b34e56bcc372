package com.wm.app.b2b.client.ns;

import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.openapi.NSProviderDescriptor;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.RestResourceAttribute;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side namespace that answers node and package queries by invoking server services through
 * the context. Nodes are kept in the NodeCache, keyed by this query plus the node name, while
 * packages are kept per instance in packagesCache.
 */
public class NSQuery extends Namespace {

    private ContextWrapper   context;

    /** Cache of packages, entries are String (package name) = NSPackage */
    private ConcurrentHashMap packagesCache = new ConcurrentHashMap(11);

    /** Root of the namespace hierarchy. */
    NSInterface root = ClientInterface.create(this, null);

    final NSName svcGetNode       = NSName.create("wm.server.ns:getNode");
    final NSName svcGetNodes      = NSName.create("wm.server.ns:getNodes");
    final NSName svcGetNodeList   = NSName.create("wm.server.ns:getNodeList");
    final NSName svcGetRegistry   = NSName.create("wm.server.schema:getRegistry");

    final String REGISTRY = "registry";
    final String DOMAIN = "domain";


    public NSQuery(WmConnection ctx) {
        context = new ContextWrapper(ctx);
    }

   /**
   * Constructs a new query with the given context.
   *
   * @param ctx The context to execute requests in.
   */
  public NSQuery(Context ctx) {
    context = new ContextWrapper(ctx);
  }

  /**
   * Empties containers involved in this object.
   */
  public synchronized void clearCache() {
      // Nodes are dropped first, then packages, then a fresh root is built. Everything after this
      // is loaded from the server again on demand.
      getNodeCache().clearCache();
      packagesCache.clear();
      root = ClientInterface.create(this, null);
  }

  /**
   * Sets the context of this object.
   *
   * @exclude
   */
  public void setContext(WmConnection ctx) {
      context.setContext(ctx);
  }

    /**
     * Invokes the WmConnection. This function is called internaly.
     */
    private Values invoke1(NSName svc, String name, Object val) {
        return this.context.invoke(svc, name, val);
    }

    /**
     * Invokes the WmConnection. This function is called internaly.
     */
    Values[] invoke2(NSName svc, String name, Object val, String outName) {
        Values out = this.context.invoke(svc, name, val);
        // Gives null when the output has no entry under outName.
        return(Values[])out.get(outName);
    }

    Values[] invoke3(NSName svc, Values in, String outName) {
        Values out = this.context.invoke(svc, in);
        return (Values[]) out.get(outName);
    }

   /**
    * Returns the name of the given interface, whose nodes are asked for,
    * or null if it is the root node.
    */
   public String getIntName(NSName parent) {
       if (parent == null || parent.isRoot())
          return null;

      return parent.getFullName();
   }

    public synchronized void refreshSchemaRegistry() {
                IData result = null;
                // Sends an empty input document. Each of the registry and domain parts is applied
                // only when it is present and non-null, so a missing part leaves the previous
                // SchemaRegistry state in place.
                result = context.invoke(svcGetRegistry.getFullName(), null, IDataFactory.create(0));
                IDataCursor cr = result.getCursor();
                if (cr.first(REGISTRY)) {
                        IData data = (IData) cr.getValue();
                        if (data != null) {
                                SchemaRegistry.setIData(data);
                        }
                }

                // first() looks up the key by name from the start, so the order of the two keys in
                // the result does not matter.
                if (cr.first(DOMAIN)) {
                        IData data = (IData) cr.getValue();
                        if (data != null) {
                                SchemaRegistry.setDomainIData(data);
                        }
                }
    }


    /**
    * Calls a query service to get nodes from the server. Nodes not yet cached
    * are created and cached, and every node is inserted into its parent interface.
    */
    public NSNode[] serverGetNodes(NSName parent,
                                NSPackage pkg,
                                NSType[] filter) {
        Values in = new Values();

        // A null parent gives a null interface name, which stands for the root.
        in.put("interface", getIntName(parent));
        if (pkg != null) {
           String pkgName = pkg.getName();
           // An empty package name is treated the same as no package, and the key is left out.
           if (pkgName != null && pkgName.length() > 0) {
              in.put("package", pkgName);
           }
        }
        if (filter != null) {
           in.put("filter", filter);
        }

        // When the server returns no "nodes" entry, this method returns null rather than an empty
        // array.
        Values[] node = invoke3(svcGetNodes, in, "nodes");
        if (node == null)
            return null;

        // For a null parent, getNode returns the root. Every returned node is inserted into this
        // parent.
        ClientInterface parentInterface = (ClientInterface)getNode(parent);

        NSNode[] ret = new NSNode[node.length];
        for (int i = 0; i < node.length; i++) {

                Values nodeValues = node[i];
                //convert the nsName string from the server to an NSName
                NSName nm = NSName.create(nodeValues.getString("node_nsName"));


                // A node already cached is reused as the same object, so existing references and
                // listeners stay valid. Only nodes created here are added to the cache.
                ret[i] = getNodeCache().get(createKey(nm));

                if (ret[i] == null) {
                        // No out values are passed, so nodes built here get no lock state from a
                        // LOCK_STATUS entry.
                        ret[i] = createNSNode(nodeValues, pkg, null);

                        if (ret[i] != null)
                                // cache the nodes
                                getNodeCache().cacheNode(createKey(nm), ret[i]);
                }

                //we put the node in its parent
                parentInterface.insertNode(ret[i]);
        }
        return ret;
    }


    protected  NodeCache.ServerAndNameKey createKey(NSName aName) {
        return new NodeCache.ServerAndNameKey(this, aName);
    }

    /**
    * Calls a query service to get node stubs from the server. Values in the array
    * are NSNodeStub or a subclass of NSNodeStub, depending on the node type.
    */
    public NSNode[] serverGetNodeStubs(NSName parent,
                                NSPackage pkg,
                                NSType[] filter) {
        Values in = new Values();

        in.put("interface", getIntName(parent));
        if (pkg != null) {
           String pkgName = pkg.getName();
           if (pkgName != null && pkgName.length() > 0) {
              in.put("package", pkgName);
           }
        }
        if (filter != null) {
           in.put("filter", filter);
        }

        Values[] node = invoke3(svcGetNodeList, in, "nodeList");
        if (node == null)
            return null;

        // Loads the parent into the cache, from the server if needed. The stubs themselves are
        // never cached or inserted into the parent.
        getNode(parent);
        NSNode[] ret = new NSNode[node.length];

        for (int i = 0; i < node.length; i++) {
            //get the node_nsName
            Values nodeValues = node[i];
            NSName name  =  NSName.create(nodeValues.getString("node_nsName"));
                //get the node_type
            NSType passedNSType = (NSType) nodeValues.get("node_type");

            // A new NSType is built from the type and subtype of the server value. The branches
            // below compare it with equals against each TYPE constant.
            NSType type = NSType.create(passedNSType.getType(), passedNSType.getSubType());

            NSNodeStub stub;
                if (type.equals(NSService.TYPE)) {
                                        // Service stubs also carry the service type, parsed from
                                        // the same node values.
                                        NSServiceType svcType = NSServiceType.create(nodeValues);
                                        stub = new NSNodeStub(pkg, name, type, svcType);
                } else if (type.equals(NSRecord.TYPE)) {
                                        stub = new NSRecordStub(pkg, name, type);
                                        Object o = nodeValues.get("eventDescription");
                                        EventDescription ed = null;
                                        if (o != null) {
                                                ed = EventDescription.create((Values)o);
                                        }
                                        ((NSRecordStub)stub).setEventDescription(ed);

                                        //adding setNotificationRecordFlag
                                        Boolean notificationFlag = (Boolean)nodeValues.get("NotificationDocument");
                                        ((NSRecordStub)stub).setNotificationRecordFlag(notificationFlag);

                                        //adding setXmlRecordFlag
                                        Boolean xmlFlag = (Boolean)nodeValues.get("field_is_xml_content");
                                        ((NSRecordStub)stub).setXmlRecordFlag(xmlFlag);

                                        //adding setIsJson
                                        Boolean jsonFlag = (Boolean)nodeValues.get("field_is_jsonSchema");
                                        ((NSRecordStub)stub).setIsJson(jsonFlag);
                      // The role is applied only when the server sends a Byte. Any other value is
                      // ignored.
                      o = nodeValues.get("role");
                      if (o instanceof Byte) {
                              ((NSRecordStub)stub).setRole((Byte)o);
                      }

                                } else if (type.equals(NSField.TYPE)) {
                                        stub = new NSFieldStub(pkg, name, type);
                                        Object o = nodeValues.get("role");
                                        if (o instanceof Byte) {
                                                ((NSFieldStub)stub).setRole((Byte)o);
                                        }
                } else if (type.equals(NSTrigger.TYPE))  {
                                        NSTriggerType triggerType = NSTriggerType.create(nodeValues);
                                        stub = new NSTriggerStub(pkg, name, type, triggerType, nodeValues);
                                } else if (type.equals(NSWSDescriptor.TYPE)) {
                                        stub = new NSWSDescriptorStub(pkg, name, type, nodeValues);

                                } else if (type.equals(NSRESTDescriptor.TYPE)) {
                                        stub = new NSRESTDescriptorStub(pkg, name, type, nodeValues);
                                } else if(type.equals(NSWebSocketEndpoint.TYPE)) {

                                	// Endpoint stubs use the full node values when the node can be
                                	// loaded, otherwise the listed values. This costs a cache
                                	// lookup, or a server call, for each endpoint in the list.
                                	NSNode nsNode=serverGetNode(name);
                                	stub=new NSWebSocketEndpointStub(pkg, name, type, nsNode != null ? nsNode.getValues() : nodeValues);

                } else {
                        stub = new NSNodeStub(pkg, name, type);
                }

                //set the lock state for node as returned from server
                Integer lockStatusInteger = (Integer)nodeValues.get("LOCK_STATUS");
                // The stub's lock state is changed only when the server reports LOCK_STATUS.
                if (lockStatusInteger != null) {
                        int lockType = lockStatusInteger.intValue();
                        stub.gLockState = lockType;
                }

                ret[i] = stub;
        }

        return ret;
    }


    public boolean stubNode(NSNode node) {
        return this.getNodeCache().stubNode(node);
    }

    public boolean stubNode(NSName node) {
        // Returns true for a null name, and also for a node that is not cached, without touching
        // the cache.
        if (node == null) return true;
        NSNode cachedNode = getCachedNode(node);
        if (cachedNode != null) return this.getNodeCache().stubNode(cachedNode);
        return true;
    }

    //not synchronized
    public NSNode createNSNode(Values nodeValues, NSPackage nsPackage, Values out) {

            String nodeType = nodeValues.getString("node_type");
            String nodeSubType = nodeValues.getString("node_subtype");

            NSType type = null;

            if (nodeType.equals("service")) {
                    String serviceType = nodeValues.getString("svc_type");
                    String serviceSubType = nodeValues.getString("svc_subtype");

                    type = NSServiceType.create(serviceType, serviceSubType);
            } else if (nodeType.equals("webMethods/trigger")) {
                    String triggerType = nodeValues.getString("trigger_type");

                    type = NSTriggerType.create(triggerType);
            } else {
                    type = NSType.create(nodeType, nodeSubType);
            }

            Integer lockStatusInteger = null;
            if (out != null) {
              lockStatusInteger = (Integer)out.get("LOCK_STATUS");
            }
            NSNode node = NSNodeFactory.getInstance().create(type, this, nodeValues, context);
            // Only interface nodes receive nsPackage here.
            if ((node instanceof NSInterface) && (nsPackage != null)) {
                    node.setPackage(nsPackage);
            }

            if (lockStatusInteger != null) {
                    int lockType = lockStatusInteger.intValue();
                    node.gLockState = lockType;
            }

            return node;
    }


    /**
    * Returns the given node, from the cache if present, otherwise from the server.
    */
    public NSNode serverGetNode(NSName nsName) {
    //we will have a look at the cache first
            NSNode existingNode = getNodeCache().get(createKey(nsName));

            if (existingNode != null) {
                    return existingNode;
            }

            NSNode node  =  null;
            try {

                    //if that wasn't in the cache, we will get it from the server
                    Values out =  invoke1(svcGetNode, "name", nsName.toString());

                    Values nodeValues = (Values)out.get("node");

                    // A missing or empty "node" entry means the node does not exist, and null is
                    // returned.
                    if (nodeValues == null || nodeValues.isEmpty()) {
                            return null;
                    }
                    node = createNSNode(nodeValues, null, out);

                    //cache the node we got from the server
                    getNodeCache().cacheNode(createKey(nsName), node);
            }
            catch (NSRuntimeException nsr) {
                    // A runtime failure of the lookup also gives null, so callers cannot tell it
                    // apart from a missing node.
                    return null;
            }
            return node;
    }


    /*  Returns an array of packages. */
    public synchronized NSPackage[] serverGetPackages() {
            // Packages are looked up by name in the cache. An existing NSPackage instance is
            // returned again, so repeated calls yield the same objects. Packages no longer on the
            // server stay cached until the cache is cleared.
            Values out = Values.use(context.invoke("wm.server.ns:getEnabledPackages", null, null));

            Values[] pkgsDataFromServer = (Values[]) out.get("packages");

            NSPackage[] allNSPackages = new NSPackage[pkgsDataFromServer.length];

            for (int i = 0; i < allNSPackages.length; i++) {

                    String pkgNameFromServer = pkgsDataFromServer[i].getString("pkg_name");

                    Object cachedPackage = packagesCache.get(pkgNameFromServer);
                    if (cachedPackage == null) {
                            allNSPackages[i] = (NSPackage) new Package(pkgsDataFromServer[i]);
                            // The entry is stored under the package's own name, while the lookup
                            // above uses pkg_name.
                            packagesCache.put(allNSPackages[i].getName(), allNSPackages[i]);
                    }
                    else {
                            allNSPackages[i] = (NSPackage) cachedPackage;
                    }
            }

            return allNSPackages;
    }

    public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] filter){
            NSNode[] node = serverGetNodes(ifc.getNSName(), pkg, filter);
            // The result is sorted. A null array from serverGetNodes is passed on to the sort.
            return(NSNode[])QuickSort.sort(node);
    }

    public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType[] filter){
            NSNode[] node = serverGetNodeStubs(ifc.getNSName(), pkg, filter);
            return(NSNode[])QuickSort.sort(node);
    }

    /**
    * Returns the root of the namespace hierarchy.
    *
    * @return The hierarchy root.
    */
    public NSInterface getRootNode() {
            return root;
    }

    public NSNode getNode(NSName name) {
        // A null name stands for the root, which is never fetched from the server.
        if (name == null) return root;
        NSNode cachedNode = getCachedNode(name);
        if (cachedNode != null) return cachedNode;
        return serverGetNode(name);
    }

    protected NSNode getCachedNode(NSName name) {
        return getNodeCache().get(createKey(name));
    }

    /**
    * Not supported; returns null for a null array of names.
    */
    public IData getNodes(NSName[] names)  {
            // Gives null only for a null array. Any other input throws.
            if (names == null) {
                return null;
            }
            throw new UnsupportedOperationException();
    }


    public void putNode(NSNode node) {
        putNode(node, false);
    }

    public void putNode(NSNode node, boolean unlock) {
      putNode(node, unlock, false);
    }

    public IData putNode(NSNode node, boolean unlock, boolean giveFeedBack)  {
        // remove the node from the cache before saving it
        getNodeCache().uncacheAndUnregisterNode(createKey(node.getNSName()), node);

        Values in = node.getValues();
        if (unlock) {
                // The flag is sent as the string "true" and only when unlock is requested.
                // Otherwise the server is not told to unlock.
                in.put("UNLOCK_REQUIRED", "true");
        }
        Values result = context.invoke("wm.server.ns:putNode", null, in.getIData());

        // cache the saved node again
        getNodeCache().cacheNode(createKey(node.getNSName()), node);
        return result;
    }


    public IData makeNode(NSNode node) {
        Values in = node.getValues();
        // Creation always asks the server to lock the new node.
        in.put("LOCK_REQUIRED", "true");
        Values out = Values.use(context.invoke("wm.server.ns:makeNode", null, in.getIData()));

        getNodeCache().cacheNode(createKey(node.getNSName()), node);

        return out;
    }

    public IData makeNodes(IData nodesData) {
        return Values.use(context.invoke("wm.server.nsimpl:makeNodes", null, nodesData));
    }

    public boolean nodeExists(NSName name) {

        Object[][] o = {
                { "service", name }
        };

        Values in = new Values(o);

        String serviceName = "wm.server.ns:nodeExists";
        Values out = Values.use(context.invoke(serviceName, null, in.getIData()));
        String status = out.getString("status");
        // Only a status of exactly "true" counts as existing. A missing status gives false.
        return (status != null && status.equals("true"));

    }

    public IData nodeExists(NSName[] nsnames) {
        throw new UnsupportedOperationException();
    }

    public void deleteNode(NSNode node) {
        deleteNode(node, false);
    }

    /**
     * Deletes the node on the server. For publishable records the isCascaded
     * flag is passed along.
     */
    public void deleteNode(NSNode node, boolean shouldCascade) {
       NSName name = node.getNSName();
       Object[][] o = {
          { "node_nsName", name },
          { "node_pkg", node.getPackage().getName() }
       };
       IData input = IDataFactory.create(o);

       // isCascaded is added only for publishable records, appended after the last existing key.
       if (ClientRecord.isPublishableRecord(node)) {
          IDataCursor cursor = input.getCursor();
          cursor.last();
          cursor.insertAfter("isCascaded", shouldCascade);
          cursor.destroy();
       }
       context.invoke("wm.server.ns:deleteNode", null, input);

       // The cache is updated only after the server call returns. If the call throws, the node
       // stays cached.
       getNodeCache().uncacheAndUnregisterNode(createKey(name), node);
    }

    public IData deleteNodes(IData input) {
       return context.invoke("wm.server.nsimpl:deleteNodes", null, input);
    }

    public void copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName) {
            copyNode(oldNSNode, newNSPackage, newNSName, false);
    }

    /**
     * Copies the node on the server. For publishable records the isCascaded
     * flag is passed along.
     */
    public IData copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean shouldCascade) {
            Object[][] o = {
                    { "source", oldNSNode.getNSName() },
                    { "targetpkg", newNSPackage.getName() },
                    { "target", newNSName }
            };

            IData input = IDataFactory.create(o);

            if (ClientRecord.isPublishableRecord(oldNSNode)) {
               IDataCursor cursor = input.getCursor();
               cursor.last();
               cursor.insertAfter("isCascaded", shouldCascade);
               cursor.destroy();
            }

            // The copy is not cached here and is loaded on first access.
            IData output = context.invoke("wm.server.ns:copyNode", null, input);

            return output;
    }

    public IData copyNodes(IData input) {
            return context.invoke("wm.server.nsimpl:copyNodes", null, input);
    }


    public void moveNode( NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean preserveLockState)
    {
       NSName oldNSName = oldNSNode.getNSName();
       Object[][] o = { { "source", oldNSName }, { "targetpkg", newNSPackage.getName() },
                        { "target", newNSName }, { "preserveLockState", String.valueOf(preserveLockState)} };
       // preserveLockState is sent as the string "true" or "false".
       context.invoke("wm.server.ns:moveNode", null, new Values(o).getIData());

       // uncache oldNSName
       getNodeCache().uncacheAndUnregisterNode(createKey(oldNSName), oldNSNode);
    }

    public IData moveNodes(IData input) {
       return Values.use(context.invoke("wm.server.ns.dependency:moveNodes", null, input));
}

    public byte[] exportNode(NSNode node) {
            NSName name = node.getNSName();

            Object[][] o = {
                    { "nodename", name },
                    { "pkgname", node.getPackage().getName() }
            };
            String serviceName = "wm.server.ns:exportNode";
            Values out = Values.use(context.invoke(serviceName,null, new Values(o).getIData()));

            // Null when the server sends no "zipdata".
            return (byte[])out.get("zipdata");

    }

    public byte[] exportPackage(NSPackage nsPackage) {
            String name = nsPackage.getName();

            Object[][] o = {
                    { "pkgname", name }
            };
            String serviceName = "wm.server.ns:exportPackage";
            Values out = Values.use(context.invoke(serviceName, null, new Values(o).getIData()));

            return (byte[])out.get("zipdata");
    }

    /**
     * Nothing is registered on the client side. All three register methods report false.
     */
    public boolean registerRecord(NSRecord record) throws NSException {
            return false;
    }

    public boolean registerSchema(NSSchema schema) throws NSException {
            return false;
    }

    public boolean registerField(NSField field) throws NSException {
            return false;
    }


    /**
    * Creates a new NSService object from a name. This is for use by
    * NSService's createService method.
    */
    public NSService createService(NSPackage pkg, NSName name, NSServiceType serviceType) {
            // Returns null for any service type that is not flow, Java or spec.
            if (serviceType.isFlowService())
                    return ClientFlowService.create(this, pkg, name,context);
            else if (serviceType.isJavaService() || serviceType.isSpecService())
                    return ClientService.create(this, pkg, name, serviceType, context);

            return null;
    }

    /**
    * Creates a new NSWSDescriptor object from a name. This is for use by
    * NSWSDescriptor's createWSDescriptor method.
    * @param   name    nsName of the new node
    * @param   pkg     NSPackage where new node is located
    */
    public NSWSDescriptor createWSD(NSPackage pkg, NSName name) {
            IData data = IDataFactory.create();
            IDataCursor cursor= data.getCursor();
            cursor.insertAfter("node_nsName", name);
            // node_pkg holds the NSPackage object here, whereas the REST descriptor factories
            // store the package name.
            cursor.insertAfter("node_pkg", pkg);
            cursor.insertAfter("node_type", NSWSDescriptor.TYPE);
            cursor.insertAfter("version", NSWSDescriptor.CURRENT_VERSION);
            cursor.destroy();
            return NSWSDescriptor.create(this, data);
    }

    /**
    * Creates a new NSRESTDescriptor object from a name. This is for use by
    * NSRESTDescriptor's createDescriptor method.
    * @param   name    nsName of the new node
    * @param   pkg     NSPackage where new node is located
    */
    public NSRESTDescriptor createRSD(NSPackage pkg, NSName name) {
            IData data = IDataFactory.create();
            IDataCursor cursor= data.getCursor();
            cursor.insertAfter("node_nsName", name);
            cursor.insertAfter("node_pkg", pkg.getName());
            cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
            cursor.destroy();

        NSRESTDescriptor restDescriptor = NSRESTDescriptor.create(this, data);

        // New descriptors start with empty application and general info.
        restDescriptor.setAppInfo(new RESTApplicationInfo());
        restDescriptor.setGeneralInfo(new RESTGeneralInfo());

            return restDescriptor;
    }

    /**
     * Creates a new restv2Descriptor object from a name.
     * @param   name    nsName of the new node
     * @param   pkg     NSPackage where new node is located
     */
    public NSRESTV2Descriptor createRAD(NSPackage pkg, NSName name) {
        IData data = IDataFactory.create();
        IDataCursor cursor= data.getCursor();
        cursor.insertAfter("node_nsName", name);
        cursor.insertAfter("node_pkg", pkg.getName());
        cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
        cursor.destroy();

        NSRESTV2Descriptor restDescriptor = NSRESTV2Descriptor.create(this, data);
        restDescriptor.setAppInfo(new RESTApplicationInfo());
        restDescriptor.setGeneralInfo(new RESTGeneralInfo());
        return restDescriptor;
    }

    /**
     * Creates a new Rest API Descriptor object based on specified rad type.
     * @return NSRestDescriptor
     */
    public NSRESTDescriptor createRAD(NSPackage pkg, NSName name, RESTDescriptorType radType) {
        IData data = IDataFactory.create();
        IDataCursor cursor= data.getCursor();
        cursor.insertAfter("node_nsName", name);
        cursor.insertAfter("node_pkg", pkg.getName());
        cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);

        NSRESTDescriptor restDescriptor = null;
        // LEGACY_RAD gets no subtype. RESTV2_RAD and SWAGGER_RAD get the subtype
        // "restv2Descriptor", and SWAGGER_RAD also marks radSource as "swagger". Each branch
        // destroys the cursor after its last insert.
        switch (radType) {
            case LEGACY_RAD :
                restDescriptor = NSRESTDescriptor.create(this, data);
                cursor.destroy();
                break;
            case RESTV2_RAD :
                cursor.insertAfter("node_subtype", "restv2Descriptor");
                cursor.destroy();
                restDescriptor = NSRESTV2Descriptor.create(this,data);
                break;
            case SWAGGER_RAD :
                cursor.insertAfter("node_subtype", "restv2Descriptor");
                cursor.insertAfter("radSource", "swagger");
                cursor.destroy();

                restDescriptor = NSRESTV2Descriptor.create(this,data);
                break;
        }
        restDescriptor.setAppInfo(new RESTApplicationInfo());
        restDescriptor.setGeneralInfo(new RESTGeneralInfo());
        return restDescriptor;
    }

    /**
     * Creates a NSProviderDescriptor (rad) object from a name.
     */
    public APIDescriptor createOpenAPIRAD(NSPackage pkg, NSName name, RESTDescriptorType radType) {
        IData data = IDataFactory.create();
        IDataCursor cursor= data.getCursor();
        cursor.insertAfter("node_nsName", name);
        cursor.insertAfter("node_pkg", pkg.getName());

          return NSProviderDescriptor.create(this, data);

    }


    /**
    * Creates a new NSRESTResource object from a name. This is for use by
    * NSRESTResource's createRestResource method.
    * @param   name    nsName of the new node
    * @param   pkg     NSPackage where new node is located
    */
    public NSRESTResource createRESTResource(NSPackage pkg, NSName name) {
            return createRESTResource(pkg, name, IDataFactory.create());
    }

    /**
     * Creates a new NSRESTResource object from a name and idata. This is for
     * use by NSRESTResource's createRestResource method.
     * @param   name    nsName of the new node
     * @param   pkg     NSPackage where new node is located
     */
    public NSRESTResource createRESTResource(NSPackage pkg, NSName name, IData input){
        // A null input is replaced by a new empty document.
        if (input == null)
            input = IDataFactory.create();
        IDataMap data = new IDataMap(input);
        data.put("node_nsName", name);
        data.put("node_pkg", pkg.getName());
        data.put("node_type", NSRESTResource.TYPE);

        RESTResource resource = new RESTResource(name.getFullName());
        data.put("restResource", resource.getIData());
        // For the name "a.b:res", the document type becomes "a.b.res_.docTypes:res".
        data.put("assocdoctypename", getDocName(name.getFullName()));
        boolean isJsonApi = data.getAsBoolean("isjsonapi");
        if (isJsonApi) {
            // The identifier defaults to "id" when absent or empty. putIfAbsent keeps any value
            // the caller already set.
            String uID = data.getAsNonEmptyString("uniqueidentifier", "id");
            data.putIfAbsent("uniqueidentifier", uID);
            // Without a source document type, the attributes list is seeded with one String
            // attribute named after the identifier, unless attributes are already given.
            if (data.getAsNonEmptyString("srcdoctypename") == null) {
                IDataArray attributes = new IDataArray();
                attributes.add(new IDataMap(new RestResourceAttribute(uID, "String", null,  null).getIData()));
                data.putIfAbsent("attributes", attributes.toIDataArray());
            }
        }

        return NSRESTResource.create(this, data.getIData());
    }

        public List<String> getSupportedDataTypes() {
                return NSRESTResource.supportedDataTypes;
        }


    private String getDocName(String resourcename){
        NSName nsName = NSName.create(resourcename);
        String interfaceName = nsName.getInterfaceName().toString();
        String rName = nsName.getNodeName().toString();
        return NSName.create(interfaceName + "." + rName + "_.docTypes", rName).toString();
    }


    public NSTrigger createTrigger(NSPackage pkg, NSName name) throws ServiceException {
        // Triggers created without an explicit type are broker triggers.
        return createTrigger(pkg, name, NSTriggerType.create("broker-trigger"));
    }

    /**
    * Helper method for creating new triggers.
    * @exclude
    */
    public NSTrigger createTrigger(NSPackage pkg, NSName name, NSTriggerType triggerType) throws ServiceException {
            IData data = IDataFactory.create();
            IDataCursor cursor= data.getCursor();
            cursor.insertAfter("node_nsName", name);
            // node_pkg holds the NSPackage object here, not its name.
            cursor.insertAfter("node_pkg", pkg);
            cursor.insertAfter("node_type", NSTrigger.TYPE);
            cursor.insertAfter("trigger_type", triggerType);
            cursor.insertAfter("trigger", IDataFactory.create());
            cursor.destroy();
            // JMS and MQTT triggers get their own classes. Every other type becomes a broker
            // trigger.
            if (triggerType.isJMSTrigger())
                    return ClientJMSTrigger.create(this, data);

            else if (triggerType.isMQTTTrigger()) {
                return ClientMQTTTrigger.create(this, data);
            } else
                    return ClientBrokerTrigger.create(this, data);
    }

   /**
    * Creates a new NSInterface object from a name. This is for use by
    * NSInterface's createInterface method.
    */
    public NSInterface createInterface(NSPackage pkg, NSName name) {
        return ClientInterface.create(this, pkg, name);
    }

   /**
    * Returns all packages defined on the server.
    */
    public NSPackage[] getAllPackages() {
        NSPackage[] pkgs = serverGetPackages();
        return (NSPackage[])QuickSort.sort(pkgs);
    }

    /**
     * Returns the NSPackage with the given name. Packages are cached, so this
     * method may return a cached NSPackage.
     */
   public NSPackage getPackage(String name) {
       if (name == null)
          return null;
       synchronized (this) {
          // The full package list is loaded under the lock only while the cache is empty. The
          // lookup below runs outside the lock. A name unknown after loading gives null and does
          // not cause a reload.
          if (packagesCache.size() == 0) {
             getAllPackages();
          }
       }
       return(NSPackage) packagesCache.get(name);
   }

    /**
     * Clears cache of all packages.
     */
    public synchronized void clearPackageCache() {
              packagesCache.clear();
    }


   /**
    * Creates a package with the given name.
    */
 public NSPackage createPackage( String packageName ) {
     // The server is called only when the package is not already known.
     NSPackage pkg = getPackage( packageName );
     if (pkg == null){
         IData data = IDataFactory.create();
         IDataCursor cursor = data.getCursor();
         cursor.insertAfter("package", packageName );
         cursor.destroy();
         context.invoke(NSName.create("wm.server.packages:packageCreate"),data);
         // After creation the package is activated. The package list is then reloaded so that the
         // lookup below finds the new package in the cache.
         activatePackage(packageName);
         getAllPackages();
     }

     pkg = getPackage(packageName);
     return pkg;
 }

       /**
        * Activate a package
        */
    public void activatePackage(String packageName) {
             IData data = IDataFactory.create();
             IDataCursor cursor = data.getCursor();
             cursor.insertAfter("package", packageName);
             cursor.destroy();
             context.invoke(NSName.create("wm.server.packages:packageActivate"),data);
    }


   /**
    * Removes the package from the package cache.
    */
    public void deletePackage( NSPackage pkg) {
        // Removes the package from the cache only. The server is not called.
        packagesCache.remove(pkg.getName());
    }

    public void registerNSNodeListener(Object listener, NSNode node) {
            getNodeCache().registerNSNodeListener(listener, node);
    }

    public void unregisterNSNodeListener(Object listener, NSNode node) {
            getNodeCache().unregisterNSNodeListener(listener, node);
    }

    public void unregisterNSNodesListeners(Object[] listeners, NSNode[] nodes) throws ServiceException {
        // A null array, or arrays of unequal length, unregister nothing. Listeners and nodes are
        // paired by index.
        if (listeners == null || nodes == null || listeners.length != nodes.length)
            return;

        for (int i = 0; i < listeners.length; i++) {
            Object listener = listeners[i];
            getNodeCache().unregisterNSNodeListener(listener, nodes[i]);
        }
    }


    // cache related methods
    public void setCacheSize(int newSize) {
        getNodeCache().setCacheSize(newSize);
    }

    public int getCacheSize() {
        return getNodeCache().getCacheSize();
    }

    public void sweepCache(String packageName) {
        getNodeCache().sweepCache(packageName);
    }

    public void sweepCache() {
                getNodeCache().sweepCache();
        }


    public void touchNode(NSNode node) {
        getNodeCache().touchNode(node);
    }



    /**
     * Returns the most recent copy of the node, either from the server or the
     * local cache, and replaces the old node with the new one.
     * <p>
     * Note: Any objects holding references to the old node should be careful to
     * switch to the new one.
     */
    public NSNode refreshNode(NSNode node) {
        NSName nsName = node.getNSName();

        // The node is removed from the cache first, so getNode below fetches it from the server.
        // The result is usually a different object from the one passed in.
        getNodeCache().uncacheAndUnregisterNode(createKey(nsName), node);
        return getNode(nsName);
    }

    /**
     * Explicitly removes the node with the given name from the cache.
     *
     * @param name name of the node to be uncached
     */
    public void uncacheNode(NSName name) {
        getNodeCache().uncacheNode(createKey(name));
    }


    protected NodeCache getNodeCache() {
            return NodeCache.getInstance();
    }


     /**
      * @exclude
      */
    public void flushCachedNodesAssociatedWithPackage(String pkgName) {
            getNodeCache().flushNodesAssociatedWithPackage(pkgName);
    }


    /**
     * @exclude
     */
    public void flushCachedNodesAssociatedWithPackage(NSPackage nsPackage) {
       getNodeCache().flushNodesAssociatedWithPackage(nsPackage.getName());
   }

    /**
     * An NSPackage built directly from the values of one package returned by the server.
     */
    class Package extends NSPackage {

          Package(Values values) {
            super(values);
          }

    }

}
