/*
 * Builds the delete flow service, named "_delete" inside an entity folder, with a signature that
 * has only an input record.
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

public class DeleteODataService extends ODataService {

	/**
	 * Appended as the last name part, so folder "a.b._svc.Order" yields service
	 * "a.b._svc.Order:_delete".
	 */
	private static final String DELETE_SVC_NAME = "_delete";

	public DeleteODataService() {
	}

	public DeleteODataService(Package pkg, String name, Values vals) {
		super(pkg, NSName.create(name, DELETE_SVC_NAME), vals);
	}

	@Override
	protected NSSignature createSignature(Values values) {

		IData data = IDataFactory.create();
		// Only "inputrecord" is used; any other entry in the values is ignored.
		NSRecord field = (NSRecord) values.get("inputrecord");
		IDataUtil.put(data.getCursor(), "sig_in", field);
		return NSSignature.create(Namespace.current(), data);
	}

	@Override
	public NSNode getNode(String path) {

		return getNode(path, DELETE_SVC_NAME);
	}
}
