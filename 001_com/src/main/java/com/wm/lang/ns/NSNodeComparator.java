/*
 * Compares an observed namespace node tree with an expected one and reports the first difference
 * it meets. isEqual checks the top pair through compareNodes and, for an interface, hands off to
 * searchFolder. searchFolder matches children by node name and sends record pairs to
 * compareNSRecords, nested interface pairs back into itself and flow-service pairs to
 * CompareFlowSvc; every matched pair also goes through compareNodes. Nodes whose name contains
 * "Provider" also have their gRPC descriptor and dependency lists fetched from the server through
 * the Context and compared. Each step returns an IDataMap with "success" and, on failure, a
 * "message", and callers stop at the first false.
 */
package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.flow.CompareFlowSvc;
import com.wm.lang.flow.FlowService;
import com.wm.lang.grpc.GRPCService;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares an observed namespace node with an expected one.
 * Results are returned as an IDataMap holding "success" and, on mismatch, "message".
 */
public class NSNodeComparator {
    /**
    * Compares the two nodes (observed and expected) for structural equality.
    *
    * @param nsNode1  the observed NSNode
    * @param nsNode2  the expected NSNode
    * @param context  the client context used to invoke server services
    * @return a map whose "success" entry is true if its a match, else false with a "message"
    */

   public static IDataMap isEqual(NSNode nsNode1, NSNode nsNode2, com.wm.app.b2b.client.Context context) throws ServiceException {
	    // The top pair's name and type are checked first, so a mismatch there is reported without
	    // any child being examined.
	    IDataMap result = compareNodes(nsNode1,nsNode2,context);
		if (!result.getAsBoolean("success")){
			return  result;
		}
		// Whether to descend is decided by the observed node's class alone; leaf nodes finish
		// after the compareNodes check.
		if (nsNode1 instanceof NSInterface){
			result = searchFolder((NSInterface)nsNode1,(NSInterface)nsNode2,context);
			if (!result.getAsBoolean("success")){
				return  result;
			}
		}
		// The map left by the last successful step is reused, and "success" is set on it again
		// before returning.
		result.put("success", true);
	    return result;
   }

//collects the nodes one level below each interface into maps keyed by node name
//and checks that the two NSInterfaces do have same list of NSNodes inside them.
//this method takes the two interfaces as arguments and compares the nodes inside them.
private static IDataMap searchFolder(NSInterface nsInterface1,NSInterface nsInterface2,Context context) throws ServiceException {
	// A fresh map is used so a failure here carries only this folder's message.
	IDataMap result = new IDataMap();
	NSNode[] nodesList = nsInterface1.getNodes();
    Map<String, NSNode> nodeList1 = new HashMap<>();
   	// A null node array is treated as an empty folder, so two interfaces that both return null
   	// compare as equal here.
   	if (nodesList != null) {
   		for (NSNode noden: nodesList) {
        	 // Keys are bare node names, not full names, so a later child with the same name would
        	 // replace an earlier one in the map.
        	 nodeList1.put(noden.getNSName().getNodeName().toString(),noden);
    	}
   	}
	NSNode[] nodesList2 = nsInterface2.getNodes();
    Map<String, NSNode> nodeList2 = new HashMap<>();
    if (nodesList2 != null) {
    	for (NSNode node2: nodesList2) {
    		nodeList2.put(node2.getNSName().getNodeName().toString(),node2);
    	}
    }
    // Equal sizes together with every observed key being found in the expected map mean the two
    // name sets are identical. Example: observed {a,b} and expected {a,c} pass this size check (2
    // and 2), then fail when b is looked up.
    if (nodeList1.size() != nodeList2.size()){
         result.put("success",false);
         result.put("message","nodes size inside NSInterface are not equal; Observed:"+nodeList1.size()+"; Expected"+nodeList2.size());
		 return  result;
    }
    // HashMap iteration order is unspecified, so when several children differ, which one is
    // reported is not fixed by declaration order.
    for (String nsName : nodeList1.keySet()) {
    	NSNode childNode1 = nodeList1.get(nsName);
       	if (nodeList2.containsKey(nsName)) {
            // Process the common childNodes
            NSNode childNode2 = nodeList2.get(nsName);
            // A record pair is compared field by field before the generic name and type check
            // below, and its failure returns at once.
            if (childNode1 instanceof NSRecord && childNode2 instanceof NSRecord) {
           	  	result =compareNSRecords((NSRecord) childNode1, (NSRecord) childNode2);
           	  	if (!result.getAsBoolean("success")) {
           	  		return result;
           	  	}
            }
            //comparing the two NSInterfaces
       	    if (childNode1 instanceof NSInterface && childNode2 instanceof NSInterface) {
            	// Recursion goes one folder level deeper per call, so the whole subtree is walked
            	// before this folder's next sibling.
            	result = searchFolder((NSInterface) childNode1, (NSInterface) childNode2,context);
            	if (!result.getAsBoolean("success")) {
            		return result;
            	}
       	    }
       		// Flow-service pairs are compared step by step by CompareFlowSvc rather than here.
       		if (childNode1 instanceof FlowService && childNode2 instanceof FlowService) {
           		result = compareFlow((FlowService) childNode1, (FlowService) childNode2);
           		if (!result.getAsBoolean("success")) {
            		return result;
            	}
            	
           	}
       	    // Every matched child, whatever its kind, also gets the name, type and Provider
       	    // checks.
       	    result = compareNodes(childNode1,childNode2,context);
       	    if (!result.getAsBoolean("success")) {
       	 	   return  result;
       	    }
       	}
       	else{
       		result.put("success",false);
            // The full name is reported so the missing node can be located in the tree, not just
            // by its leaf name.
            result.put("message","Observed node "+childNode1.getNSName().getFullName()+" not found in expected results.");
            return result;
       	}
    }
	result.put("success", true);
	return  result;
  }

