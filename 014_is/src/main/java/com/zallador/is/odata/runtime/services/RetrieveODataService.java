/*
 * Builds the retrieve flow service, named "_retrieve" inside an entity folder. Its signature
 * declares both what the service takes and what it returns.
 */
package com.zallador.is.odata.runtime.services;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

public class RetrieveODataService extends ODataService {

	private static final String RETRIEVE_SVC_NAME = "_retrieve";

	public RetrieveODataService(Package pkg, String name, Values vals) {
		super(pkg, NSName.create(name, RETRIEVE_SVC_NAME), vals);
	}

	public RetrieveODataService() {
	}

	@Override
	protected NSSignature createSignature(Values values) {

		IData data = IDataFactory.create();
		// The input record comes from the read values that retrieveFlow built with the schema's
		// associations.
		NSRecord inrecord = (NSRecord) values.get("inputrecord");
		IDataUtil.put(data.getCursor(), "sig_in", inrecord);
		// Unlike the other operations, the read values also carry "outrecord", which becomes the
		// service output as "sig_out".
		NSRecord outrecord = (NSRecord) values.get("outrecord");
		IDataUtil.put(data.getCursor(), "sig_out", outrecord);
		return NSSignature.create(Namespace.current(), data);
	}

	@Override
	public NSNode getNode(String path) {
		return getNode(path, RETRIEVE_SVC_NAME);
	}
}
