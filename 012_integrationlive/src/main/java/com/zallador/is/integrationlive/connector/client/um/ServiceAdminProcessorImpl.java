/*
 * Listens for remote administration requests. It extends the generic queue listener with a
 * selector built from the tenant account's agent ID and group plus an admin flag, and hands each
 * consumed request to an admin-specific worker thread.
 */
package com.zallador.is.integrationlive.connector.client.um;

import com.pcbsys.nirvana.client.nConsumeEvent;
import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.account.IntegrationLiveAccountInfo;
import com.zallador.is.integrationlive.account.IntegrationLiveAccounts;
import com.zallador.is.integrationlive.connector.client.ControlledOnPremiseSvcThreadPool;
import com.zallador.is.integrationlive.connector.sessionpool.SessionPoolKey;
import com.zallador.is.integrationlive.connector.um.UMSession;

public class ServiceAdminProcessorImpl extends ServiceProcessorImpl {
    String agentID;
    String agentGroup;

    public ServiceAdminProcessorImpl(UMSession session, String requestQueueName, String responseQueueName,
            SessionPoolKey poolKey) throws IntegrationLiveException {
        super(session, requestQueueName, responseQueueName, poolKey);
        IntegrationLiveAccountInfo accountInfo = IntegrationLiveAccounts.instance()
                .getAccount(umConnection.getTenantAlias());
        this.agentID = accountInfo.getAgentID();
        this.agentGroup = accountInfo.getAgentGroup();
        // The parent constructor already called this overridden createFilter while agentID and
        // agentGroup were null, so the selector is rebuilt now that both are set.
        this.filter = createFilter();
    }

    @Override
    protected ServiceAdminProcessorThread createServiceProcessorThread(nConsumeEvent req,
            ControlledOnPremiseSvcThreadPool threadPool) {
        return new ServiceAdminProcessorThread(this, req, respQueueName, runServiceAsUser, threadPool, timeToLive,
                poolKey);
    }

    @Override
    protected int getQueueReaderMsgId() {
        // setQueueReader uses this value as the journal message ID when it logs reader creation.
        return 8066;
    }

    @Override
    protected String createFilter() {

        // The group is lower-cased, and a null group matches 'default'.
        return "agentID" + "=" + "'" + agentID + "'" + " AND " + "agentGroup" + " = " + "'"
                + (agentGroup == null ? "default" : agentGroup.toLowerCase()) + "'" + " AND "
                + "isAdminRequest" + " = 'true'";
    }
}
