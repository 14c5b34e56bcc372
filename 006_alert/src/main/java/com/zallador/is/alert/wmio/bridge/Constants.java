package com.zallador.is.alert.wmio.bridge;

public interface Constants {
	
		String ID = "id";
	    String NAME = "name";
	    String TYPE = "type";
	    String TIMESTAMP = "timeStamp";
	    String CATEGORY = "category";
	    String TENANT_UUID = "tenantUuid";
	    String SOURCE = "source";
	    String USER = "user";
	    String LIVE = "live";
	    String TITLE = "title";
	    String DESCRIPTION = "description";
	    String SEVERITY = "severity";
	    String DATA = "data";
	    String MEMBERNAME = "memberName";
	    String SERVERID = "serverId";
	    String CONTENTTYPE = "contentType";
	    String FLOW_UID = "flow_uid";
	
}
