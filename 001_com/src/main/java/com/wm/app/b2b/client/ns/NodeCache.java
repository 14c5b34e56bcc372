package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.CachedNSNodeListener;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This singleton composes objects and resources in order to implement
 * an LRU cache from a prioritized list of {@link NSNode NSNodes} and a 
 * map of server-and-name keys to {@link NSNode NSNodes}.  
 */
public class NodeCache
{
  /**
   * Nodes with these names are never pushed on the cache stack, so size limits and sweeps never
   * stub them.
   */
  private static final String[] nsNamesOfPersistentNSNodes =
  {
    "pub.schema.w3c.april_2000:structures",
    "pub.schema.w3c.april_2000:datatypes",
    "pub.schema.w3c.sep_2000:structures",
    "pub.schema.w3c.sep_2000:datatypes",
    "pub.schema.w3c.oct_2000:structures",
    "pub.schema.w3c.oct_2000:datatypes",
    "pub.schema.w3c:xml",
    "pub.schema.w3c:structures",
    "pub.schema.w3c:datatypes"
  };

  // singleton
  private static NodeCache instance;
  private static Set persistentNodes;

  private static final int DEFAULT_CACHE_SIZE = 100;

  // initial capacity of the node and listener maps
  private static final int INITIAL_MAP_SIZE = 513;

  /**
   * Get an instance of the cache.
   */
  public static NodeCache getInstance()
  {
    return instance;
  }

  // NSNodes are stored in the map keyed by server and fully-qualified name. 

  protected static class ServerAndNameKey 
  {
    private NSQuery server;
    private NSName name;

    public ServerAndNameKey(NSQuery aServer, NSName aName)
    {
      server = aServer;
      name = aName;
    }