   /**
    * Checks the name, then the node type, then, for Provider nodes, the descriptor and its
    * dependencies, returning at the first failure.
    */
   private static IDataMap compareNodes(NSNode nsNode1,NSNode nsNode2,Context context) throws ServiceException {
	   IDataMap result = new IDataMap();
	   String node1Name = nsNode1.getNSName().getNodeName().toString();
	   String node2Name = nsNode2.getNSName().getNodeName().toString();
	   // Only the expected name is rewritten, and replace changes every occurrence. Example:
	   // expected "output2Provider" becomes "outputProvider" and then equals the observed
	   // "outputProvider".
	   if(node2Name.contains("output2")){
		   node2Name = node2Name.replace("output2","output");
	   }
	   if(!node1Name.equals(node2Name)){
		   String message = "Observed node {"+ nsNode1.getNSName().toString()+"} name is not equal to" +
				   " Expected node\n Observed: "+node1Name+" ; Expected: "+node2Name;
		   result.put("message",message);
		   result.put("success",false);
		   return  result;
       }

	   // Type objects are compared with equals, so two nodes with the same name but different
	   // kinds fail here.
	   if(!nsNode1.getNodeTypeObj().equals(nsNode2.getNodeTypeObj())){
           String message = "Observed node {"+ nsNode1.getNSName().toString()+"} type is not equal to" +
                   " expected node {"+nsNode2.getNSName().toString()+"}\nObserved: "+nsNode1.getNodeTypeObj()+
                   "; Expected: "+nsNode2.getNodeTypeObj();
           result.put("message",message);
           result.put("success",false);
           return  result;
       }
	   // The Provider test looks only at the observed name. The descriptor is checked before the
	   // dependencies, so a descriptor mismatch is the message reported when both differ.
	   if(node1Name.contains("Provider")){
		   result = isEqualDescriptor(nsNode1,nsNode2,context);
	        if (!result.getAsBoolean("success")) {
	            return result;
	        }
	        result = isEqualDependency(nsNode1,nsNode2,context);
	        if (!result.getAsBoolean("success")) {
	        	return result;
	        }
       }
       
       result.put("success", true);
       return result;
   }

