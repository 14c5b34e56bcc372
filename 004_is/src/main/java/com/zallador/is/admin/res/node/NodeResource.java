/*
 * Exposes REST operations that list, read and update namespace nodes and interfaces (folders).
 * Each operation reads its parameters from the incoming IDataMap and checks them against
 * Namespace.current() for package and node existence. It then passes the work to NodeHelper to
 * list, get or patch. A node is addressed as "interface:name", or as the interface alone when no
 * name is given. The patch operations run a fixed sequence: empty-payload check, existence checks,
 * tag cleanup, the inherited injectDefaultValues and validateInput, and finally NodeHelper.patch.
 */
package com.zallador.is.admin.res.node;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Node API resource
 */
@Resource(name = "Node", tags = {"node", "acl"})
public class NodeResource extends BaseResource
{
    // An unknown package is rejected with 400 before any listing starts. If NodeHelper returns no
    // "nodes" array, the output is an empty map. When "expand" is true, each entry is a full node
    // record; otherwise each entry is a link.
    @ResourceOperation(
        description = "Retrieves all of the namespace nodes in a package that are compatible with a specific package version.",
        method = "GET",
        url = "/admin/node/",
        out = "com.zallador.is.admin.rec.node.NodeList"
    )
    public IDataMap getNodes(final IDataMap in) throws AdminAPIException 
    {
        final String packageName = AdminAPIUtils.getRequiredStrParam(in, "package");
        if (!packageExists(packageName)) {
            throw new AdminAPIException("30.850", new Object[] {packageName}, HttpURLConnection.HTTP_BAD_REQUEST);
        }
        final boolean expand =  in.getAsBoolean("expand");
       
        // NodeHelper.list receives the whole request map, not just the package name, so any other
        // request keys reach it too.
        IDataMap result = new NodeHelper().list(in);
        final IData[] nodeArray = result.getAsIDataArray("nodes");
        IDataMap output = new IDataMap();
        if (nodeArray != null) {
            final IData[] aliasArray = createNodeArray(nodeArray, expand);
            output.put("nodes", aliasArray);
        }
        return output;    

    }

    // Each listed node carries its full name in "node_nsName", expected in the form
    // "interface:name". For example, "a.b:svc" splits into interface "a.b" and name "svc". A
    // single node without this value aborts the whole list with a 404 and an empty message
    // argument.
    private IData[] createNodeArray(final IData[] nodeArray, final boolean expand) throws AdminAPIException {
        final List<IData> nodeList = new ArrayList<IData>();
          
        for (IData node : nodeArray) {
            IDataMap aliasMap = new IDataMap(node);
            String nsNodeName = aliasMap.getAsNonEmptyString("node_nsName");
            if (nsNodeName == null) {
                throw new AdminAPIException("30.750", new Object[] {""}, HttpURLConnection.HTTP_NOT_FOUND);
            }
            final String[] strArry = nsNodeName.split(":");
            final String interfaceName = Strings.getAsTrimmedString(strArry[0]);
            final String nodeName = Strings.getAsTrimmedString(strArry[1]);
            if (expand) {
                // The request is shaped like the path parameters of
                // /admin/node/{interface}/{name}. That lets getInterfaceNode apply the same name
                // building and existence check used for a direct request.
                IData inData = IDataFactory.create(new Object[][]{
                    {"interface",interfaceName},
                    {"name",nodeName},
                    {"expand", true}
                });
                IDataMap outMap = getInterfaceNode(new IDataMap(inData));
                nodeList.add(outMap.getIData());
            } else  {
                // The arguments are the node name followed by "admin", "node", the interface and
                // the name, which matches the segments of the /admin/node/{interface}/{name}
                // route.
                IData aliasLink = AdminAPIUtils.makeLink(nodeName, "admin", "node", interfaceName, nodeName);
                nodeList.add(aliasLink);
            }
            
        }

        final IData[] nodeArr = new IData[nodeList.size()];
        return nodeList.toArray(nodeArr);
    }

    
    
    @ResourceOperation(
            description = "Retrieves an interface (folder). Use a . (period) to separate an interface from a subinterface. That is: interface.subinterface.",
            method = "GET",
            url = "/admin/node/{interface}",
            out = "com.zallador.is.admin.rec.node.NodeOut"
        )
    public IDataMap getNode(final IDataMap in) throws AdminAPIException
    {
        // The interface parameter is checked against packages first. A package name gets 400 here
        // and is never looked up as a node.
        String nodeName = AdminAPIUtils.getRequiredStrParam(in, "interface");;
      
        if (packageExists(nodeName)) {
            throw new AdminAPIException("30.759", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);
        } 
        
        if (!nodeExists(nodeName)) {
            throw new AdminAPIException("30.750", new Object[] {nodeName}, HttpURLConnection.HTTP_NOT_FOUND);
        }

        return new NodeHelper().get(nodeName);
    }


