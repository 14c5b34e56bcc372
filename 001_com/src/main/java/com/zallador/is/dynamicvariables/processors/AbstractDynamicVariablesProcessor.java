package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.zallador.is.dynamicvariables.IDynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.IDynamicVariablesManager;
import com.zallador.is.dynamicvariables.IDynamicVariablesProcessor;
import com.zallador.is.dynamicvariables.ProcessorInfo;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Base for all processors: resolves variable expressions through the manager, loads templates from
 * the classpath and builds password handles. Subclasses override the hooks that return empty
 * defaults here.
 */
public abstract class AbstractDynamicVariablesProcessor implements IDynamicVariablesProcessor {

    /**
     * Both collaborators are read from the holder when each processor instance is constructed, so
     * the holder must be filled before any processor is created.
     */
    protected IDynamicVariablesManager dynamicVariablesManager = DynamicVariablesManagerHolder
            .getDynamicVariablesManager();
    
    protected IDynamicVariablesEncryptor dynamicVariablesEncryptor = DynamicVariablesManagerHolder
            .getDynamicVariablesEncryptor();

    /**
     * This is a classpath resource prefix, not a file system path. Template names are appended
     * directly, so it must keep its trailing slash; for example, TEMPLATE_DIR + EMAIL_TEMPLATE
     * ends in "templates/Email_Template.xml".
     */
    public static final String TEMPLATE_DIR = "com/wm/app/b2b/server/dynamicvariables/templates/";
    public static final String EMAIL_TEMPLATE = "Email_Template.xml";
    public static final String FILEPOLLING_TEMPLATE = "Filepolling_Template.xml";
    public static final String JDBCPOOL_TEMPLATE = "JDBCPool_Template.xml";
    public static final String JMS_TEMPLATE = "JMS_Template.xml";
    public static final String JNDI_TEMPLATE = "JNDI_Template.properties";
    public static final String KEYSTORE_TEMPLATE = "KeyStore_Template.xml";
    public static final String MESSAGING_UM_TEMPLATE = "Messaging_UM_Template.xml";
    public static final String MESSAGING_BROKER_TEMPLATE = "Messaging_Broker_Template.xml";
    public static final String MESSAGING_DISPATCH_TEMPLATE = "Messaging_Dispatch_Template.xml";
    public static final String PROXYSERVERALIAS_TEMPLATE = "ProxyServerAlias_Template.xml";
    public static final String REMOTESERVERALIAS_TEMPLATE = "RemoteServerAlias_Template.xml";
    public static final String SFTPSERVERALIASES_TEMPLATE = "sftpServerAliases_Template.xml";
    public static final String SFTPUSERALIASES_TEMPLATE = "sftpUserAliases_Template.xml";
    public static final String TRUSTSTORE_TEMPLATE = "TrustStore_Template.xml";
    public static final String GLOBALVARIABLES_TEMPLATE = "GlobalVariables_Template.xml";
    public static final String LDAP_TEMPLATE = "LDAP_Template.xml";
    public static final String USER_TEMPLATE = "User_Template.xml";
    public static final String CONSUL_TEMPLATE = "Consul_Template.xml";

    protected ProcessorInfo processorInfo;

    protected AbstractDynamicVariablesProcessor() {
    }

    protected boolean containsDynamicVariable(String content) {
        return dynamicVariablesManager.containsDynamicVariable(content);
    }

    protected String replaceDynamicVariable(String content) {
        return dynamicVariablesManager.replaceDynamicVariable(content);
    }

    @Override
    public void setProcessorInfo(ProcessorInfo processorInfo) {
        this.processorInfo = processorInfo;
    }

    @Override
    public ProcessorInfo getProcessorInfo() {
        return this.processorInfo;
    }

    /**
     * Checks if dynamic variables are passed in the content. If so, replaces
     * them using the dynamic variables manager and creates a new
     * DynamicVariable object. Otherwise returns back a DynamicVariable object
     * that wraps the passed parameter
     *
     * @param content
     *            the content that may contain dynamic variables
     */
    protected DynamicVariable processVariable(String content) {
        // When the content holds a variable, both the raw content and the replaced value are kept.
        // Otherwise only the raw content is wrapped.
        if (this.containsDynamicVariable(content)) {
            return new DynamicVariable(content, replaceDynamicVariable(content), true);
        } else {
            return new DynamicVariable(content);
        }
    }
    