    /**
     * Fetches the references of each node from the server service
     * wm.server.ns.dependency:getReferenced and compares the "reference" arrays inside the
     * "referenced" record.
     */
    public static IDataMap isEqualDependency(NSNode descriptor1,NSNode descriptor2, Context context) throws ServiceException {
        IDataMap result = new IDataMap();
		IDataMap input1 = new IDataMap();
		input1.put("node", descriptor1.getNSName());
		// Each node needs its own server call; the two results are read in the same way.
		IData result1 = context.invoke("wm.server.ns.dependency", "getReferenced", input1.getIData());
		IDataMap mapResult1 = new IDataMap(result1);
		IData ss_1 = mapResult1.getAsIData("referenced");
		IDataMap ss1 = new IDataMap(ss_1);
		IData [] refelist1 = ss1.getAsIDataArray("reference") ;

		IDataMap input2 = new IDataMap();
		input2.put("node", descriptor2.getNSName());
		IData result2 = context.invoke("wm.server.ns.dependency", "getReferenced", input2.getIData());
		IDataMap mapResult2 = new IDataMap(result2);
		IData ss_2 = mapResult2.getAsIData("referenced");
		IDataMap ss2 = new IDataMap(ss_2);
		IData [] refelist2 = ss2.getAsIDataArray("reference") ;
	   	// Counts must match before the pairwise loop, which indexes both arrays with the same i.
	   	if (refelist1.length != refelist2.length){
		   String message = "Descriptor dependency sizes are not equal.\nObserved: "+refelist1.length+"; Expected: "+refelist2.length;
		   result.put("message",message);
		   result.put("success",false);
		   return  result;
       }
	   // References are matched by position, so the same references returned in a different order
	   // fail.
	   for(int i = 0 ;i < refelist1.length;i++){
	   		IDataMap maprefelist1 = new IDataMap(refelist1[i]);
	   		IDataMap maprefelist2 = new IDataMap(refelist2[i]);
	   		// Only each reference's "name" entry is compared; the expected name gets the same
	   		// output2 rewrite.
	   		String name1 = maprefelist1.get("name").toString();
	   		String name2 = maprefelist2.get("name").toString();
	   		if(name2.contains("output2")){
	   			name2 = name2.replace("output2","output");
	   		}
	   		if (!name1.equals(name2)){
		 		String message = "Observed descriptor reference {"+name1+"} not found in expected descriptor references.";
		 		result.put("message",message);
		 		result.put("success",false);
		 		return  result;
		   	}
	   }
       result.put("success", true);
       return result;
	}

