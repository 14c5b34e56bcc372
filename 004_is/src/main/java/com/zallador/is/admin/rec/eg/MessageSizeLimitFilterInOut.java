/*
 * Configures a size check on incoming HTTP and HTTPS messages with an enable flag and a maximum
 * size in megabytes. For example, maximumMessageSize 10 means any request larger than 10 MB
 * violates the rule.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Message size limit filter configuration.")
public class MessageSizeLimitFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether Enterprise Gateway Server is to check the size of the incoming message. Requests that exceed maximumMessageSize violate the rule.", required = true, validValues = {"false", "true"})
    public boolean isMessageSizeFilterEnabled;
    @ApiField(description = "Maximum size allowed for HTTP and HTTPS requests, in megabytes.", required = true)
    public int maximumMessageSize;
}
