/*
 * Holds the four UM queue names for traffic to and from the on-premise side, regular and admin,
 * and converts them to and from IData using the key constants of IntegrationLiveAccountInfo. An
 * empty admin name is derived from the matching regular name by appending "_admin". The derivation
 * runs after loading, before saving and on demand in the admin getters.
 */
package com.zallador.is.integrationlive.account;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Strings;

import java.util.Objects;

public class IntegrationLiveQueueInfo {
	
	private String fromOnPremiseQueueName;
	private String toOnPremiseQueueName;
	private String fromOnPremiseAdminQueueName;
	private String toOnPremiseAdminQueueName;
	
	public IntegrationLiveQueueInfo() {
		// Every name starts as "", which the admin getters and setAdminQueues treat as unset.
		this.fromOnPremiseQueueName=this.toOnPremiseQueueName=this.fromOnPremiseAdminQueueName=this.toOnPremiseAdminQueueName="";
	}
	
	public String getFromOnPremiseQueueName() {
		return fromOnPremiseQueueName;
	}
	
	public void setFromOnPremiseQueueName(String fromOnPremiseQueueName) {
		this.fromOnPremiseQueueName=fromOnPremiseQueueName;
	}
	
	public String getToOnPremiseQueueName() {
		return toOnPremiseQueueName;
	}
	
	public void setToOnPremiseQueueName(String toOnPremiseQueueName) {
		this.toOnPremiseQueueName=toOnPremiseQueueName;
	}
	
	public String getFromOnPremiseAdminQueueName() {
		// Getting an admin name can change state: an empty one is filled from the regular name
		// before it is returned.
		if(Strings.isEmpty(fromOnPremiseAdminQueueName)) {
			setAdminQueues();
		}
		return fromOnPremiseAdminQueueName;
	}
	
	public void setFromOnPremiseAdminQueueName(String fromOnPremiseAdminQueueName) {
		this.fromOnPremiseAdminQueueName=fromOnPremiseAdminQueueName;
	}
	
	public String getToOnPremiseAdminQueueName() {
		if(Strings.isEmpty(toOnPremiseAdminQueueName)) {
			setAdminQueues();
		}
		return toOnPremiseAdminQueueName;
	}
	
	public void setToOnPremiseAdminQueueName(String toOnPremiseAdminQueueName) {
		this.toOnPremiseAdminQueueName=toOnPremiseAdminQueueName;
	}
	
	public void loadQueueInfo(IData data) {
		
		IDataCursor cursor = data.getCursor();
		
		// Only keys present in the data overwrite a field; absent ones keep their current value.
		if(cursor.first(IntegrationLiveAccountInfo.FROM_ON_PREMISE_QUEUE_NAME_PARAM)) {
			this.fromOnPremiseQueueName=(String)cursor.getValue();
		}
		if(cursor.first(IntegrationLiveAccountInfo.TO_ON_PREMISE_QUEUE_NAME_PARAM)) {
			this.toOnPremiseQueueName=(String)cursor.getValue();
		}
		if(cursor.first(IntegrationLiveAccountInfo.FROM_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM)) {
			this.fromOnPremiseAdminQueueName=(String)cursor.getValue();
		}
		if(cursor.first(IntegrationLiveAccountInfo.TO_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM)) {
			this.toOnPremiseAdminQueueName=(String)cursor.getValue();
		}
		
		// Derives after loading, so an admin name that was stored is kept and only a missing one
		// is filled.
		setAdminQueues();
		cursor.destroy();
	}
	
	// derives missing admin queue names from the regular queue names
	private void setAdminQueues() {
		// For example, "q1" with no admin name gives "q1_admin". If both names are empty, the
		// admin name stays empty.
		if(Strings.isEmpty(this.fromOnPremiseAdminQueueName) && !Strings.isEmpty(this.fromOnPremiseQueueName)) {
			this.fromOnPremiseAdminQueueName=this.fromOnPremiseQueueName+"_admin";
		}
		if(Strings.isEmpty(this.toOnPremiseAdminQueueName) && !Strings.isEmpty(this.toOnPremiseQueueName)) {
			this.toOnPremiseAdminQueueName=this.toOnPremiseQueueName+"_admin";
		}
	}
	
	public void saveQueueInfo(IData data) {
		
		IDataCursor cursor = data.getCursor();
		
		cursor.insertAfter(IntegrationLiveAccountInfo.FROM_ON_PREMISE_QUEUE_NAME_PARAM,this.fromOnPremiseQueueName);
		cursor.insertAfter(IntegrationLiveAccountInfo.TO_ON_PREMISE_QUEUE_NAME_PARAM,this.toOnPremiseQueueName);
		// Derived before the admin keys are written, so the saved data holds the derived admin
		// names too.
		setAdminQueues();
		cursor.insertAfter(IntegrationLiveAccountInfo.FROM_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM,this.fromOnPremiseAdminQueueName);
		cursor.insertAfter(IntegrationLiveAccountInfo.TO_ON_PREMISE_ADMIN_QUEUE_NAME_PARAM,this.toOnPremiseAdminQueueName);
		
		cursor.destroy();
	}
	
	@Override
	public boolean equals(Object queue) {
		if(!(queue instanceof IntegrationLiveQueueInfo)) {
			return false;
		}
		// Compares admin names through the getters on both objects, which may fill empty admin
		// names on either one as a side effect.
		return (  ((IntegrationLiveQueueInfo)queue).getFromOnPremiseQueueName().equals(this.fromOnPremiseQueueName) &&
				  ((IntegrationLiveQueueInfo)queue).getToOnPremiseQueueName().equals(this.toOnPremiseQueueName) &&
				  ((IntegrationLiveQueueInfo)queue).getFromOnPremiseAdminQueueName().equals(this.getFromOnPremiseAdminQueueName()) &&
				  ((IntegrationLiveQueueInfo)queue).getToOnPremiseAdminQueueName().equals(this.getToOnPremiseAdminQueueName()));
	}
	
	@Override
	public int hashCode() {
		// Hashes the same derived admin values that equals compares, so equal objects get equal
		// hashes.
		return Objects.hash(this.fromOnPremiseQueueName, this.toOnPremiseQueueName, this.getFromOnPremiseAdminQueueName(), this.getToOnPremiseAdminQueueName());
	}

}
