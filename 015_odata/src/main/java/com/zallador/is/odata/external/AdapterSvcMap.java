package com.zallador.is.odata.external;

/**
 * Holds one service name for each adapter operation: retrieve, update, insert and delete. Each
 * field starts null and may stay unset, because the setters store any value unchecked.
 */
public class AdapterSvcMap {

	private String retrieveSvc;
	private String updateSvc;
	private String insertSvc;
	private String deleteSvc;

	/**
	 * @return the deleteSvc
	 */
	public String getDeleteSvc() {
		return deleteSvc;
	}

	/**
	 * @param deleteSvc
	 *            the deleteSvc to set
	 */
	public void setDeleteSvc(String deleteSvc) {
		this.deleteSvc = deleteSvc;
	}

	/**
	 * @return the insertSvc
	 */
	public String getInsertSvc() {
		return insertSvc;
	}

	/**
	 * @param insertSvc
	 *            the insertSvc to set
	 */
	public void setInsertSvc(String insertSvc) {
		this.insertSvc = insertSvc;
	}

	/**
	 * @return the updateSvc
	 */
	public String getUpdateSvc() {
		return updateSvc;
	}

	/**
	 * @param updateSvc
	 *            the updateSvc to set
	 */
	public void setUpdateSvc(String updateSvc) {
		this.updateSvc = updateSvc;
	}

	/**
	 * @return the retrieveSvc
	 */
	public String getRetrieveSvc() {
		return retrieveSvc;
	}

	/**
	 * @param retrieveSvc
	 *            the retrieveSvc to set
	 */
	public void setRetrieveSvc(String retrieveSvc) {
		this.retrieveSvc = retrieveSvc;
	}

}
