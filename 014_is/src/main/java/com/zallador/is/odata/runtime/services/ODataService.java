package com.zallador.is.odata.runtime.services;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.ws.codegen.FlowGenUtil;
import com.wm.app.b2b.ws.ns.NSFacade;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

public abstract class ODataService {

	protected boolean create;
	protected Package pkg;
	protected NSName name;
	protected Values vals;
	protected FlowSvcImpl svc;

	public ODataService() {
	}

	public ODataService(Package pkg, NSName name, Values val) {
		this.pkg = pkg;
		this.name = name;
		this.vals = val;
	}

	/**
	 * creates and saves the flow service for this CRUD operation
	 * 
	 * @param adapterSvc
	 */
	public FlowSvcImpl createODataService(String adapterSvc) {
		// A new service starts with an empty flow root. The adapter invoke, when given, becomes
		// its only step.
		svc = new FlowSvcImpl(pkg, name, null);
		NSSignature sig = createSignature(vals);
		svc.setSignature(sig);
		svc.setFlowRoot(getFlowRoot());

		try {
			// if an external adapter service is given, add an invoke step for it
			if (adapterSvc != null) {
				svc.getFlowRoot().addNode(FlowGenUtil.getFlowInvoke(adapterSvc));
			}

			// mkdirs also returns false when the folder already exists, so a false result is only
			// logged and the save still runs.
			boolean res = pkg.getStore().getNodePath(name).mkdirs();
			if (!res) {
				ODataLogger.logDebug(ODataMsgBundle.ODATA_CRUD_SERVICES_MKDIR);
			}
			NSFacade.saveNewNSNode(svc);

		} catch (Exception e) {
			// Failures are logged and not rethrown. The caller gets null when the service was
			// not saved.
			ODataLogger.logError(ODataMsgBundle.ODATA_CRUD_SERVICES_ERROR_WHILE_UPDATE, e);
			Server.logError(e);
			svc = null;
		}
		return svc;
	}

	protected NSSignature createSignature(Values values) {

		IData data = IDataFactory.create();
		// The default signature has input only, from "inputrecord".
		NSRecord record = (NSRecord) values.get("inputrecord");
		IDataUtil.put(data.getCursor(), "sig_in", record);
		return NSSignature.create(Namespace.current(), data);
	}

	/**
	 * updates the given flow service, or creates it if it does not exist
	 * 
	 * @param adapterSvc
	 */

	public FlowSvcImpl updateODataService(String adapterSvc) {
		try {
			// An existing service keeps its flow steps. Only its signature is replaced, and a
			// missing adapter invoke is appended.
			svc = (FlowSvcImpl) Namespace.getService(name);
			if (svc != null) {
				NSSignature sig = createSignature(vals);
				svc.setSignature(sig);
				if (adapterSvc != null) {
					boolean invokeSvcFound = false;
					FlowInvoke invokeStep = FlowGenUtil.getFlowInvoke(adapterSvc);
					FlowElement[] elements = svc.getFlowRoot().getNodes();
					for (FlowElement element : elements) {
						// The flow type check comes before the cast to FlowInvoke. Only top-level
						// steps are searched, so a matching invoke nested deeper is not found.
						if ("INVOKE".equals(element.getFlowType())
								&& ((FlowInvoke) element).getService().getFullName().equals(adapterSvc)) {
							invokeSvcFound = true;
							break;
						}
					}
					if (!invokeSvcFound) {
						svc.getFlowRoot().addNode(invokeStep);
					}
				}
				NSFacade.updateNSNode(svc);
			} else {
				// create is never reset, so it stays true for this instance once a missing service
				// has been created.
				if (createODataService(adapterSvc) != null) {
					create = true;
				}
			}

		} catch (Exception e) {
			ODataLogger.logError(ODataMsgBundle.ODATA_CRUD_SERVICES_ERROR_WHILE_CREATION, e);
			Server.logError(e);
		}

		return svc;
	}

	public FlowRoot getFlowRoot() {

		Values vals = new Values();
		return new FlowRoot(vals);

	}

	/**
	 * Determines if flow service is created
	 * 
	 * @return boolean
	 */
	public boolean isCreate() {
		return create;
	}

	/**
	 * Looks up the node of this service type under the given path
	 * 
	 * @param path
	 * @return NSNode
	 */
	public abstract NSNode getNode(String path);

	public NSNode getNode(String path, String svcType) {

		// path plus svcType gives the node name, e.g. "a.b._Svc.Customer" and "_insert" give
		// "a.b._Svc.Customer:_insert".
		NSName name = NSName.create(path, svcType);
		return Namespace.current().getNode(name);
	}

}