    /**
     * Optionally implemented by specific AbstractDynamicVariablesProcessor subclasses,
     * this method returns a map of key-value that stores cleartext password keys to 
     * password alias keys (e.g. "password" -> "passwordAlias")
     * 
     * @return The map of cleartext password keys to password alias keys (as Properties)
     */
    protected Properties getPasswordFields() {
        // The empty default means no key is treated as a password field in processVariables, so
        // every key goes through the normal lookup.
        return new Properties();
    }

    /**
     * Optionally implemented by specific AbstractDynamicVariablesProcessor 
     * subclasses, this method returns the infixes required to create a new 
     * password handle.
     * 
     * @return the infixes of the password handle.
     */
    protected String getPasswordHandleInfix() {
        // The empty default means the handle is built from the joined alias data alone.
        return "";
    }
    
    /**
     * Creates a new password handle using the infixes and provided identifiers 
     * and returns its String representation.
     * 
     * @param aliasData A VarArgs of the accumulated identifier values in order 
     * of appearance.
     * @return The newly created password handle as String.
     */
    protected String getNewPasswordHandle(String... aliasData) {
        // Identifiers are joined with "." in the order given. For example, ("task", "reply")
        // becomes "task.reply", and a single key is passed through unchanged.
        return dynamicVariablesEncryptor.createNewHandle(getPasswordHandleInfix(), String.join(".", aliasData));
    }
    
    /**
     * Creates a new password handle from key-infixes and aliasData and sets 
     * the handle as the passwordHandleKey value in the templateData.
     * 
     * @param templateData The template data from which to create a new handle.
     * @param key The key instance (e.g. myBeanName) to append to the infixes.
     * @param passwordHandleKey The key used to get the passwordHandle value in 
     * the templateData.
     * @param properties The dynamic variables collected from the XML input data
     * @throws DynamicVariablesException if the handle could not be created.
     */
    protected void setPasswordHandle(IData templateData, String key, String passwordHandleKey, Properties properties) throws DynamicVariablesException {
        IDataCursor templateCursor = templateData.getCursor();

        // A handle is written only when the template already contains the handle key. Otherwise
        // the template is left as it is.
        if (templateCursor.first(passwordHandleKey)) {
            // Create new password handle
            templateCursor.setValue(getNewPasswordHandle(key));
        }
        // The cursor is destroyed whether or not the key was found.
        templateCursor.destroy();
    }    
    