	/**
	 * Reads each descriptor from two sources: an NSGRPCDescriptor built locally from the node's
	 * own data, and the record returned by the server service wm.server.grpc:getGRPCDescriptor.
	 * Both are checked in turn.
	 */
	public static IDataMap isEqualDescriptor(NSNode descriptor1,NSNode descriptor2, Context context) throws ServiceException {
		IDataMap result = new IDataMap();
    	NSGRPCDescriptor des1 = NSGRPCDescriptor.create(descriptor1.getNamespace(),descriptor1.getAsData());
    	NSGRPCDescriptor des2 = NSGRPCDescriptor.create(descriptor2.getNamespace(),descriptor2.getAsData());
    	NSName name1 = descriptor1.getNSName();
		NSName name2 = descriptor2.getNSName();
		IDataMap nsName1 = new IDataMap();
		nsName1.put("NSName",name1);
		IDataMap nsName2 = new IDataMap();
		nsName2.put("NSName",name2);
		// Both server calls are made before any field is compared.
		IData result1 = context.invoke("wm.server.grpc", "getGRPCDescriptor", nsName1.getIData());
		IData result2 = context.invoke("wm.server.grpc", "getGRPCDescriptor", nsName2.getIData());
		IDataMap mapresult1 = new IDataMap(result1);
		IDataMap mapresult2 = new IDataMap(result2);
		IData ss_1 = mapresult1.getAsIData("GRPCDescriptor");
		IData ss_2 = mapresult2.getAsIData("GRPCDescriptor");
		IDataMap ss1 = new IDataMap(ss_1);
		IDataMap ss2 = new IDataMap(ss_2);
		// The descriptor's node_nsName is compared after rewriting output2 to output on the
		// expected side.
		String node_nsName1 = ss1.getAsString("node_nsName");
		String node_nsName2 = ss2.getAsString("node_nsName");
		if(node_nsName2.contains("output2")){
			node_nsName2 = node_nsName2.replace("output2","output");
		}
		if(!node_nsName1.equals(node_nsName2)){
			String message = "Descriptor node_nsName does not match. newly generated: Observed: "+node_nsName1+"; Expected: "+node_nsName2;
			result.put("message",message);
			result.put("success",false);
			return  result;
		}
		String node_pkg1 = ss1.getAsString("node_pkg");
		String node_pkg2 = ss2.getAsString("node_pkg");
		// The package name is compared exactly, with no output2 rewrite.
		if(!node_pkg1.equals(node_pkg2)){
			String message = "Descriptor node_pkg does not match. newly generated: Observed: "+node_pkg1+"; Expected: "+node_pkg2;
			result.put("message",message);
			result.put("success",false);
			return  result;
		}
		Boolean status1 = ss1.getAsBoolean("enabled");
        Boolean status2 = ss2.getAsBoolean("enabled");
        if(!status1){
            String message = "newly generated descriptor status should be true, but currently it is  "+status1;
            result.put("message",message);
            result.put("success",false);
            return  result;
        }
        if(status2){
            String message = "model status should be false, but currently it is  "+status2;
            result.put("message",message);
            result.put("success",false);
            return  result;
        }
        // Service lists are compared by position. fullSvcName must match exactly, while methodMap
        // gets the output2 rewrite on the expected side.
        IData[] serviceLists1 = ss1.getAsIDataArray("serviceList") ;
		IData[] serviceLists2 = ss2.getAsIDataArray("serviceList") ;
		if (serviceLists1.length != serviceLists2.length){
			String message = "Service list sizes are not equal. newly generated: Observed: "+serviceLists1.length+"; Expected: "+serviceLists2.length;
			result.put("message",message);
			result.put("success",false);
			return result;
		}
		for(int i = 0 ;i < serviceLists1.length;i++){
			IDataMap service1 = new IDataMap(serviceLists1[i]);
			IDataMap service2 = new IDataMap(serviceLists2[i]);
			String fullSvcName1 = service1.getAsString("fullSvcName");
			String fullSvcName2 = service2.getAsString("fullSvcName");
			if (!fullSvcName1.equals(fullSvcName2)){
				String message = "full Service name does not match. newly generated: Observed: "+fullSvcName1+"; Expected: "+fullSvcName2;
				result.put("message",message);
				result.put("success",false);
				return result;
			}
			String methodMap1 = service1.getAsString("methodMap");
			String methodMap2 = service2.getAsString("methodMap");
			if(methodMap2.contains("output2")){
				methodMap2 = methodMap2.replace("output2","output");
			}
			if(!methodMap1.equals(methodMap2)){
				String message = "methodMap does not match. newly generated: Observed: "+methodMap1+"; Expected: "+methodMap2;
				result.put("message",message);
				result.put("success",false);
				return result;
			}
		}
        // The same enabled rule is applied again, this time to the locally built descriptors
        // rather than the server records.
        boolean enable1 = des1.isEnabled();
        boolean enable2 = des2.isEnabled();
        if(!enable1){
            String message = "Newly generated descriptor status should be true, but currently it is  "+enable1;
            result.put("message",message);
            result.put("success",false);
            return result;
            }
        if(enable2){
                String message = "Model status should be false, but currently it is  "+enable2;
                result.put("message",message);
                result.put("success",false);
                return result;
        }
        String channel_1 = des1.getChannelName();
        String channel_2 = des2.getChannelName();
        // Channel names are compared exactly.
        if (!des1.getChannelName().equals(des2.getChannelName())) {
			String message = "Channel name does not match. newly generated: Observed: "+des1.getChannelName()+"; Expected: "+des2.getChannelName();
			result.put("message",message);
			result.put("success",false);
		   	return result;
        }
        GRPCService[] service1 = des1.getServices();
		GRPCService[] service2 = des2.getServices();
		if (service1.length!= service2.length){
			String message = "Service number in the descriptor does not match. newly generated: Observed: "+service1.length+"; Expected:"+service2.length;
			result.put("message",message);
			result.put("success",false);
			return result;
		}
		// Services are paired by index, so their order in the two descriptors must agree.
		for(int i = 0;i < service1.length;i++){
			GRPCService s1 = service1[i];
			GRPCService s2 = service2[i];

			if(!s1.getServiceFullName().equals(s2.getServiceFullName())){
				String message = "Service full name does not match. Observed: "+s1.getServiceFullName()+"; Expected:"+s2.getServiceFullName();
				result.put("message",message);
				result.put("success",false);
				return result;
			}

			// Method names are compared by position within each paired service.
			String[] methods1 = s1.getMethodNames();
			String[] methods2 = s2.getMethodNames();

			if (methods1.length != methods2.length){
				String message = "Method number does not match. Observed: "+methods1.length+"; Expected: "+methods2.length;
				result.put("message",message);
				result.put("success",false);
				return result;
			}
			for(int k = 0;k < methods1.length;k++){
				String method1 = methods1[k];
				String method2 = methods1[k];
				if(!methods1[k].equals(methods2[k])){
					String message = "Method does not match. Observed: "+methods1[k]+"; Expected: "+methods2[k];
					result.put("message",message);
					result.put("success",false);
					return result;
				}
				// Each method's mapped namespace service is compared as a string, with the
				// expected side's output2 rewritten to output.
				String ns1 = s1.getMethodNSService(method1).getValue();
				String ns2 = s2.getMethodNSService(method2).getValue();

				if(ns2.contains("output2")){
					ns2 = ns2.replace("output2","output");
				}
				if(!ns1.equals(ns2)){
					String message = "methodNSService does not match. Observed: "+ns1+"; Expected: "+ns2;
					result.put("message",message);
					result.put("success",false);
					return  result;
				}
			}
	   	}
      result.put("success",true);
      return result;
    }