    public boolean equals (Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ServerAndNameKey)) {
        return false;
      }
      ServerAndNameKey serverAndNameKey = (ServerAndNameKey)o;
      if (!name.equals(serverAndNameKey.name)) {
        return false;
      }
      if (!server.equals(serverAndNameKey.server)) {
        return false;
      }
      return true;
    }


    public int hashCode () {
      int result;
      result = server.hashCode();
      result = 29 * result + name.hashCode();
      return result;
    }

    /**
     * Shows only the name, so keys for the same name on different servers print identically.
     */
    public String toString() {
      return name.toString();
    }
  }  private Map nodes = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));

  // the entries in the cacheStack are NSNodes, most recently used first.  
  private int cacheSize = DEFAULT_CACHE_SIZE;             // maximum number of nodes cache
  /**
   * Index 0 holds the most recently used node. Eviction works from the end of the list.
   */
  private List cacheStack = Collections.synchronizedList(new ArrayList(DEFAULT_CACHE_SIZE)); // nodes

  /**
   * Maps each node to a Vector of its listeners.
   */
  private Map nsNodesAndListeners = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE)); // for replacing nodes

  /**
   * Clear the cache table, stack and listeners.  One should only call this
   * method with care.
   */
  void clearCache()
  {
    nodes.clear();
    cacheStack.clear();
    nsNodesAndListeners.clear();
  }

  protected void cacheNode(
            ServerAndNameKey aKey,
            NSNode node)
    {
    if (shouldLog()) {
      System.out.println("cacheNode: " + aKey);
      System.out.println("cacheLimit: " + cacheSize);
      System.out.println("cacheSize: " + cacheStack.size());
      printCache();
    }

    // A size of zero turns caching off: the node is neither stored nor registered.
    if (cacheSize == 0)
      return;

    nodes.put(aKey, node);

    node.register();
    touchNode(node);

    // Only the excess is stubbed, oldest first, stopping at index 1 so the node just added at
    // index 0 survives. Example: limit 100 and stack size 102 means two nodes are stubbed,
    // starting at index 101. Vetoed nodes are skipped, so the stack can stay over the limit.
    if (cacheStack.size() > cacheSize) {
      int numExtraNodes =  cacheStack.size() - cacheSize;
      int numExtraNodesUncached = 0;

      // Walking downward keeps the remaining indices valid while stubbed entries are removed from
      // the list.
      for (int i=cacheStack.size()-1; numExtraNodesUncached < numExtraNodes && i >=1; i--) {
        boolean nodeUncached = stubNodeAt(i);
        if (nodeUncached)
          numExtraNodesUncached++;
      }
    }

    if (shouldLog()) {
      printCache();
    }
  }

  NSNode get(ServerAndNameKey aKey) {
    return (NSNode) nodes.get(aKey);
  }

  /**
   * Remove a node from the cache and unregister it.
   *
   * @param aKey the key of the node
   * @param anNSNode the node to remove
   */
  void uncacheAndUnregisterNode (ServerAndNameKey aKey, NSNode anNSNode) {
    uncacheNode(aKey);
    anNSNode.unregister();
  }


  /**
   * This registers a listener so that the replaceNode method gets called on the listener
   * when the node goes away.  Note: interfaces never go away and so they should never be
   * added to the nsNodesAndListeners hashmap.
   *
   * @param listener listener to register for replace events
   * @param node node to be listened to
   */

  void registerNSNodeListener (Object listener, NSNode node)
  {
    // Interfaces are never stubbed, so they never need listeners.
    if (node instanceof NSInterface) {
      return;
    }
    Object existingListeners = nsNodesAndListeners.get(node);
    if (existingListeners == null) {
      Vector newVector = new Vector();
      newVector.addElement(listener);
      nsNodesAndListeners.put(node,newVector);
    }
    else if (existingListeners instanceof Vector) {
      Vector existingVector = (Vector) existingListeners;
      // Adding a listener that is already registered has no effect.
      if (!existingVector.contains(listener)) {
        existingVector.addElement(listener);
      }
    }
  }

  /**
   * Take the given listener off the list of objects to listen to.
   *
   * @param listener listener to unregister
   * @param node node that was being listened to
   */
  void unregisterNSNodeListener (Object listener, NSNode node)
  {
    Object existingListeners = nsNodesAndListeners.get(node);
    if (existingListeners == null) {
      return;
    }
    if (existingListeners instanceof Vector) {
      Vector existingVector = (Vector) existingListeners;
      existingVector.removeElement(listener);
      // Dropping the empty Vector makes stubNode treat the node as having no listeners.
      if (existingVector.isEmpty()) {
        nsNodesAndListeners.remove(node);
      }
    }
  }

  /**
   * Set the maximum size of the cache.
   *
   * @param newSize new cache size
   */
  protected void setCacheSize(int newSize)
  {
    cacheSize = newSize;
    int currentCacheSize = cacheStack.size();
    if (currentCacheSize > cacheSize) {
      // Unlike cacheNode, this loop may stub index 0. It stops when the stack fits or every index
      // has been tried.
      for (int i=currentCacheSize-1; i >= 0 && cacheStack.size() > newSize; i--) {
        stubNodeAt(i);
      }
    }
  }

  /**
   * Get the size of the cache.
   *
   * @return the size of the cache
   */
  int getCacheSize()
  {
    return cacheSize;
  }


  /**
   * Sweep the cache, deleting all nodes from the package passed in
   * from the cache. 
   *
   * @param  packageName  name of the package with cached nodes to be swept
   */
  void sweepCache(String packageName) {

      int size = cacheStack.size();
      String currentPackageName = null;
      NSPackage currentPackage = null;

      // Walks backward because stubbing removes entries from cacheStack.
      for (int i=size-1; i>=0; i--) 
      {
            currentPackage = ((NSNode)cacheStack.get(i)).getPackage();
            //if package object is null. Then the node is not associated with a package.
            //Ignore such a node.
            if(currentPackage == null){
              continue;
            }

            currentPackageName = currentPackage.getName();
            if (currentPackageName.equals(packageName)){
              stubNodeAt(i);
            }

      }

  }

  /**
   * Sweep the cache, pushing all NSNodes out of it.
   */
  void sweepCache() {
    if (shouldLog()) {
      System.out.println("sweepCache started");
      System.out.println("cacheSize = " + cacheStack.size());
      System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
    }
    int size = cacheStack.size();
    for (int i=size-1; i>=0; i--) {
      stubNodeAt(i);
    }

    if (shouldLog()) {
      System.out.println("sweepCache ended");
      System.out.println("cacheSize = " + cacheStack.size());
      System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
    }
  }


  /**
   * Mark a node as having been used recently by moving it to the top of
   * the cache stack, adding it if it is not already there.  Interfaces and
   * persistent nodes are skipped.
   *
   * @param node node to touch
   */
  void touchNode(NSNode node) {
      // Interfaces don't need to register because they never get stubbed

      if (node instanceof NSInterface) {
          return;
      }

      NSName nodeName = node.getNSName();

      // Persistent nodes stay out of the stack, so they are never evicted.
      if (persistentNodes.contains(nodeName)) {
          return;
      }

    // Removing the node first keeps a single stack entry per node.
    synchronized (cacheStack) {
    if (cacheStack.contains(node)) {
      cacheStack.remove(node);
    }

    cacheStack.add(0, node);
    }
  }

  /**
   * Carry out the part of the logic of removing a node from the cache
   * that is independent of the type of node.
   *
   * @param aKey key of the node
   *
   */
  void uncacheNode (ServerAndNameKey aKey) {
    // Removes the entry from both the key map and the stack. Listener registrations are left
    // untouched.
    NSNode node = (NSNode) nodes.remove(aKey);
    cacheStack.remove(node);
  }

  static private void initPersistentNodes() {
      if (persistentNodes != null) {
          return;
      }
      persistentNodes = new HashSet();

      for (int i = 0; i < nsNamesOfPersistentNSNodes.length; i++) {
          String nsNameString = nsNamesOfPersistentNSNodes[i];
          NSName nsName = NSName.create(nsNameString);
          persistentNodes.add(nsName);
      }
  }


  private void printCache() {
    if (!shouldLog())
      return;

    System.out.println("<cache>");
    for (int i=0; i < cacheStack.size(); i++) {
      NSNode node = (NSNode) cacheStack.get(i);
      System.out.println("cache[" + i + "]: " + node.getNSName());
    }
    System.out.println("</cache>");
  }

  /**
   * Replace the node in the i'th position with its stub.
   *
   * @param i index of the node in the cacheStack list
   * @return true if it successfully replaced it
   */
  private boolean stubNodeAt(int i) {
    Object nodeToStub = cacheStack.get(i);
    if (!(nodeToStub instanceof NSNode))
      return false;
    return stubNode((NSNode) nodeToStub);
  }
    
  /**
   * Take the node out of the cache and replace it with its stub in all
   * registered listeners.
   *
   * @param node the node to replace with its stub
   * @return true if the node was stubbed
   */
  boolean stubNode (NSNode node) {
    log("stubNode: " + node.getNSName());

    // With no listeners, the node is just uncached. Otherwise each listener in turn must agree. A
    // veto stops the loop and leaves the node cached, but earlier listeners have already received
    // the stub.
    Object object = nsNodesAndListeners.get(node);
    NSName name = node.getNSName();

    if (object == null) {
      uncacheNode(getKeyFor(node));
      log("no listeners, removing " + name + " from cache anyways.");
      return true;
    }

    if (object instanceof Vector) {
      NSNodeStub stub = createNSNodeStub(node,name);
      Enumeration enumeration = ((Vector) object).elements();

      while (enumeration.hasMoreElements()) {
        // Every registered listener must be a CachedNSNodeListener, or this cast fails.
        CachedNSNodeListener listener = (CachedNSNodeListener) enumeration.nextElement();

        log("listener = " + object);

        if (listener.isOKToReplaceNode()) {
          listener.replaceNode(stub);
        }
        else {
          log("listener vetoed stub of " + name);
          return false;
        }
      }
      // Reached only when every listener accepted the stub.
      uncacheNode(getKeyFor(node));
      nsNodesAndListeners.remove(node);

      log("node successfully stubbed: " + name);
      return true;
    }
    return false;
  }


  private NSNodeStub createNSNodeStub(NSNode aNode, NSName aName) {
    NSPackage nsPackage = aNode.getPackage();
    NSType type = aNode.getNodeTypeObj();
    NSNodeStub stub = null;

    // Only a node whose type equals NSService.TYPE carries its service type into the stub.
    if (!type.equals(NSService.TYPE)) {
      stub = new NSNodeStub(nsPackage,aName, type);
    }

    // otherwise, we need to set its service type.
    else {
      NSService service = (NSService) aNode;
      stub = new NSNodeStub(nsPackage,aName, type, service.getServiceType());
    }
    return stub;
  }

  /**
   * Linear scan comparing by identity. Returns null when the node is not in the map.
   */
  private ServerAndNameKey getKeyFor(NSNode aNode) {
    Iterator   iterator;
    Map.Entry  entry;

    synchronized (nodes) {
    iterator = nodes.entrySet().iterator();
    while (iterator.hasNext()) {
      entry = (Map.Entry) iterator.next();
      if (aNode == entry.getValue()) {
        return (ServerAndNameKey) entry.getKey();
      }
    }
    }

    return null;
  }

  private void log(String aString) {
    if (shouldLog()) {
      System.out.println(aString);
    }
  }

  private boolean shouldLog() {
    // The system property is read on every call, so logging can be switched on or off while
    // running.
    return Boolean.getBoolean("client.log.caching");
  }

  static {
      // register the pre-defined fully-qualified node names that are
      // never pushed onto the cache stack.
      initPersistentNodes();
      instance = new NodeCache();
  }

  /**
  * Flush nodes from the cache associated with package name passed in
  * from the cache. But do not push them into node stubs. It is responsibility
  * of caller to get updated nodes after calling this method.
  *
  * The corresponding NSNode object is removed from the cache stack.
  *
  * @param packageName name of the package with cached nodes to be deleted
  */

  public void flushNodesAssociatedWithPackage(String packageName)
  {
    // Removes matching nodes from the map and stack without stubbing them or notifying listeners.
    // Listener registrations are kept.
    int size = cacheStack.size();
    String currentPackageName = null;
    NSPackage currentPackage = null;

    // Walks backward because uncacheNode removes entries from cacheStack.
    for (int i = size - 1; i >= 0; i--)
    {
      currentPackage = ((NSNode) cacheStack.get(i)).getPackage();

      if (currentPackage == null)
      {
        continue;
      }

      currentPackageName = currentPackage.getName();

      if (currentPackageName.equals(packageName))
      {
        Object node = cacheStack.get(i);
        if (node instanceof NSNode)
        {
          uncacheNode(getKeyFor((NSNode) node));
        }
      }
    }
  }

}
