/*
 * Restricts the admin request listener to messages addressed to this agent instance. It reads the
 * tenant account's instance ID and adds it to the parent's message selector, so that only admin
 * requests with matching agentID, instanceID and agentGroup values are consumed.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.um.UMSession;

/**
 * Implementation to filter request messages meant for THIS instance
 */
public class ServiceAdminInstanceProcessorImpl extends ServiceAdminProcessorImpl {
    String instanceID;

    public ServiceAdminInstanceProcessorImpl(UMSession session, String requestQueueName, String responseQueueName,
            SessionPoolKey poolKey) throws IntegrationLiveException {
        super(session, requestQueueName, responseQueueName, poolKey);
        this.instanceID = IntegrationLiveAccounts.instance().getAccount(umConnection.getTenantAlias()).getInstanceID();
        // Both parent constructors have already called createFilter while instanceID was still
        // null, so the selector is rebuilt here once the ID is set.
        filter = createFilter();
    }

    @Override
    protected String createFilter() {
        // Example: agentID A1, instanceID I1 and group "Blue" produce agentID='A1' AND
        // instanceID='I1' AND agentGroup = 'blue' AND isAdminRequest = 'true'.
        return new StringBuilder("agentID").append("=").append("'").append(agentID).append("'").append(" AND ")
                .append("instanceID").append("=").append("'").append(instanceID).append("'").append(" AND ")
                .append("agentGroup").append(" = ").append("'")
                .append(agentGroup == null ? "default" : agentGroup.toLowerCase()).append("'")
                .append(" AND ").append("isAdminRequest").append(" = ").append("'")
                .append("true").append("'").toString();
    }

}
