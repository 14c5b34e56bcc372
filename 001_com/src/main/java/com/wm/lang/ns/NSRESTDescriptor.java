package com.wm.lang.ns;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.rsd.BaseRestDescriptor;

/**
 * A REST API descriptor (RAD) node: the API's general and application info and its definitions,
 * and whether responses keep the legacy structure.
 */
public class NSRESTDescriptor extends RESTDescriptor {

	public static final NSType TYPE = BaseRestDescriptor.KEY_TYPE;

	private Boolean legacyStructure;

	protected NSRESTDescriptor(Namespace ns, IData values) {
		super(ns, values);
	}

	public static NSRESTDescriptor create(Namespace ns, IData values) {
		return new NSRESTDescriptor(ns, values);
	}

	/**
	 * Whether this descriptor's responses keep the legacy structure when the server is set to honor
	 * it; null when the descriptor does not say.
	 */
	public Boolean getLegacyStructure() {
		return legacyStructure;
	}

	public void setLegacyStructure(Boolean legacyStructure) {
		this.legacyStructure = legacyStructure;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		if (legacyStructure != null)
			new IDataMap(data).put("legacyStructure", legacyStructure.toString());
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null)
			return;
		super.setFromData(data);
		legacyStructure = new IDataMap(data).getAsBoolean("legacyStructure");
	}
}