    @ResourceOperation(
        description = "Retrieves a namespace node. Use a . (period) to separate an interface from a subinterface.",
        method = "GET",
        url = "/admin/node/{interface}/{name}",
        out = "com.zallador.is.admin.rec.node.NodeOut"
    )
    public IDataMap getInterfaceNode(final IDataMap in) throws AdminAPIException    {

        // For interface "a.b" and name "svc" this yields "a.b:svc". Without a name it yields
        // "a.b", so this route can also return a folder.
        final String nodeName = getNodeName(in);
        if (!nodeExists(nodeName)) {
            throw new AdminAPIException("30.750", new Object[] {nodeName}, HttpURLConnection.HTTP_NOT_FOUND);
        }
                
        return new NodeHelper().get(nodeName);
    }


    @ResourceOperation(
        description = "Updates the access permissions for an interface (folder). Use a . (period) to separate an interface from a subinterface. ",
        method = "PATCH",
        url = "/admin/node/{interface}",
        in = "com.zallador.is.admin.rec.node.NodeIn",
        out = "com.zallador.is.admin.rec.node.NodeOut"
    )
    public IDataMap patchInterface(final IDataMap in) throws AdminAPIException {
        // This check runs before the path parameters are used, so a request holding only path
        // parameters fails with 400 even if the node does not exist.
        checkEmptyPayload(in);
        String nodeName = AdminAPIUtils.getRequiredStrParam(in, "interface");
        if (packageExists(nodeName)) {
            throw new AdminAPIException("30.758", new Object[] {"package"}, HttpURLConnection.HTTP_BAD_REQUEST);
        } 
        if (!nodeExists(nodeName)) {
            throw new AdminAPIException("30.750", new Object[] {nodeName}, HttpURLConnection.HTTP_NOT_FOUND);
        }
        // Null entries are removed from the tags before default values are injected and the input
        // is validated, so neither step sees them.
        validate(in);
        injectDefaultValues(in);
        validateInput(in);
        return new NodeHelper().patch(in, nodeName);
    }


    @ResourceOperation(
            description = "Updates the attributes for a namespace node, including access permissions, display name, and assigned tags. " +
                "For a service node, also updates the service auditing configuration and/or the logged fields. Use a . (period) to separate an interface from a subinterface. ",
            method = "PATCH",
            url = "/admin/node/{interface}/{name}",
            in = "com.zallador.is.admin.rec.node.NodeIn",
            out = "com.zallador.is.admin.rec.node.NodeOut"
     )
    public IDataMap patchNode(final IDataMap in) throws AdminAPIException
    {
        checkEmptyPayload(in);
        String nodeName = getNodeName(in);
        // The bare name is overwritten with the combined name. For example, "svc" under interface
        // "a.b" becomes "a.b:svc", and that is what the later steps and NodeHelper.patch see in
        // "name".
        in.put("name", nodeName);

        if (!nodeExists(nodeName)) {
            throw new AdminAPIException("30.750", new Object[] {nodeName}, HttpURLConnection.HTTP_NOT_FOUND);
        }
        validate(in);
        injectDefaultValues(in);
        validateInput(in);
        return new NodeHelper().patch(in, nodeName);
    }


    private boolean nodeExists(String nodeName){
        return Namespace.current().getNode(nodeName) != null;
    }

    protected boolean packageExists(String packageName){
        return Namespace.current().getPackage(packageName) != null;
    }
    // Both values are trimmed before use, and an empty or missing name falls back to the interface
    // alone. Any exception raised inside, including the 404 for a missing interface, is caught and
    // rethrown through AdminAPIUtils.newAdminAPIException.
    private String getNodeName(IDataMap in) throws AdminAPIException {
        try {
            String interfaceName = Strings.getAsTrimmedString(in.getAsNonEmptyString("interface"));
            if (interfaceName == null) {
                throw new AdminAPIException("30.750", new Object[] {""}, HttpURLConnection.HTTP_NOT_FOUND);
            }
            String nodeName = Strings.getAsTrimmedString(in.getAsNonEmptyString("name"));
            if (nodeName == null) {
                return interfaceName;
            }
            
            return interfaceName + ":" + nodeName;
        } catch(Exception e){
                throw AdminAPIUtils.newAdminAPIException(e);
        }
    }
    // A request is treated as empty when it holds nothing, holds only "interface", or holds
    // exactly "interface" and "name". For example, {interface, name, tags} passes, but {interface,
    // name} gets 400.
    private void checkEmptyPayload(IDataMap in) throws AdminAPIException {
        if (in.size() == 0 || ((in.size() == 1) && in.containsKey("interface")) || ((in.size() == 2) && in.containsKey("interface") && in.containsKey("name"))) {
            throw new AdminAPIException("30.183", new Object[] {}, HttpURLConnection.HTTP_BAD_REQUEST);

        }

    }
    // Absent or zero-length tag arrays are left as they are. Otherwise the null entries are
    // dropped and the array is replaced, so ["x", null, "y"] becomes ["x", "y"].
    private void validate(IDataMap in){
        final String[] tmpArr = in.getAsStringArray("tags");
      
        if(tmpArr != null && tmpArr.length > 0){
            List<String> tagList = new ArrayList<String>(Arrays.asList(in.getAsStringArray("tags")));
            tagList.removeAll(Collections.singleton(null));
            in.put("tags", tagList.toArray(new String[0]));
        }
    }
}
