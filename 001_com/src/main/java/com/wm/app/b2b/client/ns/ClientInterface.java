package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.List;
import java.util.Vector;

/**
 * Class Interface
 */
final class ClientInterface extends NSInterface {
    //-----------------------------------------------------------
    // Creation methods
    //-----------------------------------------------------------

    public static NSInterface create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        // The context argument is not used.
        return new ClientInterface(aNamespace, aValues);
    }

    public static NSInterface create(Namespace aNamespace, Values aValues) {
        return new ClientInterface(aNamespace, aValues);
    }

    public static NSInterface create(Namespace aNamespace, NSPackage anNSPackage, NSName anNSName) {
        return new ClientInterface(aNamespace, anNSPackage, anNSName);
    }


    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------

    /**
     * Constructs a client interface
     *
     * @param ns
     * @param vals
     */
    private ClientInterface(Namespace ns, Values vals) {
        super(ns, vals);
    }

    /**
     * Constructs a client interface
     * @param ns
     * @param pkg
     * @param name
     */
    private ClientInterface(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name);
    }

    /**
     * Nodes list
     */
    List<NSNode> nodes = new Vector<>(1);

    /**
     * Get all the nodes in this interface, pulling the list down from the
     * server, sorted.
     *
     * @return the sorted array of nodes
     */
    @Override
    public NSNode[] getNodes() {
        NSNode[] node =  serverGetNodes(getNSName(), null, null);
        // Sorts the array pulled from the server on every call. Nothing here is stored in the
        // nodes list.
        return (NSNode[]) QuickSort.sort(node);
    }

    /**
     * Get the nodes in this interface matching the constraints in the <code>pkg
     * </code> and <code>filter</code> parameters, pulling the list of nodes down
     * from the server, sorted.
     *
     * @param pkg if non-null, the package to search in
     * @param filter if non-null, an array of nodes to use as a filter (only the
     *     nodes of this type are returned)
     *
     */
    @Override
    public NSNode[] getNodes(NSPackage pkg, NSType[] filter) {
        NSNode[] node = serverGetNodes(getNSName(), pkg, filter);
        return (NSNode[]) QuickSort.sort(node);
    }

    /**
     * Not supported on the client.
     *
     * @param pkg the package containing the node list
     * @return always null
     */
    @Override
    public IData[] getNodeList(NSPackage pkg) {
        // Callers must handle null, because this is the only result.
        return null;
    }

    /**
     * Get all of the nodes in this path with the specified node types
     *
     * @param nodeType the type of the nodes returned
     *
     * @return all the nodes in the specified path
     */
    @Override
    public NSNode[] getNodesByType(NSType[] nodeType) {
        if (nodes.size() == 0) {
            //explicitly cache the nodes list
            getNodes();
        }
        Vector<NSNode> collect = new Vector<>(1);
        for (int i = 0; i < nodes.size(); i++) {
            boolean include = false;
            //nodeType == null is a special case, return all nodes
            if (nodeType == null || nodeType.length == 0) {
                include = true;
            }
            // When nodeType is null, include is already true, so the short-circuit stops before
            // nodeType.length is read.
            for (int j = 0; !include && j < nodeType.length; j++) {
                if (nodes.get(i).getNodeTypeObj().equals(nodeType[j])) {
                    include = true;
                    break;
                }
            }
            if (include) {
                collect.add(nodes.get(i));
            }
        }
        // This local array hides the nodes field for the rest of the method.
        NSNode[] nodes = new NSNode[collect.size()];
        collect.copyInto(nodes);

        return (NSNode[]) QuickSort.sort(nodes);
    }

    /**
     * Update REST resource flag using the nodes list.
     */
    public void updateRESTResource() {
        boolean foundRESTService = false;
        if(nodes.size() > 0 ) {
            for (int i = 0; i < nodes.size(); i++) {
                NSNode node = nodes.get(i);
                if (isRESTService(node)) {
                    foundRESTService = true;
                    break;
                }
            }
        }
        //the foundRESTService flag is different from isRESTResource
        if(foundRESTService != isRESTResource) {
            // Written only when the value changes.
            setRESTResource(foundRESTService);
        }
    }

    @Override
    protected boolean hasODataServices() {
        boolean foundODataService = false;
        if(nodes.size() > 0 ) {
            for (int i = 0; i < nodes.size(); i++) {
                NSNode node = nodes.get(i);
                if (isODataService(node)) {
                    foundODataService = true;
                    break;
                }
            }
        }
        return foundODataService;
    }

    /**
     * Null is ignored. The first node goes in directly. Otherwise a node with the same name
     * replaces the old one in place, keeping its position, or is appended.
     */
    public void insertNode(NSNode node){
        if (node == null){
            return;
        }

        if(nodes.isEmpty()){
            nodes.add(node);
            //could be a new REST service. set restResource flag
            if(isRESTService(node)){
                setRESTResource(true);
            }
            return;
        }
        for( int i = 0; i < nodes.size(); i++){
            NSNode n = nodes.get(i);
            // Names are compared by reference with ==, not with equals.
            if(n.getNSName() == node.getNSName()){
                nodes.set(i,node);
                //node replaced.  update restResource flag
                if(isRESTService(node)){
                    // A REST node only ever sets the flag to true here. Any other node makes the
                    // flag recomputed from the whole list.
                    setRESTResource(true);
                }else{
                    updateRESTResource();
                }
                return;
            }
        }
        //reached this point means not found in nodes and need to insert
        nodes.add(node);
        //could be a new REST service. set restResource flag
        if(isRESTService(node)){
            setRESTResource(true);
        }else if(isODataService(node)){
            updateRESTResource();
        }
    }

    public void deleteNode(NSNode node){
        if(node == null || nodes.isEmpty()){
            return;
        }
        // Only the first node whose name is the same reference is removed. Nothing happens if
        // there is no match.
        for( int i = 0; i < nodes.size(); i++){
            NSNode n = nodes.get(i);
            if(n.getNSName() == node.getNSName()){
                nodes.remove(i);
                //could have removed a REST service.  update restResource flag
                if(isRESTService(node)){
                    updateRESTResource();
                }else if (isODataService(node)) {
                    updateRESTResource();
                }
                return;
            }
        }
        //reached this point if not found
    }

    /**
     * Find and return all the nodes that match the node path and filter
     * @param parent the parent node name
     * @param pkg the package
     * @param filter the array of NSType objects.  If this is non-null, only nodes matching
     *     the specified types are returned
     * @return an array of nodes matching the constraints specified
     */
    public NSNode[] serverGetNodes(NSName parent, NSPackage pkg, NSType[] filter) {
        NSQuery nsQuery = (NSQuery) getNamespace();
        return nsQuery.serverGetNodes(parent,pkg, filter);
    }

    /**
     * Get all of the nodes in this path with the specified node types.
     * @param nodeType the type of the nodes being returned.  If this is non-null,
     * only nodes matching the nodes as specified in <code>nodeTypeObj</code>
     * will be returned.
     * @return an array of nodes matching the node type.
     */
    @Override
    public NSNode[] getNodesByType(int nodeType) {
        // Wraps the single integer type in a one-element array, so the array overload's filter
        // rules apply.
        NSType[] nodeTypeObj = new NSType[1];
        nodeTypeObj[0] = NSNode.intToNSType(nodeType);
        return getNodesByType(nodeTypeObj);
    }
}