   /**
    * Compares two records field by field and recurses into nested record fields.
    */
   private static IDataMap compareNSRecords(NSRecord nsRecord1,NSRecord nsRecord2) {
       IDataMap result = new IDataMap();
       // The modifiable flag and origin URI are compared only when the observed record is not an
       // NSRecordRef; references go straight to the field comparison.
       if (!(nsRecord1 instanceof NSRecordRef)) {
           boolean moDi1 = nsRecord1.isModifiable();
           boolean moDi2 = nsRecord2.isModifiable();
           if (moDi1 != moDi2) {
               String message = "one of NSRecord is modifiable.\n "+nsRecord1.getNSName().toString()+" :"+moDi1+" ."+nsRecord2.getNSName().toString()+" :"+moDi2;
               result.put("message",message);
               result.put("success",false);
               return result;
           }
           String uri1 = nsRecord1.getOriginURI();
           String uri2 = nsRecord2.getOriginURI();
           if (!uri1.equals(uri2)) {
               String message = "NSRecord  uri are not equal.\n "+nsRecord1.getNSName().toString()+" :"+uri1+" ."+nsRecord2.getNSName().toString()+" :"+uri2;
               result.put("message",message);
               result.put("success",false);
               return result;
           }
       }
       //Comparison of fields
       NSField[] nsfs = nsRecord1.getFields();
       // Fields are keyed by name and use the same size-plus-lookup test as searchFolder, so field
       // order does not matter here.
       Map<String, NSField> fieldMap1 = new HashMap<String, NSField>();
       Map<String, NSField> fieldMap2 = new HashMap<String, NSField>();
       for (NSField nsf: nsfs) {
           fieldMap1.put(nsf.getName(),nsf);
       }
       nsfs = nsRecord2.getFields();
       for (NSField nsf: nsfs) {
           fieldMap2.put(nsf.getName(),nsf);
       }
       if (fieldMap1.size() != fieldMap2.size()){
           String message = "NSRecord {"+nsRecord1.getNSName().toString()+"} sizes are not equal.\n Observed: "+fieldMap1.size()+"; Expected: "+fieldMap2.size();
           result.put("message",message);
           result.put("success",false);
           return result;
       }
       for (String nsName : fieldMap1.keySet()) {
           NSField childNode1 = fieldMap1.get(nsName);
           if (fieldMap2.containsKey(nsName)) {
               NSField childNode2 = fieldMap2.get(nsName);
               if (childNode1 instanceof NSField  && childNode2 instanceof NSField) {
                   // The wrapper type is checked before the field type, so a field differing in
                   // both reports the wrapper type.
                   if (childNode1.getJavaWrapperType() != childNode2.getJavaWrapperType()){
                       String message = "NSRecord {"+nsRecord1.getNSName().toString()+"} java wrapper type is not equal.\n Observed: "+childNode1.getJavaWrapperType()+" ;Expected: "+childNode2.getJavaWrapperType();
                       result.put("message",message);
                       result.put("success",false);
                       return result;
                   }
                   else if(childNode1.getType() != childNode2.getType())
                   {
                       String message = "NSRecord {"+nsRecord1.getNSName().toString()+"} type is not equal.\n Observed: "+childNode1.getType()+ " ; Expected:"+childNode2.getType();
                       result.put("message",message);
                       result.put("success",false);
                       return result;
                   }
               }
               // Nested record fields recurse, so mismatches at any depth come back through this
               // chain of returns.
               if (childNode1 instanceof NSRecord && childNode2 instanceof NSRecord) {
                   result =compareNSRecords((NSRecord) childNode1, (NSRecord) childNode2);
                   if (!result.getAsBoolean("success")) {
                       return result;}
               }
           }
           else {
                   // A field present only on the observed side is reported by name.
                   String message = "Observed NSName/NSField name {"+nsName+"} was not found in expected results.";
                   result.put("message",message);
                   result.put("success",false);
                   return result;
           }
       }
       result.put("success", true);
       return result;
  }

    /**
     * Delegates to CompareFlowSvc.compareFlow. On failure it prints a line to standard output and
     * returns that map unchanged; on success it sets "success" to true on it.
     */
    private static IDataMap compareFlow(FlowService flowA, FlowService flowB){
        IDataMap result = new IDataMap();
        result = CompareFlowSvc.compareFlow(flowA, flowB);
        if (!result.getAsBoolean("success")) {
            System.out.println("Flow  does not match.");
        	return result;
        }
        result.put("success", true);
        return result;
    }
   
}
