/*
 * Builds the update flow service, named "_update" inside an entity folder, using the input-only
 * signature inherited from ODataService.
 */
package com.zallador.is.odata.runtime.services;

import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

public class UpdateOdataService extends ODataService {

	/**
	 * Node name of the service inside the entity folder.
	 */
	private static final String UPDATE_SVC_NAME = "_update";

	public UpdateOdataService() {
	}

	public UpdateOdataService(Package pkg, String name, Values vals) {
		super(pkg, NSName.create(name, UPDATE_SVC_NAME), vals);
	}

	@Override
	public NSNode getNode(String path) {
		return getNode(path, UPDATE_SVC_NAME);
	}

}
