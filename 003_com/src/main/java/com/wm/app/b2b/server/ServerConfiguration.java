package com.wm.app.b2b.server;

import com.zallador.net.IPAddressUtil;
import com.wm.app.b2b.server.lic.LicUtil;
import com.wm.app.b2b.server.packageLoader.PackageLoaderFactory;
import com.wm.app.b2b.server.wss.WSConstants;
import com.wm.app.store.impl.TSMessageStore;
import com.wm.util.Config;
import com.wm.util.SortedPropertiesWriter;
import com.wm.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * This class provides default values for configurable attributes of webMethods
 * Integration Server.
 */
public class ServerConfiguration {

    /**
     * Name of the file that specifies the configuration.
     */
    private static final String SERVER_CONFIG_FILENAME = "server.cnf";
    /**
     * Default value for parameter with empty String.
     */
    private static final String DEFAULT_VALUE_EMPTY = "";
    /**
     * Default value for parameter with String 'none'.
     */
    static final String DEFAULT_VALUE_NONE = "none";
    /**
     * Default value for parameter with String 'false'.
     */
    private static final String DEFAULT_VALUE_FALSE = "false";
    /**
     * Default value for parameter with String 'true'.
     */
    private static final String DEFAULT_VALUE_TRUE = "true";
    /**
     * Default value for parameter with String '0'.
     */
    private static final String DEFAULT_VALUE_ZERO = "0";

