/*
 * Holds the denial-of-service limits shared by the global and IP-based filters, which extend it
 * and each add their own whenLimitExceeds action. maximumRequests counts requests per IP within a
 * window of requestsInSeconds seconds, and inProgressRequests caps concurrent requests from that
 * IP. Exceeding either limit blocks the IP for blockInterval minutes, unless it falls in
 * trustedIPRange.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Denial of service filter configuration.")
public class DoSFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether global denial of service is enabled.", required = false, defaultValue = "false", validValues = {"true", "false"})
    public boolean isDOSEnabled;
    /**
     * For example, maximumRequests 100 with requestsInSeconds 60 allows an IP up to 100 requests
     * in each 60-second window.
     */
    @ApiField(description = "The maximum number of requests that Enterprise Gateway Server can accept from a specific IP address in the time interval set by requestsInSeconds.", required = false)
    public int maximumRequests;
    @ApiField(description = "The time interval, measured in seconds, for the maximum requests from a specific IP.", required = false)
    public int requestsInSeconds;
    @ApiField(description = "The maximum number of requests in progress concurrently from a specific IP address.", required = false)
    public int inProgressRequests;
    @ApiField(description = "The number of minutes to block requests from a specific IP address when limits set in maximumRequests and inProgressRequests are exceeded.", required = false)
    public int blockInterval;
    @ApiField(description = "The custom message to send to the client when a request is denied.", required = false)
    public String customErrorMessage;
    @ApiField(description = "The IP addresses or range of trusted IPv4 or IPv6 addresses so that requests from these IP addresses are always allowed.", required = false)
    public String[] trustedIPRange;
}
