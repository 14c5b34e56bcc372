/*
 * Finds and rewrites references to namespace names inside a flow service tree.
 * getReferencedServices walks the tree depth-first through collectServiceRef and collectRecordRef,
 * gathering invoke targets and document types named in map copy, set and delete paths, each tagged
 * with a flow path built by FlowPathInfo.current(). changeFlowReferences takes such paths,
 * resolves each back to its node through the same FlowPathInfo, rewrites the old name in invokes,
 * map-set values or field path strings, and pushes the rename into the surrounding maps. It
 * records an Item per outcome, nulls out each handled path, reports the leftovers and then renames
 * record references across the whole tree with changeRecRefs. getInvalidFlowMapPaths checks map
 * paths against a record.
 */
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class FlowRef {
    /**
     * Supplies the message text for paths reported as NOT_REFACTORED; only key "160.3" is read
     * here.
     */
    static final ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.ns.resources.RefactorMessageBundle");

    /**
     * Returns null for a null root, the shared REFERENCE_NONE constant when nothing is found, and
     * otherwise one reference per occurrence in traversal order, so a service invoked twice
     * appears twice with different paths.
     */
    static NSReference[] getReferencedServices(FlowRoot flowSvc) {
        if(flowSvc == null) {
            return null;
        }
        List collector = new List();
        collectServiceRef(flowSvc, collector);
        if(collector.size() == 0) {
            return NSReference.REFERENCE_NONE;
        }
        NSReference[] refs = new NSReference[collector.size()];
        collector.copyInto(refs);
        return refs;
    }

    /**
     * Depth-first walk: for an invoke, its input map is visited before the invoke's own service
     * and the output map after it. Copy, set and delete steps are leaves that yield only
     * document-type references. Any other element, such as the root or a map, is treated as a
     * container and its children are visited in order.
     */
    private static void collectServiceRef(FlowElement flow, List collector) {
        if(flow == null) {
            return;
        }
        FlowPathInfo pathProc = FlowPathInfo.current();
        if(flow instanceof FlowInvoke) {
            if(((FlowInvoke)flow).getInputMap() != null) {
                collectServiceRef(((FlowInvoke)flow).getInputMap(), collector);
            }
            NSName service = ((FlowInvoke)flow).getService();
            if(service != null) {
                // The path points at the invoke node itself, so changeFlowReferences later
                // resolves it back to a FlowInvoke.
                String path = pathProc.createPath(flow);
                collector.addElement(new NSReference(service, path));
            }
            if(((FlowInvoke)flow).getOutputMap() != null) {
                collectServiceRef(((FlowInvoke)flow).getOutputMap(), collector);
            }
        } else if(flow instanceof FlowMapCopy) {
            FlowMapCopy copy = (FlowMapCopy)flow;
            collectRecordRef(copy.getParsedFrom(), copy, "from_field", collector);
            collectRecordRef(copy.getParsedTo(), copy, "to_field", collector);
        } else if(flow instanceof FlowMapSet) {
            FlowMapSet set = (FlowMapSet)flow;
            collectRecordRef(set.getParsedPath(), set, "field", collector);
        } else if(flow instanceof FlowMapDelete) {
            FlowMapDelete delete = (FlowMapDelete)flow;
            collectRecordRef(delete.getParsedPath(), delete, "field", collector);
        } else {
            FlowElement[] nodes = flow.getNodes();
            // Elements with no children end the recursion here.
            if(nodes == null) {
                return;
            }
            for(int i = 0; i < nodes.length; i++) {
                collectServiceRef(nodes[i], collector);
            }
        }
    }

    /**
     * Emits one reference for every path item that carries an NSName, so a path passing through
     * two typed documents yields two references. The wmpath is the concatenation of items 0..i;
     * for items a, b, c where only b is typed, it is "a" followed by "b". The attr ("from_field",
     * "to_field" or "field") makes the path address that attribute of the node.
     */
    private static void collectRecordRef(MapWmPathInfo pathInfo, FlowElement node, String attr, List collector) {
        if(pathInfo == null) {
            return;
        }
        WmPathItem[] items = pathInfo.getPathItems();
        for(int i=0;i<items.length;i++) {
            if(items[i].getNSName() != null) {
                StringBuilder wmpath = new StringBuilder();
                for(int j=0;j<=i;j++) {
                    wmpath.append(items[j].toString());
                }
                String path = FlowPathInfo.current().createPath(node, attr, wmpath.toString());
                collector.addElement(new NSReference(NSName.create(items[i].getNSName()), path));
            }
        }
    }

    /**
     * Each non-null entry of paths is resolved and handled; handled entries are set to null in the
     * caller's array, and any left non-null are reported as NOT_REFACTORED at the end. Outcome
     * Items are added to the caller's collection. Returns true if any path produced a change.
     * isRefactor selects expression-aware renaming; otherwise a plain substring replacement is
     * used.
     */
    static boolean changeFlowReferences(FlowRoot root, String []paths, NSName oldName, NSName newName, Collection<Item> items, String varSubPath, boolean isRefactor) {
        boolean changed = false;
        boolean anyChanged = false;
        String oldString = oldName.toString();
        String newString = newName.toString();
        for(int i=0;i<paths.length; i++){
            String path = paths[i];
            if(path==null) {
                continue;
            }
            // Folds the previous iteration's result into anyChanged before resetting; the last
            // iteration's value is folded in by the return statement.
            anyChanged = anyChanged || changed;
            changed = false;
            // To get the path upto the node from the flowpath
            FlowElement parent = root;
            String attr = null, subPath = null;
            ServicePathInfo.ServicePathItem []servicePathItems = null;
            try {
                servicePathItems = FlowPathInfo.current().parsePath(path);
                for(int j=0;j<servicePathItems.length-1;j++) {
                    Object o = FlowPathInfo.current().get(parent, servicePathItems[j]);
                    if(o instanceof FlowElement) {
                        parent = (FlowElement) o;
                    }
                }
                attr = servicePathItems[servicePathItems.length-1].getType();
                subPath = servicePathItems[servicePathItems.length-1].getSubPath();
            } catch (Exception e) {
            }              

            // Depending on the path, the node is an invoke, a map-set step, or the String value of
            // an attribute such as a field path.
            Object node = FlowPathInfo.current().get(root, path);
            // An invoke is only retargeted when its service equals oldName exactly.
            if(node instanceof FlowInvoke && oldName.equals(((FlowInvoke)node).getService())) {
                ((FlowInvoke)node).setService(newName);
                changed = true;
                Item item = new Item(new FlowBody(), paths[i]);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                items.add(item);
                paths[i] = null;
            } else if(node instanceof FlowMapSet) {
                FlowMapSet mapSet = (FlowMapSet)node;
                NSField inputType = mapSet.getInputType();
                Object input = mapSet.getInput();
                NSSignature sig = getPipelineSignature(root, parent);
                if(inputType.getType() == NSField.FIELD_STRING && inputType.getDimensions()== NSField.DIM_SCALAR) {
                    String field = (String) input;
                    String updatedString  = SearchUtil.replaceStringInExpressionUsingSimple(field, oldString, newString, varSubPath, sig);
                    if(!Strings.isEmpty(updatedString)) {                   
                        mapSet.setInput(updatedString);
                        changed = true;
                    }
                } else if(inputType.getType() == NSField.FIELD_STRING && inputType.getDimensions()==NSField.DIM_ARRAY) {
                    String[] fields = (String[]) input;
                    for(int arrayIndex=0; arrayIndex < fields.length; arrayIndex++){
                        String updatedString  = SearchUtil.replaceStringInExpressionUsingSimple(fields[arrayIndex], oldString, newString, varSubPath, sig);
                        if(!Strings.isEmpty(updatedString)) {                   
                            fields[arrayIndex] = updatedString;
                            changed = true;
                        }
                    }
                } else if(inputType.getType() == NSField.FIELD_RECORD && inputType.getDimensions() == NSField.DIM_SCALAR){
                    Values fieldValue = (Values) input;
                    NSField[] fields = ((NSRecord)inputType).getFields();
                    String val = fieldValue.getString(fields[0].getName());
                    String updatedString  = SearchUtil.replaceStringInExpressionUsingSimple(val, oldString, newString, varSubPath, sig);
                    if(!Strings.isEmpty(updatedString)) {                   
                        fieldValue.put(fields[0].getName(), updatedString);
                        changed = true;
                    }
                } else if(inputType.getType() == NSField.FIELD_RECORD && inputType.getDimensions() == NSField.DIM_ARRAY){
                    Values[] fieldValue = (Values[]) input;
                    NSField[] fields = ((NSRecord)inputType).getFields();
                    for(int j=0; j<fieldValue.length; j++){
                        String val;
                        val = fieldValue[j].getString(fields[0].getName());
                        String updatedString  = SearchUtil.replaceStringInExpressionUsingSimple(val, oldString, newString, varSubPath, sig);
                        if(!Strings.isEmpty(updatedString)) {                   
                            fieldValue[j].put(fields[0].getName(), updatedString);
                            changed = true;
                        }
                    }
                }
                // One Item is reported per set node even when several array entries changed.
                if(changed) {
                    Item item = new Item(new FlowBody(), paths[i]);
                    item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                    items.add(item);
                    paths[i] = null;
                }                
            } else if(node instanceof String) {
                if(isRefactor) {
                    String field = (String)node;
                    int index = -1;
                    // For an expression, only the variable paths extracted from it are searched,
                    // so the old name appearing elsewhere in the expression does not count as a
                    // match.
                    if(SearchUtil.isExpression(field)){
                        java.util.List<String> tokenList = SearchUtil.getPathFromExpression(field, false);
                        for(String token : tokenList){
                            index = token.indexOf(oldString);
                            if(index >=0 ){
                                break;
                            }
                        }
                    } else { 
                        index = field.indexOf(oldString);
                    }
                    if(index >= 0) {
                        NSSignature sig = getPipelineSignature(root, parent);
                        String updatedString  = SearchUtil.replaceStringInExpressionUsingEE(field, oldString, newString, varSubPath, sig);                                       
                        // Writes the rewritten value back into the attribute addressed by path;
                        // items is passed through to set, and no Item is added here directly.
                        FlowPathInfo.current().set(root, updatedString, path, items);
                        changed = true;
                        paths[i] = null;                            
                    } else if(parent.getParent() instanceof FlowMap && parent instanceof FlowMapSet && "field".equals(attr)){
                        // Special case of variable name changed from Map Transform
                        // Update input and IS document section
                        ((FlowMapSet)parent).setField(field);
                        WmPathItem []mapPathItem = WmPathInfo.parsePath(((FlowMapSet)parent).getParsedPath().getPathString());
                        WmPathItem []subPathItem = WmPathInfo.parsePath(subPath);
                        // Drops the leading items that the map-set's own path already covers; for
                        // a set path a/b and a subPath a/b/c/d, the filtered items are c/d,
                        // addressing the field inside the set's document.
                        WmPathItem []filteredPathItem = Arrays.copyOfRange(subPathItem, mapPathItem.length, subPathItem.length);

                        // Update the IS doc
                        NSField inputTypeField = ((FlowMapSet)parent).getInputType();
                        if(inputTypeField instanceof NSRecord) {
                            // Update the record field Name for record
                            NSField fieldFound = NSRecordWmPathProcessor.get((NSRecord)inputTypeField, filteredPathItem);
                            // The document field is renamed only when its current name is exactly
                            // the old name.
                            if(fieldFound != null && oldString.equals(fieldFound.getName())) {
                                fieldFound.setName(newString);
                            }
                        }

                        // Update the input
                        Object input = ((FlowMapSet)parent).getInput();
                        if(input instanceof IData) {
                            IData data = (IData)input;
                            boolean varUpdated = updateVariableNameInMapSet(data, filteredPathItem, newString);
                            if(varUpdated){                    
                                Item item = new Item(new FlowBody(), path);
                                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                                items.add(item);
                                changed = true;
                                paths[i] = null;
                            }
                        } else if(input instanceof IData[]) {
                            IData[] data = (IData[]) input;
                            for(int j=0; j<data.length; j++) {
                                boolean varUpdated = updateVariableNameInMapSet(data[j], filteredPathItem, newString);
                                if(varUpdated){                    
                                    Item item = new Item(new FlowBody(), path);
                                    item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                                    items.add(item);
                                    changed = true;
                                    paths[i] = null;
                                }
                            }
                        }
                    }
                } else {
                    // Plain text mode: every occurrence is replaced. For field "x/old/old", old
                    // "old" and new "n": index 2 appends "x/" and "n" and sets start to 5; index 6
                    // appends "/" and "n" and sets start to 9, which equals the length and stops
                    // the loop, giving "x/n/n".
                    String field = (String)node;
                    int index = field.indexOf(oldString);
                    if(index >= 0) {
                        // Replace every occurrence of the old name in the field path
                        StringBuilder newPath = new StringBuilder();
                        int start = 0;
                        // The loop also ends when indexOf returns -1, which is below start.
                        for(; index >= start; index = field.indexOf(oldString, start)) {
                            newPath.append(field.substring(start, index));
                            newPath.append(newString);
                            start = index + oldString.length();
                            if(start >= field.length()) {
                                break;
                            }
                        }
                        // Appends any text after the last match.
                        if(start < field.length()) {
                            newPath.append(field.substring(start));
                        }
                        FlowPathInfo.current().set(root, newPath.toString(), path, items);
                        changed = true;
                        paths[i] = null;
                    }
                }
            } else if(isRefactor) {
                // In refactor mode, a node of any other type is reported and logged as not
                // refactored at once.
                Item item = new Item(new FlowBody(), paths[i]);
                item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.3")));
                items.add(item);
                JournalLogger.logError(8, 160, root.getNSName(), paths[i]);
                paths[i] = null;
            }
            // After a change, the rename is pushed into the map holding the changed element so
            // that other uses in that map stay consistent.
            if(changed) {
                FlowElement mapElement = parent.getParent();                        
                if(mapElement instanceof FlowMap) {
                    // Change NSName for all NS usage in map like invokes
                    if("STANDALONE".equals(((FlowMap)mapElement).getMode())){
                        ((FlowMap)mapElement).changeFieldName(oldName, newName, subPath, Namespace.current());
                    } else {
                        // A map that is not standalone is taken to belong to an invoke, whose
                        // input and output maps, plus any map enclosing that invoke, all receive
                        // the rename.
                        FlowInvoke flowInvoke = (FlowInvoke)mapElement.getParent();
                        if(flowInvoke.getInputMap() != null) {
                            flowInvoke.getInputMap().changeFieldName(oldName, newName, subPath, Namespace.current());
                        }
                        if(flowInvoke.getOutputMap() != null) {
                            flowInvoke.getOutputMap().changeFieldName(oldName, newName, subPath, Namespace.current());
                        }
                        FlowElement parentMap = flowInvoke.getParent();
                        if(parentMap instanceof FlowMap) {
                            ((FlowMap)parentMap).changeFieldName(oldName, newName, subPath, Namespace.current());
                        }
                    }
                }
            }
        }        
        // Report the paths that could not be refactored
        for(String remainingPath : paths) {
            // In plain text mode, paths whose node was of another type or whose value did not
            // contain the old name reach this point and are reported here.
            if(remainingPath != null) {
                Item item = new Item(new FlowBody(), remainingPath);
                item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.3")));
                items.add(item);
                JournalLogger.logError(8, 160, root.getNSName(), remainingPath);
            }
        }
        // Runs over the whole tree whatever the per-path results were; note the new name is passed
        // before the old one.
        changeRecRefs(root, newString, oldString);
        return anyChanged || changed;
    }

    /**
     * Follows the filtered path items through nested IData and renames the key at the last cursor
     * found to updatedString. A document list met on the way is handled by recursing into each
     * element with the remaining items. Returns true if a key was renamed at this level or in any
     * recursive call. A missing item ends the walk with a null cursor, so no key is renamed at
     * this level; an empty item array also returns false.
     */
    private static boolean updateVariableNameInMapSet(IData data, WmPathItem []filteredPathItem, String updatedString) {
        boolean isUpdated = false;
        IDataCursor foundCursor = null;
        IData tempData = data;
        for(int pathItemIdx = 0; pathItemIdx<filteredPathItem.length; pathItemIdx++){
            foundCursor = IDataWmPathProcessor.findCursor(tempData, filteredPathItem[pathItemIdx]);
            if(foundCursor == null){
                break;
            }                    
            Object valueAtCursor = foundCursor.getValue();
            if(valueAtCursor instanceof IData) {
                tempData = (IData) valueAtCursor; 
            } else if(valueAtCursor instanceof IData[]) {
                for(int i=0; i<((IData[])valueAtCursor).length; i++) {
                    boolean thisUpdated = updateVariableNameInMapSet(((IData[])valueAtCursor)[i], Arrays.copyOfRange(filteredPathItem, pathItemIdx + 1, filteredPathItem.length), updatedString);
                    if(thisUpdated) {
                        isUpdated = true;
                    }
                }
            }
        }
        // A cursor survives only if every item was found, so the key renamed is the last one on
        // the path.
        if(foundCursor != null) {
            foundCursor.setKey(updatedString);
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Builds the signature used to resolve variables in set expressions. STANDALONE maps use the
     * pipeline at the element. INVOKEINPUT pairs the pipeline input at the element with the
     * invoked service's input. INVOKEOUTPUT pairs the service's output with the pipeline output at
     * the invoke, two levels above the map. With no map or any other mode, it returns null.
     */
    private static NSSignature getPipelineSignature(FlowRoot root, FlowElement element) { 
        NSSignature pipelineSignature = null;            
        FlowMap map = null;
        if(element instanceof FlowMap) {
            map = (FlowMap)element;
        } else if(element.getParent() instanceof FlowMap) {
            map = (FlowMap)element.getParent();
        }
        if(map != null) {
            String mode = map.getMode();
            if("STANDALONE".equals(mode)) {
                pipelineSignature = root.getSignatureState(Namespace.current(), null).getPipelineSignature(element, true);                        
            } else if("INVOKEINPUT".equals(mode)) {
                // The map's parent is the invoke whose service signature is looked up in the
                // namespace.
                NSName invokedSvc = ((FlowMapInvoke)map.getParent()).getService();
                BaseService service = Namespace.getService(invokedSvc);
                NSSignature svcSig = service.getSignature();
                pipelineSignature = new NSSignature(root.getSignatureState(Namespace.current(), null).getPipelineSignature(element, true).getInput(), svcSig.getInput());
            } else if("INVOKEOUTPUT".equals(mode)) {
                NSName invokedSvc = ((FlowMapInvoke)map.getParent()).getService();
                BaseService service = Namespace.getService(invokedSvc);
                NSSignature svcSig = service.getSignature();
                pipelineSignature = new NSSignature(svcSig.getOutput(), 
                    root.getSignatureState(Namespace.current(), null).getPipelineSignature(map.getParent().getParent(), true).getOutput());
            }
        }
        return pipelineSignature;
    }

    /**
     * Recursively renames record references in every map in the tree, including the input and
     * output maps held by invokes, which are not reached through getNodes here.
     */
    static void changeRecRefs(FlowElement fe, String newName, String oldName ){
        if (fe == null) {
            return;
        }
        if (fe instanceof FlowMap) {
            FlowMap fm = ((FlowMap)fe);
            fm.changeRecRefs(newName, oldName, Namespace.current());
        }

        if (fe instanceof FlowInvoke) {
            FlowMap fmIn = ((FlowInvoke)fe).getInputMap();
            FlowMap fmOut = ((FlowInvoke)fe).getOutputMap();
            if(fmIn != null)
            {
                   fmIn.changeRecRefs(newName, oldName, Namespace.current());
            }
            if(fmOut != null)
            {
                   fmOut.changeRecRefs(newName, oldName, Namespace.current());
            }
        }

        // Children are visited after the element itself, so a map's nested steps are processed
        // too.
        FlowElement[] nodes = fe.getNodes();
        if (nodes == null) {
            return;
        }

        for (int i = 0; i < nodes.length; i++) {
            changeRecRefs(nodes[i], newName, oldName);
        }
    }

    /**
     * Returns null when any argument is null or every path passes; otherwise an array aligned with
     * paths where each non-null entry is the validator's result for a rejected path.
     */
    static String[] getInvalidFlowMapPaths(FlowRoot root, String []paths, NSRecord record) {
        if(root == null || paths == null || record == null) {
            return null;
        }
        String []invalid = new String[paths.length];
        boolean found = false;
        for(int i=0;i<paths.length;i++) {
            invalid[i] = FlowPathInfo.current().validateMapPath(root, paths[i], record);
            if(invalid[i] != null) {
                found = true;
            }
        }
        if(!found) {
            return null;
        }
        return invalid;
    }
}
