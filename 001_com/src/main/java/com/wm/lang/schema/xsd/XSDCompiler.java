/*
 * Compiles a set of XSD sources into namespace schema nodes and returns a Values result that
 * carries isSuccessful, errors, warnings and, when requested, a schema array. compileXSD drives
 * the work: an optional check of the raw bytes for external entities, then parsing each source
 * into a SchemaInfoset, then redefine, rename and override passes, optional validation against a
 * registered schema-for-schemas, and three passes that symbolize, prepare and translate. Every
 * pass shares one XSDWorkspace, which holds the current-schema stack, the namespace-to-schema map
 * and the recorded errors. Each pass pushes an infoset as current before delegating to the shared
 * SLAVE instance. A successful non-transient compile is finally registered in the namespace by
 * formalize.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Config;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public class XSDCompiler
{
    static final boolean debug = false; 
    
    public static final String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";

    public static final String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";

    /**
     * Read once at class load from a system property, falling back to the built-in default;
     * schemas whose target namespace equals this string are treated as having no namespace.
     */
    public static final String WEBM_DEFAULT_NAMESPACE_STRING;

    public static final Name WEBM_DEFAULT_NAMESPACE;
    
    /**
     * validate runs only when a node with this name exists and is a schema.
     */
    static final NSName SCHEMA_FOR_SCHEMAS = NSName.create("pub.schema.w3c:structures");      
    
    /**
     * One static Expressions instance serves every pass of every compile.
     */
    public static final Expressions SLAVE = Expressions.create();



    /**
     * Config flag; when true, compileXSD parses each source's original bytes with DOCTYPE
     * declarations forbidden before anything else runs.
     */
    public static final String SYS_VALIDATE_XXE_XSD = "watt.core.schema.checkForXXEPayload";

    /**
     * System property read on each compileXSD call; it defaults to "true", and any value other
     * than "true" (case-insensitive) skips schema-for-schemas validation.
     */
    public static final String SYS_VALIDATE_INCOMING_XSD = "watt.core.schema.validateIncomingXSD";

    public static final String W3C_SCHEMA_VERSION = "watt.core.schema.version";
    
    private static boolean _validateIncomingXSD = true;
        
    private boolean _validateIncomingXSDUsingXerces = true;
        
    private static boolean _readSystemProperties = false;
    
    static {
	  WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty("watt.server.ws.defaultNamespace", WEBM_DEFAULT_NAMESPACE_DEFAULT);
	  WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);
    }
    
    static String INVALID_SCHEMA = "Schema definition is INVALID";
    /**
     * When true, it suppresses both the schema-for-schemas validation and the Xerces check,
     * whatever the property and parameters say.
     */
    public static boolean _disableValidation   = false;  
    public static boolean _diagnostics         = false;  

    
    /**
     * Builds the sources from the URL and compiles them as transient schemas with Xerces
     * validation on. On success it returns the schema array; otherwise it throws an Exception
     * whose message is the format text, so the errors travel inside the exception.
     */
    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns, String url, boolean verbose) throws WMDocumentException, IOException, Exception
    {
        XSDSource[] xsd       = (XSDSource[])XSDSourceBuilder.build(url);
         
        Values      result    = compileXSD(ns, null, null, xsd, true, verbose, true, Locale.getDefault(), null, false, null, true, false);
        boolean     successful = result.getBoolean("isSuccessful");
        
        if (successful)
        {
            return (NSSchema[])result.get("schemaArray");
        }
        else
        {
            throw new Exception(format(result));
        }
    }
    
    /**
     * Unlike the variant above, a failed compile never throws here. The Values are returned with
     * the array moved from schemaArray to schemas on success, and schemaArray is removed in either
     * case.
     */
    public static final Values compileIntoTransientSchemas2(Namespace ns, String url, String schemaDomain, boolean validateUsingXerces) 
        throws WMDocumentException, IOException, Exception {
        XSDSource[] xsd = (XSDSource[])XSDSourceBuilder.build(url);
        Values result = compileXSD(ns, null, null, xsd, true, false, true, Locale.getDefault(), schemaDomain, false, null, validateUsingXerces, false); 
        
        boolean successful = result.getBoolean("isSuccessful");
        if (successful) {
            result.put("schemas", result.get("schemaArray"));
        }
        result.remove("schemaArray");
        return result;        
    }
    
    /**
     * Renders a result as text: the optional message line, then a SUCCESSFUL or FAILED banner,
     * then each error and each warning as indented key: value lines in the map's enumeration
     * order, numbered from 0.
     */
    static final String format(Values values)
    {
        StringBuffer buffer  = new StringBuffer();
            
        String       message = values.getString("message");
            
        if (message != null)
        {
            buffer.append(values.getString("message"));
            buffer.append('\n');
        }
            
        boolean result;
            
        // Results from validate carry isValid, and compile results carry isSuccessful, so the
        // banner reads whichever key is present.
        if (values.containsKey("isValid"))
        {
            result = values.getBoolean("isValid"); 
        }
        else
        {
            result = values.getBoolean("isSuccessful"); 
        }
            
        if (result == true)
        {
            buffer.append("SUCCESSFUL ------- \n");
        }    
        else
        {
            buffer.append("FAILED --------- \n");
        }    
            
        // A missing errors or warnings array is skipped, so a clean result prints only the message
        // and the banner.
        Values[]     errors = values.getValuesArray("errors");
            
        if (errors != null)
        {
            for (int i = 0; i < errors.length; i++)
            {
                buffer.append("-----    ERROR[" + i + "]    -----\n");
                Values error = errors[i];
                Enumeration keys = error.keys();
                    
                while (keys.hasMoreElements())
                {
                    String key = (String)keys.nextElement();
                    buffer.append("\t" + key + ": " + error.get(key) + '\n');
                }
                    
                buffer.append("\n\n");
            }
        }    
            
        Values warnings[] = values.getValuesArray("warnings");
        
        if (warnings != null)
        {
            for (int i = 0; i < warnings.length; i++)
            {
                buffer.append("-----    WARNINGS [" + i + "]    -----\n");
                Values warning = warnings[i];
                Enumeration keys = warning.keys();
                    
                while (keys.hasMoreElements())
                {
                    String key = (String)keys.nextElement();
                    buffer.append("\t" + key + ": " + warning.get(key) + '\n');
                }
                    
                buffer.append("\n\n");
            }
        }
            
        return buffer.toString();
    }
    
    /**
     * Copies each IData input into a new XSDSource before compiling. This variant always passes
     * false for addDefaultImportsForWSDL and forwards isXmlData.
     */
    public static final Values compile(Namespace ns, NSPackage pkg, NSName name, IData [] inputarray, boolean isTransient,
                                        boolean verbose, boolean buildSchemaArray, Locale locale, String schemaDomain, String originURI, boolean validateUsingXerces, boolean isXmlData) 
            throws WMDocumentException, IOException
    {
        XSDSource [] xsd = new XSDSource[inputarray.length];
        
        for (int i = 0; i < inputarray.length; i++)
        {
            xsd[i] = new XSDSource();
            IDataUtil.copy(inputarray[i], xsd[i]);
        }

        return compileXSD(ns, pkg, name, xsd, isTransient,  verbose, buildSchemaArray, locale, schemaDomain, false, originURI, validateUsingXerces, isXmlData);
    }
    
    /**
     * Same copying as above, but it exposes addDefaultImportsForWSDL and always passes false for
     * isXmlData.
     */
    public static final Values compile(Namespace ns, NSPackage pkg, NSName name, IData [] inputarray, boolean isTransient,
                                        boolean verbose, boolean buildSchemaArray, Locale locale, String schemaDomain, boolean addDefaultImportsForWSDL, 
                                        String originURI, boolean validateUsingXerces) 
            throws WMDocumentException, IOException
    {
        XSDSource [] xsd = new XSDSource[inputarray.length];
        
        for (int i = 0; i < inputarray.length; i++)
        {
            xsd[i] = new XSDSource();
            IDataUtil.copy(inputarray[i], xsd[i]);
        }

        return compileXSD(ns, pkg, name, xsd, isTransient,  verbose, buildSchemaArray, locale, schemaDomain, addDefaultImportsForWSDL, originURI, validateUsingXerces, false);
    }

    /**
     * Runs the whole pipeline. Any failure in the XXE check or in parsing throws, while validation
     * and pass failures come back as Values. The redefine, rename and override passes run before
     * validation and the other passes, and Xerces runs only after the internal passes succeed.
     */
    public static final Values compileXSD(Namespace ns, NSPackage pkg, NSName name, XSDSource [] inputarray, boolean isTransient,
                                           boolean verbose, boolean buildSchemaArray, Locale locale, String schemaDomain, boolean addDefaultImportsForWSDL, 
                                           String originURI, boolean validateUsingXerces, boolean isXmlData)
            throws WMDocumentException, IOException
    {
        // Optionally reject sources that contain XXE payloads
        boolean checkXXEPayload = new Boolean(Config.getBooleanProperty(false, SYS_VALIDATE_XXE_XSD)).booleanValue();
        // A source that fails this parse aborts the whole compile with a WMDocumentException
        // instead of an error result.
        if (checkXXEPayload){
            for (int ii = 0; ii < inputarray.length; ii++) {
                validateExternalEntity(inputarray[ii].getOriginalSource());
            }
        }
        
        // A fresh workspace per call carries the settings, current-schema stack, errors and
        // produced schemas for this compile only.
        XSDWorkspace xsdworkspace = new XSDWorkspace();
        xsdworkspace.ns                  = ns; 
        xsdworkspace.pkg                 = pkg;
        xsdworkspace.b2bQName            = name; 
        xsdworkspace.createTransientSchemas = isTransient;
        xsdworkspace.verbose             = verbose;
        xsdworkspace.returnSchemas       = buildSchemaArray;
        xsdworkspace.locale              = locale;
        xsdworkspace.schemaDomain        = schemaDomain;
        xsdworkspace.isXmlData           = isXmlData;
        boolean		 successful;
        
        // Parsing happens here, so a source that cannot be parsed throws before any pass runs.
        SchemaInfoset[] siss = generateSISs(inputarray, xsdworkspace);
        xsdworkspace.siss = siss;
        
                
        // Each assignment to successful replaces the one before it; the value finally tested is
        // the one from runThirdPass.
        successful = runRedefinePass(siss, xsdworkspace);
        successful = runRenamePass(siss, xsdworkspace);
        successful = runOverridePass(siss, xsdworkspace);

		String s = System.getProperty(SYS_VALIDATE_INCOMING_XSD, "true");
		boolean validateXSD = Boolean.parseBoolean(s);

		if (validateXSD && !_disableValidation)
	    {
	      // A non-null result means one schema failed; it is returned as is, with isSuccessful set
	      // to false, so no later pass runs and no schemas are built.
	      Values result = validate(siss, ns, verbose, locale);
	      if (result != null) {
	    	result.put("isSuccessful", new Boolean(false));  
	        return result;
	      }
	    }        
                            
        // Symbolize, then prepare, then translate, in that order, each over all infosets before
        // the next begins.
        successful = runFirstPass(siss, xsdworkspace);
        successful = runSecondPass(siss, xsdworkspace,isXmlData);
        successful = runThirdPass(siss, xsdworkspace,isXmlData);
        // This runs before the success check, so it also runs on a compile whose passes recorded
        // errors.
        xsdworkspace.createSchemaArray();
                
        if (successful)
        {
            if (validateUsingXerces && (!_disableValidation))
            {
                // If Xerces rejects the sources, its own result replaces the workspace results
                // entirely.
                Values results = XSDXercesCompiler.compile(inputarray, addDefaultImportsForWSDL);                
                successful = results.getBoolean("isSuccessful");
                if (!successful) 
                    return results;
            }
	    }               
        else
        {
            // On failure the workspace results are returned without the Xerces check or any
            // registration.
            return xsdworkspace.packageResults();
        }
                
        // Only successful persistent compiles are registered in the namespace; transient schemas
        // are returned without registration.
        if ((!xsdworkspace.createTransientSchemas) && successful)
        {
            formalize(xsdworkspace, originURI);
        } 

        Values results = xsdworkspace.packageResults();
        
        return results;    
    }
       
    /**
     * Parses the sources in order, so entry i of the result matches input i; the first source that
     * fails to parse throws, and no partial array is returned.
     */
    static final SchemaInfoset[] generateSISs(XSDSource[] incomingxsd, XSDWorkspace xsdworkspace) throws WMDocumentException,
            IOException
    {
        SchemaInfoset[] siss = new SchemaInfoset[incomingxsd.length];

        //Create schema infosets
        for (int i = 0; i < siss.length; i++)        
            siss[i] = new SchemaInfoset(incomingxsd[i], xsdworkspace);
        
        return siss;
    }

    // Validates each schema against the schema for schemas, if it is registered; returns the first failing result or null
    static final Values validate(SchemaInfoset[] siss, Namespace ns, boolean verbose, Locale locale)
            throws WMDocumentException
    {
        NSNode node = ns.getNode(SCHEMA_FOR_SCHEMAS);

        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
        {
            for (int i = 0; i < siss.length; i++)
            {
                // Each schema is validated on its own root element, and the loop stops at the
                // first invalid one.
                NodeValidator validator = new NodeValidator(siss[i].getSchema());
                validator.setLocale(locale);
                validator.setVerbose(verbose);
                validator.setMaximumErrors(-1);
                validator.setNamespace(ns);
                Values result = validator.validate();

                if (!result.getBoolean("isValid"))
                {
                    // url and message are added so that format and callers can tell which source
                    // failed.
                    result.put("url", siss[i].getSource().getURL());
                    result.put("message", INVALID_SCHEMA);
                    return result;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Symbolize pass. A target namespace equal to the default namespace string is cleared to null
     * first, so a schema that uses that placeholder compiles as a no-namespace schema; every later
     * pass repeats the same check. Success means the workspace reports no errors after all schemas
     * are done.
     */
    static final boolean runFirstPass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace) 
            throws WMDocumentException
    {
        for (int i = 0; i < siss.length; i++)
        {
            String tns = siss[i].getTargetNamespace();
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
                siss[i].setTargetNamespace(null);
            
            xsdworkspace.pushCurrent(siss[i]);
            SLAVE.symbolize(siss[i].getSchema(), xsdworkspace, null);
            xsdworkspace.popCurrent();
        }
             
        boolean successful = (xsdworkspace.getErrors() == null);
            
        return successful;
    }
    
    /**
     * Prepare pass. For each schema, setupSchema runs for its namespace, the optional folder-reuse
     * check follows for XML data, and then SLAVE.prepare handles the schema. Attribute group
     * references are resolved only after every schema is prepared.
     */
    static final boolean runSecondPass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace, boolean isXmlData) 
            throws WMDocumentException
    {
        //Setup schemas and globals                    
        for (int i = 0; i < siss.length; i++)
        {
            xsdworkspace.pushCurrent(siss[i]);
            String tns = siss[i].getTargetNamespace();
            
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                siss[i].setTargetNamespace(null);
                tns = null;
            }        
            
            // This runs before the lookup below, which reads uriSchemaPairs for this namespace.
            xsdworkspace.setupSchema(tns, xsdworkspace.schemaDomain, isXmlData);
            
	      if (xsdworkspace.isXmlData)
	      {
	          if (tns == null)
	              tns = "$$NULL";
	          
	          NSSchema cSchema = (NSSchema)xsdworkspace.uriSchemaPairs.get(tns);
	          NSName nsn = cSchema.getNSName();
	          NSName nn = nsn.getInterfaceNSName();
	          // The interface found for the schema's name acts as its folder; if that folder
	          // already holds any non-folder node at any depth, reuse is reported as an error.
	          NSInterface nsi = (NSInterface)xsdworkspace.ns.getNode(nn);
	          
	          if (folderNotEmpty(nsi))
	          {
	              // This flag keeps runThirdPass from recording the same folder error a second
	              // time.
	              xsdworkspace.failedFolderReuse = true;
	              xsdworkspace.addError("", "", "", new LocalizedMessage(
	                      XSDCompilerMessageBundle.class,
	                      XSDCompilerMessageBundle.MESSAGE_FOLDER_IN_USE,
	                      null));
	          }
	          
	      }
            
          SLAVE.prepare(siss[i].getSchema(), xsdworkspace, null, null);
            
            xsdworkspace.popCurrent();
        }

        // References are resolved after all schemas are prepared, so a group can refer to one that
        // is declared in a later schema.
        Hashtable attrGroups = xsdworkspace.attrGroups;
        
        for (Enumeration e = attrGroups.elements(); e.hasMoreElements(); )
        {
            ((AttributeGroup)e.nextElement()).resolveReferences();
        }

        boolean successful = (xsdworkspace.getErrors() == null);
        return successful;
    }

    /**
     * Translate pass. It repeats the namespace clearing, setupSchema and the folder check, the
     * last only if that error was not already recorded. It then translates each schema and
     * registers its namespace declarations under the possibly cleared namespace.
     */
    static final boolean runThirdPass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace, boolean isXmlData) throws WMDocumentException
    {
        for (int i = 0; i < siss.length; i++)
        {
            xsdworkspace.pushCurrent(siss[i]);
            String tns = siss[i].getTargetNamespace();
            
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                siss[i].setTargetNamespace(null);
                tns = null;
            }
            
            xsdworkspace.setupSchema(tns, xsdworkspace.schemaDomain, isXmlData);
            
            if (xsdworkspace.isXmlData)
            {
                if (tns == null)
                    tns = "$$NULL";
                
                NSSchema cSchema = (NSSchema)xsdworkspace.uriSchemaPairs.get(tns);
                NSName nsn = cSchema.getNSName();
                NSName nn = nsn.getInterfaceNSName();
                NSInterface nsi = (NSInterface)xsdworkspace.ns.getNode(nn);
                
                if (folderNotEmpty(nsi) && !xsdworkspace.failedFolderReuse)
                {
                    xsdworkspace.failedFolderReuse = true;
                    xsdworkspace.addError("", "", "", new LocalizedMessage(
                            XSDCompilerMessageBundle.class,
                            XSDCompilerMessageBundle.MESSAGE_FOLDER_IN_USE,
                            null));
                }
            }

            SLAVE.translate(siss[i].getSchema(), xsdworkspace, null, null);
            xsdworkspace.registerNSDecl(tns, siss[i].getSchema());
            xsdworkspace.popCurrent();
        }

        boolean successful = (xsdworkspace.getErrors() == null);
        return successful;
    }

    /**
     * Depth-first search for any node that is not an interface; folders holding only empty folders
     * count as empty. For example, folder A holding only an empty folder B gives false, and once B
     * holds a single service node the result is true. A null folder counts as empty.
     */
    static final boolean folderNotEmpty(NSInterface folder)
    {
        if (folder == null)
            return false;
        
        NSNode [] nodes = folder.getNodes();
        
        for (NSNode node : nodes)
        {
            if(!(node instanceof NSInterface))
                return true;
            
            if(folderNotEmpty((NSInterface) node))
                return true;
        }
        
        return false;
    }
    
    /**
     * Redefine pass: only schemas that contain a redefine are handed to SLAVE.redefine, with the
     * same default-namespace clearing as the other passes.
     */
    static final boolean runRedefinePass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace) throws WMDocumentException
    {
        for (int i = 0; i < siss.length; i++)
        {
            xsdworkspace.pushCurrent(siss[i]);
            
            if (siss[i].containsRedefine())
            {
                String tns = siss[i].getTargetNamespace();
                
                if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
                {
                    siss[i].setTargetNamespace(null);
                    tns = null;    
                }
                
                SLAVE.redefine(siss[i].getSchema(), xsdworkspace, null);
                xsdworkspace.popCurrent();
            }
        }
               
        boolean successful = (xsdworkspace.getErrors() == null);
        return successful;
    }
    
    /**
     * Same selection as the redefine pass, schemas that contain a redefine, but it applies
     * SLAVE.override and runs after the rename pass.
     */
    static final boolean runOverridePass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace) throws WMDocumentException
    {
        for (int i = 0; i < siss.length; i++)
        {
            xsdworkspace.pushCurrent(siss[i]);
            
            if (siss[i].containsRedefine())
            {
                String tns = siss[i].getTargetNamespace();
                
                if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
                {
                    siss[i].setTargetNamespace(null);
                    tns = null;    
                }
                
                SLAVE.override(siss[i].getSchema(), xsdworkspace, null);
                xsdworkspace.popCurrent();
            }
        }
               
        boolean successful = (xsdworkspace.getErrors() == null);
        return successful;
    }
    
    /**
     * Rename pass. It maps each source's usage string to its array position and queues redefine
     * targets that contain no redefine of their own, then renames each queued infoset through
     * SLAVE.rename. The list and the map are stored in the workspace before the loop, so any
     * entries added to the list through the workspace while renaming are also drained.
     */
    static final boolean runRenamePass(SchemaInfoset[] siss, XSDWorkspace xsdworkspace) throws WMDocumentException
    {
        ArrayList<SchemaInfoset> list = new ArrayList<SchemaInfoset>(); 
        xsdworkspace.setRenameFileList(list);
        HashMap<String, Integer> fileIndex = new HashMap<String, Integer>(); 
        xsdworkspace.setFileIndex(fileIndex);
        SchemaInfoset cur;
        
        for (int i = 0; i < siss.length; i++)
        {
            SchemaInfoset sis = siss[i];
            // If two sources share a usage string, the later index overwrites the earlier one.
            fileIndex.put(sis.getSource().getUsage(), new Integer(i));
            
            if (siss[i].isRedefineTarget() && !sis.containsRedefine())
            {
                // Each seed is marked processed as it is queued.
                sis.markProcessed();
                list.add(sis);
            }           
        }
        
        while (list.size() > 0)
        {
            cur = list.remove(0);
            
            // Queued entries that are not redefine targets are dropped without renaming.
            if (!cur.isRedefineTarget())
                continue;
            
            xsdworkspace.pushCurrent(cur);
            String tns = cur.getTargetNamespace();

            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()))
            {
                cur.setTargetNamespace(null);
                tns = null;    
            }
            
            SLAVE.rename(cur.getSchema(), xsdworkspace, null);
            xsdworkspace.popCurrent();
        }
        
        boolean successful = (xsdworkspace.getErrors() == null);
        return successful;
    }
    
    /**
     * Registers every schema left after cleanupURISchemaPairs in the namespace. With a non-null
     * origin URI each schema is also made unmodifiable. A schema whose registration throws
     * NSException is passed over, and the remaining schemas still register.
     */
    static final void formalize(XSDWorkspace xsdworkspace, String originURI)
    {
        xsdworkspace.cleanupURISchemaPairs();
        Enumeration schemas = xsdworkspace.uriSchemaPairs.elements();
        Namespace ns  = xsdworkspace.ns;

        while (schemas.hasMoreElements())
        {
            NSSchema aSchema = (NSSchema)schemas.nextElement();
            aSchema.setExclusions(aSchema.getExclusions());

            try {
				aSchema.setOriginURI(originURI);
				if (originURI != null) {
		            aSchema.setModifiable(false);
				}
	            
	            ns.registerSchema(aSchema);
			} catch (NSException ignore) {			
			}

        }
    }
    
    private static final boolean validateIncomingXSD(){
        if (!_readSystemProperties) {
            if (System.getProperties().containsKey(SYS_VALIDATE_INCOMING_XSD)) {
                _validateIncomingXSD = (new Boolean(System.getProperty(SYS_VALIDATE_INCOMING_XSD))).booleanValue();
            } 
            _readSystemProperties = true;
        }
        return _validateIncomingXSD;
    }

    /**
     * Parses the raw bytes with a JAXP builder that rejects any DOCTYPE and turns off external
     * general and parameter entities; the parsed tree is discarded, since only success matters.
     * Any exception, whether an unsupported feature or a parse error, is wrapped in a
     * WMDocumentException.
     */
    private static void validateExternalEntity(byte[] xsdData) throws WMDocumentException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xsdData));
        } catch (Exception ex) { 
            throw new WMDocumentException(ex); 
        }
    }
}