    protected void checkIfFileExists(File cfgFile) throws DynamicVariablesException {
        if (!cfgFile.exists()) {
            String name = cfgFile.getAbsolutePath();
            // Message 4 takes the absolute path, so the log shows where the file was expected.
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(4, new Object[] { name }));
        }
    }

    protected void checkAndRecreateFile(File cfgFile) throws DynamicVariablesException {
        // Both a missing file and a zero-length file are rebuilt. A non-empty file is left
        // untouched even if its content cannot be parsed.
        if (!cfgFile.exists() || cfgFile.length() == 0) {
            createEmptyConfig(cfgFile);
        }
    }

    /**
     * Creates and persists an element-less (i.e. an IData with no elements) version of the configuration. 
     *
     * @param cfgFile
     *            the configuration file which shall be emptied
     *
     * @throws DynamicVariablesException
     *             encapsulated any thrown exception with detailed message
     */
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        // The default does nothing, so checkAndRecreateFile has no effect unless a subclass
        // overrides this.
        ; // Overwritten by subclasses
    }

    /**
     * Returns a Properties object that reflects the mapping for simple properties 
     * (i.e. non-array properties) between properties stored in the server configuration 
     * and properties stored in a file-local template for that component type.
     * 
     * @return a Properties object representing the simple mapping to template properties. 
     * Defaults to empty, non-null Properties. Overwritten in subclasses.
     */
    @Override
    public Properties getTemplateProperties() {
        return new Properties();
    }

    /**
     * Returns a Map object that reflects the mapping for complex properties (i.e. array properties) 
     * between properties stored in the server configuration and properties stored in a 
     * file-local template for that component type.
     * 
     * @return a Map object representing the mapping to template properties. Defaults to 
     * empty, non-null HashMap. Overwritten in subclasses. 
     */
    @Override
    public Map<String, String> getTemplatePropertyMappings() {
        return new HashMap<String, String>();
    }


    /**
     * Returns IData representation of template whose name is passed in. 
     * 
     * @param templateName The name of the file template that specifies the template.
     */
    protected IData getIDataTemplate(String templateName) throws DynamicVariablesException {
	    try {
            String templateFilePath = TEMPLATE_DIR + templateName;

            // Get access to template file in resources
            InputStream xmlTemplateStream = AbstractDynamicVariablesProcessor.class.getClassLoader()
                    .getResourceAsStream(templateFilePath);
            // A missing resource is logged as error 15 and yields null instead of an exception.
            if (xmlTemplateStream == null) {
                // Failed to read xml template file, log this and return null
                DynamicVariablesLogger.logError(15, new Object[]{ templateFilePath });
                return null;
            }

            // Decode template file into IData
	        IDataXMLCoder xmlCoder = new IDataXMLCoder();

            // The inner catch wraps decoding failures. The outer catch turns any other failure
            // while locating the resource into a DynamicVariablesException as well.
            try {
                // IDataXMLCoder decodes straight to IData. getXMLDataTemplate uses XMLCoder
                // instead, so each template must be read with the coder matching its format.
                return xmlCoder.decode(xmlTemplateStream);
            } catch (Exception ex) {
                throw new DynamicVariablesException(ex);
            } finally {
                xmlTemplateStream.close();
            }
        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    /**
     * Returns Values (XML) representation of template whose name is passed in. 
     * 
     * @param templateName The name of the file template that specifies the template.
     */
    protected IData getXMLDataTemplate(String templateName) throws DynamicVariablesException {
        IData templateData = null;
        
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;

            // Get access to template file in resources
            InputStream xmlTemplateStream = AbstractDynamicVariablesProcessor.class.getClassLoader()
                    .getResourceAsStream(templateFilePath);
            if (xmlTemplateStream == null) {
                // Failed to read xml template file, log this and return null
                DynamicVariablesLogger.logError(15, new Object[]{ templateFilePath });
                return null;
            }

            // Decode template file into Values
            XMLCoder xmlCoder = new XMLCoder();

            try {
                templateData = xmlCoder.decode(xmlTemplateStream);
                return templateData;
            } catch (Exception ex) {
                throw new DynamicVariablesException(ex);
            } finally {
                xmlTemplateStream.close();
            }
        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    /**
     * Returns Property object of template whose name is passed in. 
     * 
     * @param templateName The name of the file template that specifies the template.
     */
    protected Properties getPropertiesTemplate(String templateName) throws DynamicVariablesException {
        Properties prop = null;

        try {
            String templateFilePath = TEMPLATE_DIR + templateName;

            // Get access to template file in resources
            InputStream propertiesTemplateStream = AbstractDynamicVariablesProcessor.class.getClassLoader()
                    .getResourceAsStream(templateFilePath);
            if (propertiesTemplateStream == null) {
                // Failed to read properties template file, log this and return null
                DynamicVariablesLogger.logError(15, new Object[]{ templateFilePath });
                return null;
            }

            prop = new Properties();
            // Properties.load on an InputStream reads the template as ISO 8859-1.
            try {
                prop.load(propertiesTemplateStream);
            } finally {
                propertiesTemplateStream.close();
            }
            
            return prop;

        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    /**
     * Returns IData representation of first element of template records IData[] (IData array).
     * Array key returned is set in config.
     * 
     */
    protected IData getTemplateRecordData(DynamicVariablesConfig config) throws DynamicVariablesException {
        // Get template file as IData
        IData templateData = getIDataTemplate(config.getTemplateFileName());

        // Obtain the array key for the template records
        IDataCursor templateCursor = templateData.getCursor();
        // The result of first() is not checked, and only element 0 of the record array is used as
        // the template record.
        templateCursor.first(config.getArrayKey());

        // Return templates records data, if more than one record available, only the first is returned
        IData[] templateRecords = (IData[]) templateCursor.getValue();
        templateCursor.destroy();
        return templateRecords[0];
    }
}
