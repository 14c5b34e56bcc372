/*
 * Holds one stage's name, display name and UM URL, and loads and saves them through IData using
 * the key constants of IntegrationLiveAccountInfo. An account keeps a list of these and looks them
 * up by stage name.
 */
package com.zallador.is.integrationlive.account;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Objects;

public class IntegrationLiveStageInfo {
	
	private String stageName;
	private String stageDisplayName;
	private String umURL;
	
	public IntegrationLiveStageInfo() {
		// All three fields start as "", so getters return empty strings rather than null for unset
		// values.
		this.stageName=this.stageDisplayName=this.umURL="";
	}
	
	public String getStageName() {
		return stageName;
	}
	
	public void setStageName(String stageName) {
		this.stageName=stageName;
	}
	
	public String getStageDisplayName() {
		return stageDisplayName;
	}
	
	public void setStageDisplayName(String stageDisplayName) {
		this.stageDisplayName=stageDisplayName;
	}
	
	public String getUmURL() {
		return umURL;
	}
	
	public void setUmURL(String umURL) {
		this.umURL=umURL;
	}
	
	public void loadStageInfo(IData data) {
		
		IDataCursor cursor = data.getCursor();
		
		// Only keys present in the data overwrite a field; absent ones keep their current value.
		if(cursor.first(IntegrationLiveAccountInfo.STAGE_NAME_PARAM)) {
			this.stageName=(String)cursor.getValue();
		}
		if(cursor.first(IntegrationLiveAccountInfo.STAGE_DISPLAY_NAME_PARAM)) {
			this.stageDisplayName=(String)cursor.getValue();
		}
		if(cursor.first(IntegrationLiveAccountInfo.UM_URL_PARAM)) {
			this.umURL=(String)cursor.getValue();
		}
		
		cursor.destroy();
	}
	
	public void saveStageInfo(IData data) {
		
		IDataCursor cursor = data.getCursor();
		
		// All three keys are written, even when a value is empty.
		cursor.insertAfter(IntegrationLiveAccountInfo.STAGE_NAME_PARAM,this.stageName);
		cursor.insertAfter(IntegrationLiveAccountInfo.STAGE_DISPLAY_NAME_PARAM,this.stageDisplayName);
		cursor.insertAfter(IntegrationLiveAccountInfo.UM_URL_PARAM,this.umURL);
		
		cursor.destroy();
	}
	
	@Override
	public boolean equals(Object stage) {
		if(!(stage instanceof IntegrationLiveStageInfo)) {
			return false;
		}
		// Two stages are equal when their name, display name and UM URL all match. hashCode
		// combines the same three fields.
		return (  ((IntegrationLiveStageInfo)stage).getStageName().equals(this.stageName) &&
				  ((IntegrationLiveStageInfo)stage).getStageDisplayName().equals(this.stageDisplayName) &&
				  ((IntegrationLiveStageInfo)stage).getUmURL().equals(this.umURL));
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.stageName, this.stageDisplayName, this.umURL);
	}

}