    /**
     * Default values of the parameters.
     */
    private static final String[][] DEFAULTS =
        {
            {"watt.adminapi.group.readOnly", ""},

            // Clients
            { "watt.adminapi.log.clientErrors", "false" },
            { "watt.adminapi.returnExceptions", "true" },

            // Config
            { "watt.config.systemProperties", "mail.imap.partialfetch=true"},

            // Core
            { TSMessageStore.LOG_EXCPTN_PROP, "false" },
            { "watt.core.datatype.usejavaregex", "false" },
            { "watt.core.template.enableSecureUrlRedirection", "true" },

            //Core.Validation
            { "watt.core.validation.maxErrors", "1" },
            { "watt.core.validation.ignoreContent", "false" },
            { "watt.core.validation.validationEnabled", "true" },

            //Core.Datatype
            { "watt.core.datatype.patternMatcherPool.minSize", "10" },
            { "watt.core.datatype.patternMatcherPool.maxSize", "50" },
            { "watt.core.datatype.patternMatcherPool.delayFill", "false" },

            // Core.Schema
            { "watt.core.schema.validateIncomingXSD", "true"},

            { "watt.core.template.enableFilterHtml", "true" },
            { "watt.core.brokerCoder.wireFormat", "3"},
            { "watt.core.brokerTypeCoder.verbose", "false" },
            { "watt.core.generatedTypeName.localName.prefix","__" },
            { "watt.core.generatedTypeName.namespaceName.authority"
                        ,"localhost" },
            { "watt.core.schema.generateSubstitutionGroups","false" },
            { "watt.core.schema.generateAllTypeDocuments","false" },
            { "watt.core.schema.createSchema.omitXSDAny","true" },

            { "watt.core.schema.anonymousCyclicExtensionDepth" ,"3" },
            { "watt.core.template.compatibleScope","false" },
            { "watt.core.validation.multipleRoot" ,"true" },
            { "watt.core.xsd.useGeneratedURIForCreateXSD","false" },
            { "watt.core.xsd.useGeneratedURIForNonRPC","true" },
            { "watt.core.xsd.useKnownSchemaLocation" ,"true" },
            { "watt.core.xml.allowedExternalEntities", "" },
            { "watt.core.xml.expandGeneralEntities", "true" },
            { "watt.core.validation.w3cConformant", "false" },
            { "watt.core.validation.skipMandatoryFields" ,"false" },
            { "watt.core.nodeIterator.retainFailures","false" },
            { "watt.core.validation.skipAbsentStarBody", DEFAULT_VALUE_FALSE },

            // Debug
            { "watt.debug.layout", "legacy" },
            { "watt.debug.logfile", "logs/server.log" },
            { "watt.debug.level", "Info" },
            { "watt.debug2.logstringfile", "lib\\logstr.txt" },

            {"watt.server.control.controlledDeliverToTriggers.pctMaxThreshold",
                Integer.toString(90)},

            // Server
            { "watt.server.createPackage.ignorePattern", "" },
            { "watt.server.date.suppressPatternError", "false" },
            { "watt.server.email.from", "" },
            { "watt.server.fileEncoding", "" },
            { "watt.server.xml.encoding", "" },
            { "watt.server.logEncoding", "UTF-8" },
            { "watt.server.netEncoding", "UTF-8" },
            { "watt.server.ftp.usecommandip", "false" },
            { "watt.server.logs.dateStampTimeZone", "" },
            { "watt.server.audit.file.fieldDelimiter", "" },
            { "watt.server.audit.file.recordDelimiter", "" },
            { "watt.server.audit.stdout.fieldDelimiter", "||" },
            { "watt.server.audit.stdout.recordDelimiter", "&&" },
            { "watt.server.audit.journal.truncated", "Info" },
            { "watt.server.noAccessURL", "" },
            { "watt.server.noObjectURL", "" },
            { "watt.server.SoapRPC.useSecondaryType", "false" },
            { "watt.server.storage.addKeyToStoreIfNotPresent", "false" },
            { "watt.server.ns.synchronized", "false" },
            { "watt.server.key", "" },
            { "watt.server.response.displayISErrorCode", "true" },
            { "watt.server.port", "5555" },
            { "watt.server.licenses", "1" },
            { "watt.server.ns.dependencyManager", "true" },
            { "watt.server.stats.pollTime", "60" },
            { "watt.server.stats.logfile", "logs/stats.log" },
            { "watt.server.smtpServer", "" },

            { "watt.server.statsLogRotateInterval", "1440" },
            { "watt.server.stats.logFilesToKeep", "0" },
            { "watt.server.stats.logRotateSize", "" },
            { "watt.server.smtpServerPort", "" },
            { "watt.server.smtp.userName", "" },
            { "watt.server.smtpTransportSecurity", DEFAULT_VALUE_NONE },
            { "watt.server.smtpTrustStoreAlias", "" },
            { "watt.server.ssl.trustStoreAlias", "" },
            { "watt.server.ssl.keyStoreAlias", "" },
            { "watt.server.errorMail", "" },
            { "watt.server.serviceMail", "" },
            { "watt.server.txMail", "" },
            { "watt.server.tx.heuristicFailRetry", "true" },
            { "watt.server.tx.sweepTime", "60" },
            { "watt.server.tx.cluster.lockTimeoutMillis", "100" },
            { "watt.server.tx.cluster.lockBreakSecs", "120" },
            { "watt.server.clientTimeout", "10" },
            { "watt.server.cache.flushMins", "10" },
            { "watt.server.cache.gcMins", "60" },
            { "watt.server.cache.maxEntriesInCache", String.valueOf(-1) },
            { "watt.server.cache.TCDB.enabled", DEFAULT_VALUE_FALSE },
            { "watt.server.serviceResults.cacheManager", "" },
            { "watt.server.serviceResults.cache", ""},
            { "watt.server.defaultContentHandler", DEFAULT_VALUE_TRUE },
            { "watt.server.requestCerts", DEFAULT_VALUE_FALSE },
            { "watt.server.ftpConnect.message", DEFAULT_VALUE_TRUE },
            { "watt.server.ftpLogin.message", DEFAULT_VALUE_TRUE },
            { "watt.server.ftpSystem.message", DEFAULT_VALUE_TRUE },
            { "watt.server.userFtpRootDir", "userFtpRoot" },
            { "watt.server.login.userFtpDir", DEFAULT_VALUE_FALSE },
            { "watt.server.serverlogQueueSize", "8192" },
            { "watt.server.email.waitForServiceCompletion"
                ,DEFAULT_VALUE_FALSE } ,
            { "watt.server.illegalNSChars"
                ,"?'- #&@^!%*:$./\\`;,~+=)(|}{][><\"" },
            { "watt.server.illegalUserChars","\"\\<&" },
            { "watt.server.enablePasswordChange", DEFAULT_VALUE_TRUE },
            { "watt.server.password.minLength", "8" },
            { "watt.server.password.minUpperChars",DEFAULT_VALUE_ZERO },
            { "watt.server.password.minLowerChars",DEFAULT_VALUE_ZERO },
            { "watt.server.password.minDigits",DEFAULT_VALUE_ZERO },
            { "watt.server.password.minSpecialChars",DEFAULT_VALUE_ZERO },
            { "watt.server.threadPool", "75" },
            { "watt.server.threadPoolMin", "10" },
            { "watt.server.thread.aging.limit", "60" },
            { "watt.server.thread.usage.limit", "1000" },
            { "watt.server.compile", "javac -classpath {0} -d {1} {2}" },
            { "watt.server.compile.unicode"
                ,"javac -encoding Unicode -classpath {0} -d {1} {2}" },
            {"watt.server.compile.readFromStdErr",DEFAULT_VALUE_TRUE },
            {"watt.server.email.charset","utf-8" },
            { "watt.server.SOAP.directive", "soap" },
            { "watt.server.SOAP.validateSOAPMessage",DEFAULT_VALUE_TRUE },
            { "watt.server.SOAP.useMultiReference", DEFAULT_VALUE_TRUE },
            { "watt.server.SOAP.hideEPRHostInFault", DEFAULT_VALUE_FALSE },
            { "watt.server.SOAP.identifyISGeneratedWSDL"
                ,DEFAULT_VALUE_TRUE },
            { "watt.server.SOAP.pre82WSD.ignoreVersionMismatch"
                ,DEFAULT_VALUE_FALSE },
            { "watt.server.SOAP.default.endpointHTTP", "" },
            { "watt.server.SOAP.default.endpointHTTPS", "" },
            { "watt.server.dateStampFmt", Trace.DEFAULT_DATE_FORMAT },
            { "watt.server.control.maxPersist", "500000" },
            {"watt.server.control.maxPublishOnSuccess", "50000"},
            { "watt.server.diagnostic.logperiod", Integer.toString(6) },
            { "watt.server.diagnostic.logFiles.maxMB", Integer.toString(250)},
            { "watt.server.diagnostic.tabular", DEFAULT_VALUE_TRUE },
            { "watt.server.broker.producer.multiclient","1" },
            { "watt.server.broker.replyConsumer.fetchSize" ,"5" },
            { "watt.server.broker.replyConsumer.multiclient","1" },
            {"watt.server.broker.replyConsumer.sweeperInterval","30000"},
            {"watt.server.brokerTransport.dur","60"},
            {"watt.server.brokerTransport.max","60"},
            {"watt.server.brokerTransport.ret","3"},
            {"watt.server.idr.reaperInterval","10"},
            {"watt.server.invoke.maxRetryPeriod",String.valueOf(15000)},
            {"watt.server.tspace.location", ""},
            {"watt.server.tspace.max", String.valueOf(50*(1<<20))},
            {"watt.server.ldap.doNotBind","false"},
            {"watt.server.ldap.extendedMessages","false"},
            {"watt.server.ldap.extendedProps", ""},
            {"watt.server.allowDirective", ""},
            {"watt.server.BrokerDocSync.LockRetries", "5"},
            {"watt.server.cache.prefetchUser", "Administrator"},
            {"watt.server.cgi.cache", "false"},
            {"watt.server.cgi.unicode", "false"},
            {"watt.server.checkAclsInternally","false"},
            {"watt.server.cluster.aware","false"},
            {"watt.server.cluster.SessTimeout","60"},
            {"watt.server.cluster.action.errorOnStartup","standalone"},
            {"watt.server.cluster.aliasList",""},
            {"watt.server.commonmessaging.connection.retryPeriod","20"},
            {"watt.server.commonmessaging.trigger.reuseSession","false"},
            {"watt.server.commonmessaging.trigger.stopRequestTimeout","3"},
            {"watt.server.commonmessaging.trigger.restartTaskRetryCount","6"},
            {"watt.server.commonmessaging.trigger.restartTaskRetryInterval","30"},
            {"watt.server.compile.exitOnError","true"},
            {"watt.server.content.type.default"
                ,"application/octet-stream"},
            {"watt.server.content.type.mappings", "text/* text/xml"},
            { "watt.server.control.controlledDeliverToTriggers.delayIncrementInterval", "2000" },
            { "watt.server.control.controlledDeliverToTriggers.delays", "500,2000,3000,3500,4000,4500,5000" },
            {"watt.server.control.freeMemoryThreshold","5"},
            {"watt.server.control.memorySensorInterval","30000"},
            {"watt.server.control.serverThreadThreshold","15"},
            {"watt.server.control.threadSensorInterval","2000"},
            {"watt.server.control.triggerInputControl.delayIncrementInterval","10000"},
            {"watt.server.control.triggerInputControl.delays","500,1000,1500,5000"},
            {"watt.server.cronMaxThreads","5"},
            {"watt.server.cronMinThreads","2"},
            {"watt.server.db.blocktimeout","-1"},
            {"watt.server.db.connectionCache","session"},
            {"watt.server.db.maintainminimum",DEFAULT_VALUE_FALSE},
            {"watt.server.db.provider", ""},
            {"watt.server.db.share.ISInternal",DEFAULT_VALUE_FALSE},
            {"watt.server.db.testSQL", ""},
            {"watt.server.debugFIPS", DEFAULT_VALUE_FALSE},
            {"watt.server.defaultCountry", "US"},
            {"watt.server.defaultLanguage", "en"},
            {"watt.server.defaultPackage","Default"},
            {"watt.server.dispatcher.comms.brokerPing","1800000"},
            {"watt.server.dispatcher.comms.brokerPollingInterval","10000"},
            {"watt.server.dispatcher.comms.connectionShareLimit","5"},
            {"watt.server.dispatcher.exactlyOnce","on"},
            {"watt.server.dispatcher.join.reaperDelay", "1800000"},
            {"watt.server.displayDirectories",DEFAULT_VALUE_TRUE},
            {"watt.server.email.processReplyEmails",DEFAULT_VALUE_FALSE},
            {"watt.server.email.processReturnedEmails",DEFAULT_VALUE_FALSE},
            {"watt.server.emailPortQueue", ""},
            { "watt.server.event.audit.async", "true" },
            { "watt.server.event.exception.async", "true" },
            { "watt.server.event.gd.async", "true" },
            { "watt.server.event.replication.async", "true" },
            { "watt.server.event.session.async", "true" },
            { "watt.server.event.stat.async", "true" },
            { "watt.server.event.tx.async", "true" },
            { "watt.server.event.jmsDeliveryError.async", "true" },
            { "watt.server.event.jmsRetrievalError.async", "true" },
            {"watt.server.eventAgentAcl", "Default"},
            {"watt.server.eventAgentPort", "5055"},
            {"watt.server.eventAgentPortEnabled",DEFAULT_VALUE_FALSE},
            {"watt.server.eventHandlerUser","Administrator"},
            {"watt.server.eventMgr.maxThreads", "5"},
            {"watt.server.eventMgr.minThreads", "2"},
            {"watt.server.ftp.listingFileAge","60"},
            {"watt.server.ftpPort", ""},
            {"watt.server.getFile.checkReadAllowed","true"},
            {"watt.server.hideRuntimeEnvironment", ""},
            {"watt.server.hostMap", ""},
            {"watt.server.http.listRequestVars","asNeeded"},
            {"watt.server.http.securityRealm","Integration Server"},
            {"watt.server.http.authorizationEncoding","UTF-8"},
            {"watt.server.http.returnException",DEFAULT_VALUE_TRUE},
            {"watt.server.http.allowOptions",DEFAULT_VALUE_TRUE},
            {"watt.server.http.uriPath.decodePlus",DEFAULT_VALUE_TRUE},
            {"watt.server.http.useAcceptHeader",DEFAULT_VALUE_TRUE},
            {"watt.server.http.jsonFormat","parsed"},
            {"watt.server.http.xmlFormat","node"},
            {"watt.server.http.x-frame-options","SAMEORIGIN"},
            {"watt.server.http.X-Content-Type-Options","none"},
            {"watt.server.http.X-XSS-Protection","none"},
            {"watt.server.http.Strict-Transport-Security","none"},
            {"watt.server.http.Content-Security-Policy","none"},
            {"watt.server.http.X-Permitted-Cross-Domain-Policies",""},
            {"watt.server.http.preserveUriReservedChars",DEFAULT_VALUE_TRUE},
            {"watt.server.http.forwardHeaders",DEFAULT_VALUE_TRUE},
            {"watt.server.http.forwardableHeaders",
                "x-request-id,x-b3-traceid,x-b3-spanid,x-b3-parentspanid,"
                + "x-b3-sampled,x-b3-flags,x-ot-span-context"},
            {"watt.server.http.interceptor.enabled" ,"false"},
            {"watt.server.http.interceptor.impl", ""},
            {"watt.server.http.interceptor.preprocess.sizeLimit", "-1"},
            {"watt.server.http.interceptor.outbound.enabled","false"},
            {"watt.server.http.interceptor.outbound.impl", ""},
            {"watt.server.httplog","false"},
            {"watt.server.I18NLogging","true"},
            {"watt.server.indoubtresolver.triggerColumnSize", "36"},
            {"watt.server.indoubtresolver.uuidColumnSize", "96"},
            {"watt.server.invokeDirective","invoke"},
            {"watt.server.json.allowUnquotedFieldNames",DEFAULT_VALUE_FALSE},
            {"watt.server.json.decodeIntegerAsLong",DEFAULT_VALUE_TRUE},
            {"watt.server.json.decodeRealAsDouble",DEFAULT_VALUE_TRUE},
            {"watt.server.json.optimizeForUniqueKeys",DEFAULT_VALUE_TRUE},
            {"watt.server.json.prettyPrint",DEFAULT_VALUE_FALSE},
            {"watt.server.json.quoteFieldNames",DEFAULT_VALUE_TRUE},
            {"watt.server.json.decodeRealAsString",DEFAULT_VALUE_FALSE},
            {"watt.server.java.unicode",DEFAULT_VALUE_FALSE},
            {"watt.server.jca.connectionPool.thresholdWaitingRequest", "0"},
            {"watt.server.jca.transaction.writeRecoveryRecord", "true"},
            {"watt.server.jca.transaction.rollbackOnWriteFailure", "true"},
            {"watt.server.jdbc.derby.commitTolerance","150"},
            {"watt.server.jdbc.defaultDriver",""},
            {"watt.server.jdbc.driverList",""},
            {"watt.server.jdbc.loginTimeout","60"},
            {"watt.server.jdbc.moreResults",DEFAULT_VALUE_FALSE},
            {"watt.server.jdbc.statementCache",DEFAULT_VALUE_FALSE},
            {"watt.server.jdbcLogFile","logs/jdbc.log"},
            {"watt.server.jdbcLogging","off"},
            {"watt.server.jdbc.datadirect.spy.default","SpyAttributes=(log=(file)logs/spy/${pool_alias_name}.log;logTName=yes;timestamp=yes)"},
            {"watt.server.jdbc.datadirect.snoop.default","ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceMaxline=16;ddtdbg.ProtocolTraceLocation=logs/snoop/${pool_alias_name}.log;ddtdbg.ProtocolTraceShowTime=true"},
            {"watt.server.jms.connection.retryPeriod","20"},
            {"watt.server.jms.connection.monitorPeriod","45"},
            {"watt.server.jms.connection.pingPeriod","300"},
            {"watt.server.jms.connection.pingDestination",""},
            {"watt.server.jms.connection.update.blockingTime", "1000"},
            {"watt.server.jms.connection.update.restartDelay", "500"},
            {"watt.server.jms.csq.batchProcessingSize","25"},
            {"watt.server.jms.trigger.concurrent.consecutiveMessageThreshold","0"},
            {"watt.server.jms.trigger.extendedDelay.delays","0, 1000, 2000, 3000"},
            {"watt.server.jms.trigger.extendedDelay.delayIncrementInterval","0"},
            {"watt.server.jms.trigger.groupTag","WMTG"},
            {"watt.server.jms.trigger.maxDeliveryCount","100"},
            {"watt.server.jms.trigger.reuseSession",DEFAULT_VALUE_FALSE},
            {"watt.server.jms.trigger.raiseEventOnException",DEFAULT_VALUE_TRUE},
            {"watt.server.jms.trigger.raiseEventOnRetryFailure",DEFAULT_VALUE_TRUE},
            {"watt.server.jms.trigger.stopRequestTimeout","3"},
            {"watt.server.jms.trigger.monitoringInterval","60"},
            {"watt.server.jms.trigger.pooledConsumer.timeout","20000"},
            {"watt.server.jms.trigger.maxPrefetchSize","10"},
            {"watt.server.jms.trigger.wmjms.clientIDSharing","true"},
            {"watt.server.jms.wmjms.lms.readTimeout","30000" },
            {"watt.server.jms.producer.pooledSession.timeout",
             String.valueOf(60000)},
            {"watt.server.soapjms.defaultMessageType","BytesMessage" },
            {"watt.server.jndi.searchresult.maxlimit","0"},
            {"watt.server.ldap.retryCount","0"},
            {"watt.server.ldap.retryWait","0"},
            {"watt.server.ldap.DNescapeChars","\\/"},
            {"watt.server.ldap.DNescapePairs","" },
            {"watt.server.ldap.DNescapeURL", DEFAULT_VALUE_FALSE },
            {"watt.server.ldap.DNstripQuotes",DEFAULT_VALUE_TRUE},
            {"watt.server.ldap.cleanContext",DEFAULT_VALUE_FALSE},
            {"watt.server.loginFailureLimit", "5"},
            {"watt.server.ldap.memberInfoInGroups", "true"},
            {"watt.server.ldap.includeOnlyActiveGroups", "true"},
            {"watt.server.metadata.registry.timeout","10"},
            {"watt.server.mbean.auditPerCall",DEFAULT_VALUE_FALSE},
            {"watt.server.mon.auth", DEFAULT_VALUE_FALSE},
            {"watt.server.new.http.session.context", DEFAULT_VALUE_FALSE},
            {"watt.server.ns.backupNodes",DEFAULT_VALUE_FALSE},
            {"watt.server.ns.generateServiceManifest","false"},
            {"watt.server.ns.hideWmRoot","true"},
            {"watt.server.ns.lockingMode","full"},
            {"watt.server.ns.useServiceManifest","false"},
            {"watt.server.ns.decodeJavaService","false"},
            {"watt.server.threadPool.cloudRequests","5"},
            {"watt.server.service.blacklist", ""},
            {"watt.server.oauth.requireHTTPS", DEFAULT_VALUE_TRUE},
            {"watt.server.oauth.requirePost", DEFAULT_VALUE_TRUE},
            {"watt.server.oauth.authCode.expirySeconds","600"},
            {"watt.server.oauth.token.defaultExpirySeconds","3600"},
            {"watt.server.oauth.token.endpoint.auth","session"},
            {"watt.server.oauth.authServer.alias","local"},
            {"watt.server.oauth.disableClient.disableTokens",DEFAULT_VALUE_TRUE},
            {"watt.server.oauth.log.authErrors",DEFAULT_VALUE_FALSE},
            {"watt.server.oauth.approvalpage.footer",""},
            {"watt.server.oauth.approvalpage.header","Resource access approval"},
            {"watt.server.oauth.approvalpage.logo","/WmPublic/images/fw_logo_sag.gif"},
            {"watt.server.oauth.approvalpage.title","Access Approval"},
            {"watt.server.oauth.custom.responseHeader",DEFAULT_VALUE_FALSE},
            {"watt.server.partner",""},
            {"watt.server.portQueue","65534"},
            {"watt.server.pubDateTimeFormat.javaSlidingWindow",DEFAULT_VALUE_FALSE},
            {"watt.server.publish.local.rejectOOS",DEFAULT_VALUE_FALSE},
            {"watt.server.publish.maxCSQRedeliveryCount","5"},
            {"watt.server.publish.useCSQ","always"},
            {"watt.server.publish.usePipelineBrokerEvent",DEFAULT_VALUE_FALSE},
            {"watt.server.publish.validateOnIS","perDoc"},
            {"watt.server.recordToDocument.bufferSize","4096"},
            {"watt.server.deprecatedExceptionLogging",DEFAULT_VALUE_FALSE},
            {"watt.server.RESTDirective","rest"},
            {"watt.server.RESTDirective.V2","restv2"},
            {"watt.server.requireV3Manifests",DEFAULT_VALUE_TRUE},
            {"watt.server.revInvoke.proxyMapUserCerts",DEFAULT_VALUE_FALSE},
            {"watt.server.serverLogFmt","{4}  [{6}{7}.{1}.{0,number,0000}] {3}"},
            {"watt.server.SOAP.completeLoad",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.encodeXSIType",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.encodeXSITypeValue",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.inbound.CDATA.removeTags",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.retainUndeclaredNamespace",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.preserveCDATA",DEFAULT_VALUE_TRUE},
            {"watt.server.SOAP.streamHandlers",""},
            {"watt.server.SOAP.defaultProtocol","SOAP 1.1 Protocol"},
            {"watt.server.SOAP.MTOMThreshold", "0"},
            {WSConstants.MTOM_STREAMING_ENABLE_KEY,WSConstants.MTOM_STREAMING_ENABLE_DEFAULT_VALUE },
            {WSConstants.MTOM_STREAMING_CACHEDFILES_LOCATION_KEY,WSConstants.MTOM_STREAMING_CACHEDFILES_LOCATION_DEFAULT_VALUE },
            { WSConstants.MTOM_STREAMING_THRESHOLD_KEY,WSConstants.MTOM_STREAMING_THRESHOLD_DEFAULT_VALUE },
            {"watt.server.SOAP.request.timeout","-1"},
            {"watt.server.soapjms.request.timeout", "10"},
            {"watt.server.SOAP.addEmptyHeader",DEFAULT_VALUE_TRUE},
            { "watt.server.SoapRPC.checkHeaders",DEFAULT_VALUE_TRUE},
            {"watt.server.storage.lock.maxWait","240000" },
            {"watt.server.storage.lock.maxDuration", "180000"},
            {"watt.server.storage.lock.sweepInterval", "5"},
            { "watt.server.storage.skipStoreExistCheck", DEFAULT_VALUE_TRUE },
            { "watt.server.strictAccessExceptionLogging", DEFAULT_VALUE_FALSE },
            { "watt.server.portStateless", "" },
            {"watt.server.transaction.recovery.abandonTimeout","5" },
            {"watt.server.transaction.recovery.sleepInterval", "30"},
            {"watt.server.trigger.keepAsBrokerEvent", DEFAULT_VALUE_FALSE},
            {"watt.server.trigger.interruptRetryOnShutdown", String.valueOf(false)},
            {"watt.server.trigger.suspendOnAuditErrorWhen","ErrorPipelineEnabled"},
            {"watt.server.trigger.local.checkTTL",DEFAULT_VALUE_FALSE},
            {"watt.server.trigger.managementUI.excludeList",""},
            {"watt.server.trigger.monitoringInterval","60"},
            {"watt.server.trigger.preprocess.suspendAndRetryOnError",DEFAULT_VALUE_FALSE},
            {"watt.server.trigger.removeSubscriptionOnReloadOrReinstall",DEFAULT_VALUE_TRUE},
            {"watt.server.trigger.reuseSession",DEFAULT_VALUE_FALSE},
            {"watt.server.tx.cluster.jobPendingWait","60"},
            {"watt.server.typeSynchronizer.verbose", DEFAULT_VALUE_FALSE},
            { "watt.server.ws.71xHandlerChainBehavior", DEFAULT_VALUE_FALSE },
            { "watt.server.ws.defaultNamespace",
                    "http://www.webMethods.com/noNamespace/" },
            { "watt.server.ws.defaultPrefix", "webM"},
            { "watt.server.ws.responseTNS.from.request", "false" },
            { "watt.server.ws.security.timestampPrecisionInMilliseconds",
                    String.valueOf(true) },
            { "watt.server.ws.security.timestampTimeToLive", String.valueOf(300) },
            { "watt.server.ws.security.timestampMaximumSkew", String.valueOf(300) },
            { "watt.server.ws.security.usernameTokenTTL", String.valueOf(300) },
            { "watt.server.ws.security.usernameTokenFutureTTL", String.valueOf(60) },
            { "watt.server.WSDL.debug", DEFAULT_VALUE_FALSE },
            { "watt.server.SOAP.generateNilTags", DEFAULT_VALUE_TRUE },
            { "watt.server.SOAP.generateRequiredTags", DEFAULT_VALUE_TRUE },
            { "watt.server.xml.enforceEntityRef", DEFAULT_VALUE_TRUE },
            { "watt.server.publish.validateOnIS", "perDoc" },
            { "watt.server.scheduler.deleteCompletedTasks", DEFAULT_VALUE_TRUE },
            {"watt.server.scheduler.ignoreReferenceValidationErrors",DEFAULT_VALUE_FALSE},
            { "watt.server.scheduler.maxWait", "60" },
            { "watt.server.scheduler.threadThrottle", "75" },
            { "watt.server.scheduler.logical.hostname", "" },
            { "watt.server.event.security.async", "true" },
            { "watt.server.optimize.monitoring", DEFAULT_VALUE_FALSE },
            { "watt.server.optimize.jms.server.url", "" },
            {"watt.server.serverlogRotateSize",""},
            {"watt.server.serverlogFilesToKeep","-1"},
            {"watt.server.serverlogMaskBearerToken",DEFAULT_VALUE_TRUE},
            {"watt.server.log.maxEntries","35"},
            {"watt.server.log.queued",DEFAULT_VALUE_TRUE},
            {"watt.server.log.refreshInterval", "90"},
            {"watt.server.log.alertMaxEntries",""},
            {"watt.server.sync.timeout", "60"},
            {"watt.server.publish.drainCSQInOrder", DEFAULT_VALUE_TRUE},
            {"watt.server.threadKill.enabled",DEFAULT_VALUE_TRUE},
            {"watt.server.threadKill.timeout.enabled",DEFAULT_VALUE_TRUE},
            {"watt.server.threadKill.interruptThread.enabled",DEFAULT_VALUE_FALSE},
            {"watt.server.pipeline.processor",DEFAULT_VALUE_TRUE},
            {"watt.server.service.lazyEval",DEFAULT_VALUE_TRUE},
            {"watt.server.http.reauth.user-agent.list","Firefox;MSIE"},
            {"watt.server.suppresscwarn",DEFAULT_VALUE_TRUE},
            {"watt.server.audit.displayLogs.convertTime",DEFAULT_VALUE_TRUE},
            {"watt.server.audit.logDir","logs"},
            {"watt.server.audit.logFilesToKeep","0"},
            {"watt.server.audit.logRotateSize",""},
            {"watt.server.audit.dbEncoding","UTF-8"},
            {"watt.server.audit.failFastLoggers",""},
            {"watt.server.audit.schemaName",""},
            {"watt.server.jms.guaranteedMultisend.alwaysUseTxLogging",DEFAULT_VALUE_FALSE},
            {"watt.server.rg.internalregistration.timeout","0"},
            {"watt.server.soap.validateResponse",DEFAULT_VALUE_TRUE},
            {"watt.server.classloader.pkgpriority",""},
            {"watt.server.coder.bincoder.trycontextloaderfirst",DEFAULT_VALUE_FALSE},
            {"watt.server.math.floatOperation.mode","default"},
            {"watt.server.session.locale.ignore",DEFAULT_VALUE_FALSE},
            {"watt.server.session.stateful.max",""},
            {"watt.server.session.stateful.warning","25"},
            {"watt.server.session.stateful.enableLimit",DEFAULT_VALUE_TRUE},
            {"watt.server.http.header.useHttpOnly",DEFAULT_VALUE_TRUE},
            {"watt.server.http.header.useSecure",DEFAULT_VALUE_TRUE},
            {"watt.server.dispatcher.messageStore.redeliverOriginalMessage",DEFAULT_VALUE_FALSE},
            {"watt.server.jms.trigger.pollingSession.timeout","30"},
            {"watt.server.jms.trigger.reuseJmsTxSession",DEFAULT_VALUE_TRUE},
            {"watt.server.jms.nirvana.durableSubscriber.includeClientId",DEFAULT_VALUE_TRUE},
            {"watt.server.xml.xmlNodeToDocument.keepDuplicates",DEFAULT_VALUE_TRUE},
            {"watt.server.soap.convertPlainTextHTTPResponseIntoSOAPFault",DEFAULT_VALUE_TRUE},
            {"watt.server.jms.csq.maxRedeliveryCount","5"},
            {"watt.server.mime.decodeHeaders","none"},
            {"watt.server.serviceUsageDSP.RefreshInterval","90"},
            {PackageLoaderFactory.KEY_PACKAGE_PARALLEL_THREADS, PackageLoaderFactory.DEFAULT_VALUE_PARALLEL_PACKAGE_THREADS},
            {"watt.server.package.pre82WSD.loadExternalResources",DEFAULT_VALUE_TRUE},
            {"watt.server.cachemanager.parallelThreads", Integer.toString(5)},
            {"watt.server.cachemanager.connectTimeout", "60000"},
            {"watt.server.cachemanager.logsDirectory", "logs/tc-client-logs"},
            {"watt.server.jms.trigger.serial.primaryThread.pollingInterval", "500"},
            {"watt.server.jms.trigger.concurrent.secondaryThread.pollingInterval", "1"},
            {"watt.server.jms.trigger.concurrent.primaryThread.pollingInterval", "500"},
            {"watt.server.auth.cache.enabled",DEFAULT_VALUE_TRUE},
            {"watt.server.auth.cache.capacity","250"},
            {"watt.server.auth.cache.timeout","300000"},
            {"watt.server.auth.checkWithSession",DEFAULT_VALUE_FALSE},
            {"watt.server.cors.allowedOrigins",""},
            {"watt.server.cors.enabled",DEFAULT_VALUE_FALSE},
            {"watt.server.cors.supportedMethods","GET,POST,PUT,DELETE,OPTIONS,HEAD,PATCH"},
            {"watt.server.cors.supportedHeaders",""},
            {"watt.server.cors.supportsCredentials",DEFAULT_VALUE_FALSE},
            {"watt.server.cors.maxAge","-1"},
            {"watt.server.cors.host",""},
            {"watt.server.cors.exposedHeaders",""},
            {"watt.server.SOAP.useStringforAnyTypewithSimpleValue",DEFAULT_VALUE_FALSE},
            {"watt.server.SOAP.warnOnPartValidation",DEFAULT_VALUE_FALSE},
            {"watt.server.acl.groupScanInterval", "10000"},
            {"watt.server.inetaddress",""},
            {"watt.server.tspace.timeToLive","0"},
            {"watt.server.serviceErrorsAsLogged",DEFAULT_VALUE_FALSE},
            {"watt.password.encrypt","1"},
            {"watt.security.session.forceReauthOnExpiration",DEFAULT_VALUE_TRUE},
            {"watt.security.ssl.keyStoreAlias",""},
            {"watt.security.ssl.keyAlias",""},
            {"watt.security.sign.keyStoreAlias",""},
            {"watt.security.sign.keyAlias",""},
            {"watt.security.decrypt.keyStoreAlias",""},
            {"watt.security.decrypt.keyAlias",""},
            {"watt.security.trustStoreAlias",""},
            {"watt.security.keyStore.supportedTypes","JKS, PKCS12"},
            {"watt.security.trustStore.supportedTypes","JKS"},
            {"watt.security.fips.mode",DEFAULT_VALUE_FALSE},
            {"watt.security.cert.wmChainVerifier.trustByDefault",DEFAULT_VALUE_TRUE},
            {"watt.security.cert.wmChainVerifier.enforceExtensionsChecks",DEFAULT_VALUE_FALSE},
            {"watt.security.pub.getFile.checkReadAllowed",DEFAULT_VALUE_FALSE},
            {"watt.security.ope.AllowInternalPasswordAccess",DEFAULT_VALUE_FALSE},
            {"watt.security.openid.logExceptions",DEFAULT_VALUE_TRUE},
            {"watt.security.hw.ncipher.standardPort",""},
            {"watt.security.ssl.cacheClientSessions",DEFAULT_VALUE_FALSE},
            {"watt.security.ssl.client.ignoreEmptyAuthoritiesList",DEFAULT_VALUE_FALSE},
            {"watt.security.ssl.ignoreExpiredChains", DEFAULT_VALUE_FALSE},
            {"watt.security.ssl.keypurposeverification",DEFAULT_VALUE_FALSE},
            {"watt.security.KeystoreAndTruststore.defaultAliasCreated", DEFAULT_VALUE_FALSE},
            {"watt.security.max.contentLength","0"},
            {"watt.security.max.headerLength","0"},
            {"watt.security.max.urlLength","0"},
            {"watt.ssl.accelerator.provider",""},
            {"watt.ssl.iaik.debug", DEFAULT_VALUE_FALSE},
            {"watt.ssl.entrust.toolkit.ssl.fragmentblockcipher", DEFAULT_VALUE_TRUE},
            {"watt.net.ftpSweepInterval", "600"},
            {"watt.net.sftpSweepInterval", "600"},
            {"watt.net.maxClientKeepaliveConns", DEFAULT_VALUE_ZERO},
            {"watt.net.clientKeepaliveTimeout", "180"},
            {"watt.net.clientKeepaliveAgingLimit", "180"},
            {"watt.net.clientKeepaliveUsageLimit", "100"},
            {"watt.net.socketpool.sweeperInterval", "60"},
            {"watt.net.overrideSystemProxyselector", DEFAULT_VALUE_FALSE},
            {"watt.net.proxy.useNonDefaultProxies", DEFAULT_VALUE_TRUE},
            {"watt.net.default.accept", ""},
            {"watt.net.proxySkipList", "localhost"},
            {"watt.net.ftpConnTimeout", "900000"},
            {"watt.net.ftpDataConnTimeout", "60000"},
            {"watt.net.ftpDataConn", DEFAULT_VALUE_FALSE},
            {"watt.net.ftpUseCertMap", DEFAULT_VALUE_FALSE},
            {"watt.net.ftpPassivePort.min", ""},
            {"watt.net.ftpPassivePort.max", ""},
            {"watt.net.http401.throwException", DEFAULT_VALUE_TRUE},
            {"watt.net.http501-599.throwException", DEFAULT_VALUE_TRUE},
            {"watt.net.retries", "0"},
            {"watt.net.timeout", "300"},
            {"watt.net.useCookies", DEFAULT_VALUE_TRUE},
            {"watt.net.maxRedirects", "5"},
            {"watt.net.maxRetries", "1"},
            {"watt.net.userAgent", "Mozilla/4.0 [en] (WinNT; I)"},
            {"watt.net.proxy.fallbackToDirectConnection", DEFAULT_VALUE_TRUE},
            {"watt.net.email.validateHost", DEFAULT_VALUE_FALSE},
            {"watt.net.encodeToUpperCase", DEFAULT_VALUE_TRUE},
            {"watt.net.ftp.noExtensionKey", "ftp_no_extension"},
            {"watt.net.ftp.securitychecks", DEFAULT_VALUE_TRUE},
            {"watt.net.ftp.ignoreErrors", DEFAULT_VALUE_FALSE},
            {"watt.net.ftpClientDataConnTimeout","30000"},
            {"watt.net.ftpClientTimeout","600"},
            {"watt.net.ftpClientTimeout","600"},
            {"watt.net.ftpPassiveLocalAddr",""},
            {"watt.net.ftpUseDefaultContentHdlr", DEFAULT_VALUE_TRUE},
            {"watt.net.httpChunkSize","8192"},
            {"watt.net.httpUser",""},
            {"watt.net.httpPass",""},
            {"watt.net.ssl.client.useJSSE", DEFAULT_VALUE_TRUE},
            {"watt.net.ssl.email.client.useJSSE", DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.ftps.client.useJSSE", DEFAULT_VALUE_FALSE},
            {"watt.net.jsse.client.enabledCipherSuiteList","default"},
            {"watt.net.jsse.server.enabledCipherSuiteList","default"},
            {"watt.net.jsse.client.enabledProtocols","TLSv1,TLSv1.1,TLSv1.2"},
            {"watt.net.jsse.server.enabledProtocols","SSLv2Hello,TLSv1,TLSv1.1,TLSv1.2"},
            {"watt.net.localhost",""},
            {"watt.net.socketProvider","com.wm.ext.iaik.IaikSecureSocket"},
            {"watt.net.ssl.client.cipherSuiteList","default"},
            {"watt.net.ssl.client.handshake.maxVersion","tls"},
            {"watt.net.ssl.client.handshake.minVersion","sslv2"},
            {"watt.net.ssl.client.hostnameverification",DEFAULT_VALUE_TRUE},
            {"watt.net.ssl.client.strongcipheronly",DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.server.cipherSuiteList","default"},
            {"watt.net.ssl.server.clientHandshakeTimeout","20000"},
            {"watt.net.ssl.server.handshake.maxVersion","tls"},
            {"watt.net.ssl.server.handshake.minVersion","tls"},
            {"watt.net.ssl.server.strongcipheronly",DEFAULT_VALUE_FALSE},
            {"watt.tx.disabled",DEFAULT_VALUE_FALSE},
            {"watt.tx.sweepTime","60"},
            {"watt.tx.defaultTTLMins","30"},
            {"watt.tx.retryBackoffTime","60"},
            {"watt.tx.jobThreads","5"},
            {"watt.tx.heuristicFailRetry",DEFAULT_VALUE_FALSE},
            {"watt.tx.vm.id", DEFAULT_VALUE_ZERO},
            {"watt.broker.sync.enableBrokerSync",DEFAULT_VALUE_TRUE},
            {"watt.broker.sync.forceDispatcherInit",DEFAULT_VALUE_FALSE},
            {"watt.brokerCoder.verbose",DEFAULT_VALUE_FALSE},

            {"watt.um.clientLog.level","Error"},
            {"watt.um.clientLog.fileDepth","2"},
            {"watt.um.clientLog.size","10"},
            {"watt.art.tmgr.timeout","-1"},
            {"watt.art.page.size","10"},
            {"watt.art.synchronousNotification.selectExecuteUser",""},
            {"watt.pkg.art.resourcebundlemanager.verbose",DEFAULT_VALUE_FALSE},
            {"watt.updateManager.versionInfo",""},
            {"watt.xmlrpc.compressSize",String.valueOf(Integer.MAX_VALUE)},
            {"watt.xmlrpc.version","7"},
            {"watt.server.password.mode","lax"},
            {"watt.ssh.jsch.logging",DEFAULT_VALUE_FALSE},
            {"watt.ssh.jsch.ciphers","aes256-ctr,aes192-ctr,arcfour,arcfour128,arcfour256"},
            {"watt.cachedirective.exclude.packages",""},
            {"watt.server.enableHotDeployment",DEFAULT_VALUE_FALSE},
            {"watt.server.url.alias.partialMatching",DEFAULT_VALUE_FALSE},
            {"watt.server.hotDeploymentTimeout",Integer.toString(60)},
            {"watt.server.hotDeploymentAutoRecover",DEFAULT_VALUE_FALSE},
            {"watt.server.event.routing.runAsUser","Administrator"},
            {"watt.server.event.routing.bodyAsString",DEFAULT_VALUE_FALSE},
            {"watt.server.sftp.dateStampFmt","yyyy-MM-dd HH:mm:ss z"},
            {"watt.server.apiportal.url","{0}/abs/apirepository/v1/apis{1}?src={2}&tenant={3}"},
            {"watt.server.um.producer.transaction.commitRetryCount","0"},
            {"watt.server.messaging.debugTrace",DEFAULT_VALUE_FALSE},
            {"watt.server.messaging.deliverNotificationErrors",DEFAULT_VALUE_TRUE},
            {"watt.server.remoteInvoke.queryCSRFToken",DEFAULT_VALUE_TRUE},
            {"watt.server.service.list.treatEmptyAsNull",DEFAULT_VALUE_TRUE},
            {"watt.security.ssl.resumeClientSessions",DEFAULT_VALUE_FALSE},
            {"watt.ssh.jsch.mac_c2s",DEFAULT_VALUE_EMPTY},
            {"watt.ssh.jsch.mac_s2c",DEFAULT_VALUE_EMPTY},
            {"watt.ssh.jsch.kex",DEFAULT_VALUE_EMPTY},
            {"watt.server.password.maxIdenticalCharsInARow","3"},
            {"watt.server.password.maxLength","64"},
            {"watt.server.password.historyLength","0"},
            {"watt.server.checkWhitelist",DEFAULT_VALUE_TRUE},
            {"watt.server.messaging.csq.publishDelayWhileDraining","0"},
            {"watt.server.messaging.csq.maxRedeliveryCount","5"},
            {"watt.server.jms.csq.publishDelayWhileDraining","0"},
            {"watt.server.checkPath.savePipelineToFile",DEFAULT_VALUE_TRUE},
            {"watt.server.checkPath.restorePipelineFromFile", DEFAULT_VALUE_TRUE},
            {"watt.net.jsse.server.SSLSessionTimeout", DEFAULT_VALUE_EMPTY},
            {"watt.net.jsse.server.useCipherSuitesOrder", DEFAULT_VALUE_FALSE},
            {"watt.server.coder.responseAsXML", DEFAULT_VALUE_TRUE},
            {"watt.server.rest.removeInputVariablesFromResponse",DEFAULT_VALUE_TRUE},
            {"watt.server.serviceMonitor.queryOnServerId",DEFAULT_VALUE_FALSE},
            {"watt.frag.keep.original.servicename",DEFAULT_VALUE_FALSE},
            {"watt.server.search.fast",DEFAULT_VALUE_FALSE},
            {"watt.server.enterprisegateway.ignoreXForwardedForHeader", DEFAULT_VALUE_TRUE},
            {"watt.net.client.SSLSessionTimeout", DEFAULT_VALUE_ZERO},
            {"watt.server.package.maxSizeMB","10000"},
            {"watt.server.ports.ipaccess.ignoreXForwardedForHeader",DEFAULT_VALUE_TRUE},
            {"watt.server.securityLog.ignoreXForwardedForHeader",DEFAULT_VALUE_FALSE},
            { "watt.server.securityLog.logAnonymousRequests",
                 DEFAULT_VALUE_FALSE
            },
            {"watt.net.ssl.server.sessionlog",DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.server.sessionlog.maxFileSize","10"},
            {"watt.net.ssl.server.sessionlog.cacheLogEntries",DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.server.sessionlog.cachedLogEntries.expiryTime","300"},
            {"watt.net.ssl.server.sessionlog.prettyPrint",DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.server.sessionlog.includeTimestamp",DEFAULT_VALUE_FALSE},
            {"watt.net.ssl.server.sessionlog.file","logs/inboundSSLSessions.log"},
            {"watt.server.systemtasks.debug", DEFAULT_VALUE_FALSE},
            {"watt.server.http.request.supportCompression", DEFAULT_VALUE_FALSE},
            {"watt.server.http.response.supportCompression", DEFAULT_VALUE_FALSE},
            {"watt.server.portAccess.axis2", DEFAULT_VALUE_TRUE},
            { "watt.server.xmlcoder.getUndefinedDataTypeClassName", DEFAULT_VALUE_FALSE },
            { "watt.server.rest.addHTTPMethodToInputPipeline", DEFAULT_VALUE_FALSE }
        };


    /**
     * Default values of the parameters for Microservice-Container Edition.
     */
    private static final String[][] DEFAULTS_MSC = {

        // Auto Deployment
        {"watt.server.autodeploy.enabled",DEFAULT_VALUE_FALSE},
        {"watt.server.autodeploy.interval","5"},
        { "watt.server.autodeploy.alwaysUseHotDeployment",DEFAULT_VALUE_TRUE }
    };

    /**
     * Set of parameters, which require a server restart in order to take effect.
     */
    private static Collection<String> paramsRequiringRestart = new HashSet<>();

    /**
     * Add parameter names which requires a server restart.
     */
    static {
        paramsRequiringRestart.add("watt.art.synchronousNotification.selectExecuteUser");
        paramsRequiringRestart.add("watt.art.tmgr.timeout");
        paramsRequiringRestart.add("watt.broker.sync.enableBrokerSync");
        paramsRequiringRestart.add("watt.broker.sync.forceDispatcherInit");
        paramsRequiringRestart.add("watt.brokerCoder.verbose");
        paramsRequiringRestart.add("watt.cachedirective.exclude.packages");
        paramsRequiringRestart.add("watt.config.systemProperties");
        paramsRequiringRestart.add("watt.core.brokerCoder.wireFormat");
        paramsRequiringRestart.add("watt.core.brokerTypeCoder.verbose");
        paramsRequiringRestart.add("watt.core.datatype.patternMatcherPool.delayFill");
        paramsRequiringRestart.add("watt.core.datatype.patternMatcherPool.maxSize");
        paramsRequiringRestart.add("watt.core.datatype.patternMatcherPool.minSize");
        paramsRequiringRestart.add("watt.core.datatype.usejavaregex");
        paramsRequiringRestart.add("watt.core.generatedTypeName.localName.prefix");
        paramsRequiringRestart.add("watt.core.generatedTypeName.namespaceName.authority");
        paramsRequiringRestart.add("watt.core.validation.multipleRoot");
        paramsRequiringRestart.add("watt.debug.layout");
        paramsRequiringRestart.add("watt.debug.level");
        paramsRequiringRestart.add("watt.debug.logfile");
        paramsRequiringRestart.add("watt.debug2.facList");
        paramsRequiringRestart.add("watt.debug2.logstringfile");
        paramsRequiringRestart.add("watt.frag.keep.original.servicename");
        paramsRequiringRestart.add("watt.net.clientKeepaliveAgingLimit");
        paramsRequiringRestart.add("watt.net.clientKeepaliveUsageLimit");
        paramsRequiringRestart.add("watt.net.encodeToUpperCase");
        paramsRequiringRestart.add("watt.net.ftp.ignoreErrors");
        paramsRequiringRestart.add("watt.net.ftpClientTimeout");
        paramsRequiringRestart.add("watt.net.ftpSweepInterval");
        paramsRequiringRestart.add("watt.net.ftpUseCertMap");
        paramsRequiringRestart.add("watt.net.httpChunkSize");
        paramsRequiringRestart.add("watt.net.jsse.server.enabledProtocols");
        paramsRequiringRestart.add("watt.net.jsse.server.enabledCipherSuiteList");
        paramsRequiringRestart.add("watt.net.localhost");
        paramsRequiringRestart.add("watt.net.maxRedirects");
        paramsRequiringRestart.add("watt.net.overrideSystemProxyselector");
        paramsRequiringRestart.add("watt.net.proxySkipList");
        paramsRequiringRestart.add("watt.net.retries");
        paramsRequiringRestart.add("watt.net.sftpSweepInterval");
        paramsRequiringRestart.add("watt.net.socketpool.sweeperInterval");
        paramsRequiringRestart.add("watt.net.socketProvider");
        paramsRequiringRestart.add("watt.net.ssl.client.cipherSuiteList");
        paramsRequiringRestart.add("watt.net.ssl.client.handshake.maxVersion");
        paramsRequiringRestart.add("watt.net.ssl.client.handshake.minVersion");
        paramsRequiringRestart.add("watt.net.ssl.client.strongcipheronly");
        paramsRequiringRestart.add("watt.net.ssl.randomAlgorithm");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.cacheLogEntries");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.cacheLogEntries.expiryTime");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.file");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.includeTimestamp");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.maxFileSize");
        paramsRequiringRestart.add("watt.net.ssl.server.sessionlog.prettyPrint");
        paramsRequiringRestart.add("watt.net.ssl.server.cipherSuiteList");
        paramsRequiringRestart.add("watt.net.ssl.server.clientHandshakeTimeout");
        paramsRequiringRestart.add("watt.net.ssl.server.handshake.maxVersion");
        paramsRequiringRestart.add("watt.net.ssl.server.handshake.minVersion");
        paramsRequiringRestart.add("watt.net.ssl.server.strongcipheronly");
        paramsRequiringRestart.add("watt.net.timeout");
        paramsRequiringRestart.add("watt.net.userAgent");
        paramsRequiringRestart.add("watt.password.encrypt");
        paramsRequiringRestart.add("watt.pkg.art.resourcebundlemanager.verbose");
        paramsRequiringRestart.add("watt.security.cert.wmChainVerifier.trustByDefault");
        paramsRequiringRestart.add("watt.server.clientTimeout");
        paramsRequiringRestart.add("watt.security.fips.mode");
        paramsRequiringRestart.add("watt.security.ope.AllowInternalPasswordAccess");
        paramsRequiringRestart.add("watt.security.ssl.ignoreExpiredChains");
        paramsRequiringRestart.add("watt.security.ssl.keyAlias");
        paramsRequiringRestart.add("watt.security.trustStoreAlias");
        paramsRequiringRestart.add("watt.server.acl.groupScanInterval");
        paramsRequiringRestart.add("watt.server.allowDirective");
        paramsRequiringRestart.add("watt.server.apiportal.url");
        paramsRequiringRestart.add("watt.server.audit.dbEncoding");
        paramsRequiringRestart.add("watt.server.audit.file.fieldDelimiter");
        paramsRequiringRestart.add("watt.server.audit.file.recordDelimiter");
        paramsRequiringRestart.add("watt.server.audit.logDir");
        paramsRequiringRestart.add("watt.server.audit.logFilesToKeep");
        paramsRequiringRestart.add("watt.server.audit.logRotateSize");
        paramsRequiringRestart.add("watt.server.audit.schemaName");
        paramsRequiringRestart.add("watt.server.audit.stdout.fieldDelimiter");
        paramsRequiringRestart.add("watt.server.audit.stdout.recordDelimiter");
        paramsRequiringRestart.add("watt.server.audit.um.sessionPool.min");
        paramsRequiringRestart.add("watt.server.audit.um.sessionPool.max");
        paramsRequiringRestart.add("watt.server.audit.um.sessionPool.retryInterval");
        paramsRequiringRestart.add("watt.server.auth.cache.capacity");
        paramsRequiringRestart.add("watt.server.auth.cache.enabled");
        paramsRequiringRestart.add("watt.server.auth.cache.timeout");
        paramsRequiringRestart.add("watt.server.auth.checkWithSession");
        paramsRequiringRestart.add("watt.server.auth.useHeaderFields");
        paramsRequiringRestart.add("watt.server.auth.oauth.accessToken.useHeaderFields");
        paramsRequiringRestart.add("watt.server.auth.oauth.accessToken.useQueryParameters");
        paramsRequiringRestart.add("watt.server.auth.skipForMediator");
        paramsRequiringRestart.add("watt.server.autodeploy.enabled");
        paramsRequiringRestart.add("watt.server.autodeploy.interval");
        paramsRequiringRestart.add("watt.server.autodeploy.alwaysUseHotDeployment");
        paramsRequiringRestart.add("watt.server.broker.producer.multiclient");
        paramsRequiringRestart.add("watt.server.broker.replyConsumer.fetchSize");
        paramsRequiringRestart.add("watt.server.broker.replyConsumer.multiclient");
        paramsRequiringRestart.add("watt.server.broker.replyConsumer.sweeperInterval");
        paramsRequiringRestart.add("watt.server.BrokerDocSync.LockRetries");
        paramsRequiringRestart.add("watt.server.cache.flushMins");
        paramsRequiringRestart.add("watt.server.cache.gcMins");
        paramsRequiringRestart.add("watt.server.cache.maxEntriesInCache");
        paramsRequiringRestart.add("watt.server.cache.prefetchUser");
        paramsRequiringRestart.add("watt.server.cachemanager.connectTimeout");
        paramsRequiringRestart.add("watt.server.cachemanager.logsDirectory");
        paramsRequiringRestart.add("watt.server.cachemanager.parallelThreads");
        paramsRequiringRestart.add("watt.server.cgi.cache");
        paramsRequiringRestart.add("watt.server.checkAclsInternally");
        paramsRequiringRestart.add("watt.server.checkWhitelist");
        paramsRequiringRestart.add("watt.server.classloader.pkgpriority");
        paramsRequiringRestart.add("watt.server.circuitBreaker.threadPoolMax");
        paramsRequiringRestart.add("watt.server.circuitBreaker.threadPoolMin");
        paramsRequiringRestart.add("watt.server.clientTimeout");
        paramsRequiringRestart.add("watt.server.cluster.action.errorOnStartup");
        paramsRequiringRestart.add("watt.server.cluster.aware");
        paramsRequiringRestart.add("watt.server.cluster.name");
        paramsRequiringRestart.add("watt.server.cluster.SessTimeout");
        paramsRequiringRestart.add("watt.server.cluster.tsaURLs");
        paramsRequiringRestart.add("watt.server.commonmessaging.connection.monitorPeriod");
        paramsRequiringRestart.add("watt.server.commonmessaging.connection.retryPeriod");
        paramsRequiringRestart.add("watt.server.commonmessaging.trigger.monitoringInterval");
        paramsRequiringRestart.add("watt.server.commonmessaging.trigger.restartTaskRetryCount");
        paramsRequiringRestart.add("watt.server.commonmessaging.trigger.restartTaskRetryInterval");
        paramsRequiringRestart.add("watt.server.commonmessaging.trigger.reuseSession");
        paramsRequiringRestart.add("watt.server.commonmessaging.trigger.stopRequestTimeout");
        paramsRequiringRestart.add("watt.server.content.type.mappings");
        paramsRequiringRestart.add("watt.server.control.controlledDeliverToTriggers.delayIncrementInterval");
        paramsRequiringRestart.add("watt.server.control.controlledDeliverToTriggers.delays");
        paramsRequiringRestart.add("watt.server.control.controlledDeliverToTriggers.pctMaxThreshold");
        paramsRequiringRestart.add("watt.server.control.freeMemoryThreshold");
        paramsRequiringRestart.add("watt.server.control.maxPublishOnSuccess");
        paramsRequiringRestart.add("watt.server.control.memorySensorInterval");
        paramsRequiringRestart.add("watt.server.control.serverThreadThreshold");
        paramsRequiringRestart.add("watt.server.control.threadSensorInterval");
        paramsRequiringRestart.add("watt.server.control.triggerInputControl.delayIncrementInterval");
        paramsRequiringRestart.add("watt.server.control.triggerInputControl.delays");
        paramsRequiringRestart.add("watt.server.cors.allowedOrigins");
        paramsRequiringRestart.add("watt.server.cors.enabled");
        paramsRequiringRestart.add("watt.server.cors.exposedHeaders");
        paramsRequiringRestart.add("watt.server.cors.maxAge");
        paramsRequiringRestart.add("watt.server.cors.supportedHeaders");
        paramsRequiringRestart.add("watt.server.cors.supportedMethods");
        paramsRequiringRestart.add("watt.server.cors.supportsCredentials");
        paramsRequiringRestart.add("watt.server.cronMaxThreads");
        paramsRequiringRestart.add("watt.server.cronMinThreads");
        paramsRequiringRestart.add("watt.server.dateStampFmt");
        paramsRequiringRestart.add("watt.server.db.blocktimeout");
        paramsRequiringRestart.add("watt.server.db.connectionCache");
        paramsRequiringRestart.add("watt.server.db.maintainminimum");
        paramsRequiringRestart.add("watt.server.db.provider");
        paramsRequiringRestart.add("watt.server.db.share.ISInternal");
        paramsRequiringRestart.add("watt.server.db.testSQL");
        paramsRequiringRestart.add("watt.server.debugFIPS");
        paramsRequiringRestart.add("watt.server.defaultContentHandler");
        paramsRequiringRestart.add("watt.server.defaultCountry");
        paramsRequiringRestart.add("watt.server.defaultLanguage");
        paramsRequiringRestart.add("watt.server.diagnostic.port");
        paramsRequiringRestart.add("watt.server.dispatcher.comms.brokerPing");
        paramsRequiringRestart.add("watt.server.dispatcher.comms.connectionShareLimit");
        paramsRequiringRestart.add("watt.server.dispatcher.exactlyOnce");
        paramsRequiringRestart.add("watt.server.dispatcher.join.reaperDelay");
        paramsRequiringRestart.add("watt.server.dispatcher.messageStore.redeliverOriginalMessage");
        paramsRequiringRestart.add("watt.server.email.waitForServiceCompletion");
        paramsRequiringRestart.add("watt.server.errorMail");
        paramsRequiringRestart.add("watt.server.event.audit.async");
        paramsRequiringRestart.add("watt.server.event.exception.async");
        paramsRequiringRestart.add("watt.server.event.gd.async");
        paramsRequiringRestart.add("watt.server.event.jmsDeliveryError.async");
        paramsRequiringRestart.add("watt.server.event.jmsRetrievalError.async");
        paramsRequiringRestart.add("watt.server.event.replication.async");
        paramsRequiringRestart.add("watt.server.event.routing.runAsUser");
        paramsRequiringRestart.add("watt.server.event.security.async");
        paramsRequiringRestart.add("watt.server.event.session.async");
        paramsRequiringRestart.add("watt.server.event.stat.async");
        paramsRequiringRestart.add("watt.server.event.tx.async");
        paramsRequiringRestart.add("watt.server.eventMgr.maxThreads");
        paramsRequiringRestart.add("watt.server.eventMgr.minThreads");
        paramsRequiringRestart.add("watt.server.fileEncoding");
        paramsRequiringRestart.add("watt.server.homeDir");
        paramsRequiringRestart.add("watt.server.hostAccessMode");
        paramsRequiringRestart.add("watt.server.hostAllow");
        paramsRequiringRestart.add("watt.server.hostDeny");
        paramsRequiringRestart.add("watt.server.hostMap");
        paramsRequiringRestart.add("watt.server.http.allowOptions");
        paramsRequiringRestart.add("watt.server.http.header.useHttpOnly");
        paramsRequiringRestart.add("watt.server.http.header.useSecure");
        paramsRequiringRestart.add("watt.server.http.interceptor.enabled");
        paramsRequiringRestart.add("watt.server.http.interceptor.impl");
        paramsRequiringRestart.add("watt.server.http.interceptor.outbound.enabled");
        paramsRequiringRestart.add("watt.server.http.interceptor.outbound.impl");
        paramsRequiringRestart.add("watt.server.http.interceptor.preprocess.sizeLimit");
        paramsRequiringRestart.add("watt.server.http.reauth.user-agent.list");
        paramsRequiringRestart.add("watt.server.httplog");
        paramsRequiringRestart.add("watt.server.illegalNSChars");
        paramsRequiringRestart.add("watt.server.indoubtresolver.triggerColumnSize");
        paramsRequiringRestart.add("watt.server.indoubtresolver.uuidColumnSize");
        paramsRequiringRestart.add("watt.server.inetaddress");
        paramsRequiringRestart.add("watt.server.invoke.maxRetryPeriod");
        paramsRequiringRestart.add("watt.server.invokeDirective");
        paramsRequiringRestart.add("watt.server.jca.connectionPool.threadInterrupt.waitTime");
        paramsRequiringRestart.add("watt.server.jca.connectionPool.threadInterrupter.sleepTime");
        paramsRequiringRestart.add("watt.server.jca.connectionPool.thresholdWaitingRequest");
        paramsRequiringRestart.add("watt.server.jdbc.defaultDriver");
        paramsRequiringRestart.add("watt.server.jdbc.datadirect.snoop.default");
        paramsRequiringRestart.add("watt.server.jdbc.datadirect.spy.default");
        paramsRequiringRestart.add("watt.server.jdbc.loginTimeout");
        paramsRequiringRestart.add("watt.server.jdbcLogging");
        paramsRequiringRestart.add("watt.server.jdbc.moreResults");
        paramsRequiringRestart.add("watt.server.jms.connection.monitorPeriod");
        paramsRequiringRestart.add("watt.server.jms.connection.pingDestination");
        paramsRequiringRestart.add("watt.server.jms.connection.pingPeriod");
        paramsRequiringRestart.add("watt.server.jms.connection.retryPeriod");
        paramsRequiringRestart.add("watt.server.jms.connection.update.blockingTime");
        paramsRequiringRestart.add("watt.server.jms.connection.update.restartDelay");
        paramsRequiringRestart.add("watt.server.jms.csq.batchProcessingSize");
        paramsRequiringRestart.add("watt.server.jms.csq.maxRedeliveryCount");
        paramsRequiringRestart.add("watt.server.jms.csq.publishDelayWhileDraining");
        paramsRequiringRestart.add("watt.server.jms.guaranteedMultisend.alwaysUseTxLogging");
        paramsRequiringRestart.add("watt.server.jms.nirvana.durableSubscriber.includeClientId");
        paramsRequiringRestart.add("watt.server.jms.producer.pooledSession.timeout");
        paramsRequiringRestart.add("watt.server.jms.trigger.concurrent.consecutiveMessageThreshold");
        paramsRequiringRestart.add("watt.server.jms.trigger.concurrent.primaryThread.pollingInterval");
        paramsRequiringRestart.add("watt.server.jms.trigger.concurrent.secondaryThread.pollingInterval");
        paramsRequiringRestart.add("watt.server.jms.trigger.extendedDelay.delayIncrementInterval");
        paramsRequiringRestart.add("watt.server.jms.trigger.extendedDelay.delays");
        paramsRequiringRestart.add("watt.server.jms.trigger.groupTag");
        paramsRequiringRestart.add("watt.server.jms.trigger.maxDeliveryCount");
        paramsRequiringRestart.add("watt.server.jms.trigger.maxPrefetchSize");
        paramsRequiringRestart.add("watt.server.jms.trigger.pollingSession.timeout");
        paramsRequiringRestart.add("watt.server.jms.trigger.pooledConsumer.timeout");
        paramsRequiringRestart.add("watt.server.jms.trigger.raiseEventOnException");
        paramsRequiringRestart.add("watt.server.jms.trigger.raiseEventOnRetryFailure");
        paramsRequiringRestart.add("watt.server.jms.trigger.reuseJmsTxSession");
        paramsRequiringRestart.add("watt.server.jms.trigger.reuseSession");
        paramsRequiringRestart.add("watt.server.jms.trigger.serial.primaryThread.pollingInterval");
        paramsRequiringRestart.add("watt.server.jms.trigger.startupFailure.restartTaskRetryCount");
        paramsRequiringRestart.add("watt.server.jms.trigger.startupFailure.restartTaskRetryInterval");
        paramsRequiringRestart.add("watt.server.jms.trigger.startupFailure.retryCount");
        paramsRequiringRestart.add("watt.server.jms.trigger.stopRequestTimeout");
        paramsRequiringRestart.add("watt.server.jms.trigger.wmjms.clientIDSharing");
        paramsRequiringRestart.add("watt.server.jms.wmjms.lms.readTimeout");
        paramsRequiringRestart.add("watt.server.json.allowUnquotedFieldNames");
        paramsRequiringRestart.add("watt.server.json.optimizeForUniqueKeys");
        paramsRequiringRestart.add("watt.server.json.quoteFieldNames");
        paramsRequiringRestart.add("watt.server.ldap.DNescapeChars");
        paramsRequiringRestart.add("watt.server.ldap.DNescapePairs");
        paramsRequiringRestart.add("watt.server.ldap.DNescapeURL");
        paramsRequiringRestart.add("watt.server.ldap.DNstripQuotes");
        paramsRequiringRestart.add("watt.server.log.queued");
        paramsRequiringRestart.add("watt.server.logEncoding");
        paramsRequiringRestart.add("watt.server.loginFailureLimit");
        paramsRequiringRestart.add("watt.server.logs.dateStampTimeZone");
        paramsRequiringRestart.add("watt.server.mbean.auditPerCall");
        paramsRequiringRestart.add("watt.server.messaging.debugTrace");
        paramsRequiringRestart.add("watt.server.messaging.csq.maxRedeliveryCount");
        paramsRequiringRestart.add("watt.server.messaging.csq.publishDelayWhileDraining");
        paramsRequiringRestart.add("watt.server.mon.auth");
        paramsRequiringRestart.add("watt.server.netEncoding");
        paramsRequiringRestart.add("watt.server.ns.backupNodes");
        paramsRequiringRestart.add("watt.server.ns.generateServiceManifest");
        paramsRequiringRestart.add("watt.server.ns.lockingMode");
        paramsRequiringRestart.add("watt.server.ns.synchronized");
        paramsRequiringRestart.add("watt.server.ns.useServiceManifest");
        paramsRequiringRestart.add("watt.server.oauth.accessToken.useHeaderFields");
        paramsRequiringRestart.add("watt.server.optimize.jms.server.url");
        paramsRequiringRestart.add("watt.server.optimize.monitoring");
        paramsRequiringRestart.add("watt.server.package.parallel.threads");
        paramsRequiringRestart.add("watt.server.pipeline.processor");
        paramsRequiringRestart.add("watt.server.port");
        paramsRequiringRestart.add("watt.server.publish.drainCSQInOrder");
        paramsRequiringRestart.add("watt.server.publish.local.rejectOOS");
        paramsRequiringRestart.add("watt.server.publish.maxCSQRedeliveryCount");
        paramsRequiringRestart.add("watt.server.publish.useCSQ");
        paramsRequiringRestart.add("watt.server.publish.usePipelineBrokerEvent");
        paramsRequiringRestart.add("watt.server.publish.validateOnIS");
        paramsRequiringRestart.add("watt.server.recordToDocument.bufferSize");
        paramsRequiringRestart.add("watt.server.RESTDirective");
        paramsRequiringRestart.add("watt.server.RESTDirective.V2");
        paramsRequiringRestart.add("watt.server.scheduler.dbTimesUpdated");
        paramsRequiringRestart.add("watt.server.scheduler.logical.hostname");
        paramsRequiringRestart.add("watt.server.security.jaas.jaasRealms");
        paramsRequiringRestart.add("watt.server.serverclassloadername");
        paramsRequiringRestart.add("watt.server.serverlogFilesToKeep");
        paramsRequiringRestart.add("watt.server.serverLogFmt");
        paramsRequiringRestart.add("watt.server.serverlogQueueSize");
        paramsRequiringRestart.add("watt.server.serverlogRotateSize");
        paramsRequiringRestart.add("watt.server.service.blacklist");
        paramsRequiringRestart.add("watt.server.service.lazyEval");
        paramsRequiringRestart.add("watt.server.serviceMail");
        paramsRequiringRestart.add("watt.server.serviceResults.cache");
        paramsRequiringRestart.add("watt.server.serviceResults.cacheManager");
        paramsRequiringRestart.add("watt.server.smtpServer");
        paramsRequiringRestart.add("watt.server.smtpServerPort");
        paramsRequiringRestart.add("watt.server.SOAP.addEmptyHeader");
        paramsRequiringRestart.add("watt.server.soap.convertPlainTextHTTPResponseIntoSOAPFault");
        paramsRequiringRestart.add("watt.server.soap.decodeElementWithPrefix");
        paramsRequiringRestart.add("watt.server.SOAP.defaultProtocol");
        paramsRequiringRestart.add("watt.server.SOAP.directive");
        paramsRequiringRestart.add("watt.server.SOAP.encodeXSITypeValue");
        paramsRequiringRestart.add("watt.server.SOAP.validateSOAPMessage");
        paramsRequiringRestart.add("watt.server.soapjms.defaultMessageType");
        paramsRequiringRestart.add("watt.server.soapjms.request.timeout");
        paramsRequiringRestart.add("watt.server.SoapRPC.checkHeaders");
        paramsRequiringRestart.add("watt.server.ssl.keyStoreAlias");
        paramsRequiringRestart.add("watt.server.ssl.trustStoreAlias");
        paramsRequiringRestart.add("watt.server.stats.logfile");
        paramsRequiringRestart.add("watt.server.stats.logFilesToKeep");
        paramsRequiringRestart.add("watt.server.stats.logRotateSize");
        paramsRequiringRestart.add("watt.server.sync.timeout");
        paramsRequiringRestart.add("watt.server.terracotta.license.path");
        paramsRequiringRestart.add("watt.server.thread.aging.limit");
        paramsRequiringRestart.add("watt.server.thread.usage.limit");
        paramsRequiringRestart.add("watt.server.threadKill.enabled");
        paramsRequiringRestart.add("watt.server.threadKill.interruptThread.enabled");
        paramsRequiringRestart.add("watt.server.threadKill.timeout.enabled");
        paramsRequiringRestart.add("watt.server.threadPool");
        paramsRequiringRestart.add("watt.server.threadPool.cloudRequests");
        paramsRequiringRestart.add("watt.server.threadPoolMin");
        paramsRequiringRestart.add("watt.server.transaction.recovery.abandonTimeout");
        paramsRequiringRestart.add("watt.server.transaction.recovery.sleepInterval");
        paramsRequiringRestart.add("watt.server.transaction.xastore.performXALogging");
        paramsRequiringRestart.add("watt.server.trigger.keepAsBrokerEvent");
        paramsRequiringRestart.add("watt.server.trigger.local.checkTTL");
        paramsRequiringRestart.add("watt.server.trigger.preprocess.monitorDatabaseOnConnectionException");
        paramsRequiringRestart.add("watt.server.trigger.preprocess.suspendAndRetryOnError");
        paramsRequiringRestart.add("watt.server.trigger.suspendOnAuditErrorWhen");
        paramsRequiringRestart.add("watt.server.tspace.location");
        paramsRequiringRestart.add("watt.server.tspace.max");
        paramsRequiringRestart.add("watt.server.tspace.timeToLive");
        paramsRequiringRestart.add("watt.server.tx.cluster.jobPendingWait");
        paramsRequiringRestart.add("watt.server.tx.cluster.lockBreakSecs");
        paramsRequiringRestart.add("watt.server.tx.cluster.lockTimeoutMillis");
        paramsRequiringRestart.add("watt.server.tx.heuristicFailRetry");
        paramsRequiringRestart.add("watt.server.tx.sweepTime");
        paramsRequiringRestart.add("watt.server.txMail");
        paramsRequiringRestart.add("watt.server.typeSynchronizer.verbose");
        paramsRequiringRestart.add("watt.server.um.producer.transaction.commitRetryCount");
        paramsRequiringRestart.add("watt.server.url.alias.partialMatching");
        paramsRequiringRestart.add("watt.server.ws.defaultNamespace");
        paramsRequiringRestart.add("watt.server.ws.defaultPrefix");
        paramsRequiringRestart.add("watt.server.WSDL.debug");
        paramsRequiringRestart.add("watt.server.xml.encoding");
        paramsRequiringRestart.add("watt.ssh.jsch.ciphers");
        paramsRequiringRestart.add("watt.ssh.jsch.kex");
        paramsRequiringRestart.add("watt.ssh.jsch.mac_c2s");
        paramsRequiringRestart.add("watt.ssh.jsch.mac_s2c");
        paramsRequiringRestart.add("watt.ssl.entrust.toolkit.ssl.fragmentblockcipher");
        paramsRequiringRestart.add("watt.ssl.iaik.clientAllowUnboundRenegotiate");
        paramsRequiringRestart.add("watt.ssl.iaik.debug");
        paramsRequiringRestart.add("watt.ssl.iaik.serverAllowUnboundRenegotiate");
        paramsRequiringRestart.add("watt.tx.defaultTTLMins");
        paramsRequiringRestart.add("watt.tx.disabled");
        paramsRequiringRestart.add("watt.tx.jobThreads");
        paramsRequiringRestart.add("watt.tx.retryBackoffTime");
        paramsRequiringRestart.add("watt.tx.sweepTime");
        paramsRequiringRestart.add("watt.tx.vm.id");
        paramsRequiringRestart.add("watt.um.clientLog.fileDepth");
        paramsRequiringRestart.add("watt.um.clientLog.level");
        paramsRequiringRestart.add("watt.um.clientLog.size");
    }


    /**
     * Get the default values of the configuration, as they are stored in the
     * {@link #DEFAULTS} array.
     * @param resources Resources of the server.
     * @return Map of the default configurations for IntegrationServer.
     */
    public static Map<String, String> getDefaults(Resources resources) {

        Map<String, String> defVals = new TreeMap<>();

        String name, value;

        // Get the default configuration values from DEFAULTS.
        for (String[] nv : DEFAULTS) {
            name = nv[0];
            value = nv[1];

            if (name != null && value != null) {
                defVals.put(name, value);
            }
        }

        // Add the mandatory container edition default parameters in case of
        // valid Microservices-Container license.
        com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult result =
                LicUtil.validateMicroServiceLicense(resources);
        if (result.getResult() == com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult.ValidationResult.Valid) {
            for (String[] nv : DEFAULTS_MSC) {
                name = nv[0];
                value = nv[1];

                if (name != null && value != null) {
                    defVals.put(name, value);
                }
            }
        }

        // Platform-specific encodings on OS/390.
        if (System.getProperty("os.name").equals("OS/390")) {
            String fileEncoding = System.getProperty("file.encoding");
            String defEncoding = "8859_1";
            defVals.put("watt.server.fileEncoding", defEncoding);
            defVals.put("watt.server.netEncoding", defEncoding);
            defVals.put("watt.server.logEncoding", fileEncoding);
            defVals.put("watt.server.compile", "javac -encoding " + defEncoding
                                               + " -classpath {0} -d {1} {2}");
        }

        // Default value for saml resolver.
        String samlResolver = defVals.get("watt.server.auth.samlResolver");
        if (samlResolver == null || samlResolver.trim().length() == 0) {
            defVals.put("watt.server.auth.samlResolver", getMwSSamlResolverURL(resources));
        }

        return defVals;
    }


    /**
     * Save the default server configuration to the configuration file within
     * the specified directory.
     * @param dirName Name of the directory, where the configuration file would
     * be created.
     * @throws IOException if operation fails.
     */
    public static void saveDefault(String dirName) throws IOException {
        Properties props = new Properties();
        Resources res = new Resources(dirName, true);
        props.putAll(getDefaults(res));
        File cfg = res.getConfigFile(SERVER_CONFIG_FILENAME);
        FileOutputStream fos = new FileOutputStream(cfg);
        SortedPropertiesWriter spw = new SortedPropertiesWriter(props);
        spw.store(fos, "webMethods Integration Server Configuration");
        fos.close();
    }


    /**
     * Gets the mwsaml resolver url.
     * @return the saml resolver url
     */
    private static String getMwSSamlResolverURL(Resources resources) {

        String mwshost;
        String mwsport;

        try {
            String portParamsFile =
                resources.getRootDir().getAbsolutePath()
                        + File.separator
                        + ".."
                        + File.separator
                        + "install"
                        + File.separator
                        + "portparams"
                        + File.separator
                        + "portparams.xml";

            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(portParamsFile);
            props.loadFromXML(fis);

            mwshost = props.getProperty("MwSHost");
            if (mwshost == null || mwshost.trim().equals("")) {
                mwshost = "localhost";
            }

            mwsport = props.getProperty("MwSPort");
            if (mwsport == null || mwsport.trim().equals("")) {
                mwsport = "8585";
            }
        } catch (Exception e) {
            mwshost = "localhost";
            mwsport = "8585";
        }

        return new StringBuilder("http://").append(IPAddressUtil.concatHostAndPortString(mwshost, mwsport))
                                           .append("/services/SAML")
                                           .toString();
    }

    /**
     * Check whether the specified parameter is requires a restart, in order to
     * take effect.
     *
     * @param param Name of the checked parameter.
     * @return True if the parameter require a restart in the server; false
     * otherwise.
     */
    public static boolean isRestartRequired(String param) {
        return paramsRequiringRestart.contains(param);
    }

    /**
     * Add new parameter which requires a server restart.
     *
     * @param parameter Name of the checked parameter.
     */
    public static void addParameterRequiringRestart(String parameter) {
        paramsRequiringRestart.add(parameter);
    }

    /**
     * Returns list of updated parameters, which requires a restart.
     *
     * The method retrieves all current configuration parameters and compares
     * their value with the given configuration.
     *
     * @param params The provided set of parameters.
     * @return Parameters that are different in the current
     * configuration and need a restart to take effect.
     */
    public static Collection<String> checkUpdatedParameters(Map<String, String> params) {
        return params.keySet()
                     .stream()
                     .filter(ServerConfiguration::isRestartRequired)
                     .filter(param -> !params.get(param).equals(Config.getProperty("", param)))
                     .collect(Collectors.toList());
    }
}
