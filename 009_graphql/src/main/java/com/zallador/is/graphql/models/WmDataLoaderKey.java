package com.zallador.is.graphql.models;

import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Objects;

/**
 * The key side of a data loader: the document type that each key the loader service receives
 * conforms to.
 */
public class WmDataLoaderKey {

	private String documentName;

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("documentName", documentName);
		return map.getIData();
	}

	public void setIData(IData data) {
		documentName = new IDataMap(data).getAsString("documentName");
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(documentName);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WmDataLoaderKey && Objects.equals(documentName, ((WmDataLoaderKey) obj).documentName);
	}
}
