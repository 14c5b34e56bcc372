/*
 * Walks the destination server's keystore config directory and, for each file ending in
 * "_ks_config.xml", reads it as XML-coded Values and parses the XML held under
 * "securityConfigParams". If the first keystore config it lists is of type PKCS12 with provider
 * SunJSSE, the provider becomes BC, the provider class becomes Bouncy Castle's, and the file is
 * rewritten in place. Each file's result is reported as a migration event, and a failing file does
 * not stop the rest; errors outside the per-file loop are logged and rethrown.
 */
package com.wm.app.b2b.server.migrate;

import com.webmethods.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.webmethods.sc.xml.DocHelper;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Node;

/**
 * Fixes the JSSE keystore configurations which uses the PKCS#12 key store type,
 * but with the SunJSSE provider.
 * 
 * These configurations are migrated so that keystore is loaded by Bouncy Castle.
 */
public class KeystoreAliasMigrator extends MigrationBase {
    public void migrate( IData in ) throws Exception {
        try {

            // process files here
            InstallationData data = MigrationApp.getUserFeedbackProvider().getInstallationData();
            File keyStoreDir = new File(new File(data.getDestDir(),"config"+File.separator+"security"+File.separator+"keystore"),"");
            // Returns early with a skip message when the keystore directory is not there, since no
            // JSSE keystores can exist to migrate.
            if (!keyStoreDir.exists() && !keyStoreDir.isDirectory()) {
                // the server does not have JSSE configured
                MigrationUtil.recordMessage("jsseKsMigratorSkipped");
                return;
            }
            
            String[] files = keyStoreDir.list();
            for (String filename:files){
                // The suffix test runs on the lower-cased name, so "Server_KS_CONFIG.XML" is
                // processed as well.
                if (filename.toLowerCase().endsWith("_ks_config.xml")){
                    migrateKeystoreFile(new File(keyStoreDir, filename));
                }    
            }
        } catch (Exception ex) {
            MigrationUtil.recordError("jsseKsMigratorFailed",ex.getMessage(),ex);
            throw ex;
        }
    }
    
    /**
     * Catches every Throwable, so one unreadable or unwritable file becomes a failed event while
     * migrate goes on with the next file.
     */
    private void migrateKeystoreFile(File keystoreFile){
    
        // migrate keystore file
        Values completeConfig;
        FileOutputStream fOut = null;
        // Stays null if the failure happens before the keystore config is read, so the error
        // message and event then carry a null name.
        String ksName = null; 
        try {
            XMLCoder xc = new XMLCoder(true);
            completeConfig = xc.readFromFile(keystoreFile);
            // This entry is an XML document stored as a string; it is parsed from its UTF-8 bytes
            // into the params object.
            String secConfigStr = (String)completeConfig.get("securityConfigParams");
            // parse the secConfig
            Node secConfigNode = DocHelper.parse(secConfigStr.getBytes("UTF-8"));
            SecurityConfigParams secConfig = XmlParamsConverter.configFromXml(secConfigNode);
            
            String[] stores = secConfig.listKeyStoreConfigNames();
            // Only the first listed keystore config is checked and changed.
            KeyStoreConfig keyStoreConfig = secConfig.getKeyStoreConfig(stores[0]);
            ksName = keyStoreConfig.getName();
            // Both this check and the provider check ignore case; a mismatch returns before the
            // stream is opened, so the file stays untouched.
            if (!"PKCS12".equalsIgnoreCase(keyStoreConfig.getType())){
                // this is not a PKCS#12 keystore
                MigrationUtil.recordMessage("jsseKsMigratorSkipKS", new Object[]{ksName});
                return;
            }
            
            String providerName = keyStoreConfig.getKeyStoreProviderName();
            if (!"SunJSSE".equalsIgnoreCase(providerName)){
                // the initial provider is not SunJSSE
                MigrationUtil.recordMessage("jsseKsMigratorSkipProvider", new Object[]{ksName, providerName});
                return;
            }
            
            String providerClass = (String)completeConfig.get("keyStoreProviderClass");
            MigrationUtil.recordMessage("jsseKsMigratorMigrating", new Object[]{keyStoreConfig.getName(), providerName+"; "+providerClass});
            
            //migrate the file now by changing keyStoreProvider and keyStoreProviderClass
            keyStoreConfig.setKeyStoreProviderName("BC");
            // The provider name inside the embedded XML and the top-level provider class are both
            // changed, and the XML is written back under the same key, so the two stay consistent.
            completeConfig.put("keyStoreProviderClass", "org.bouncycastle.jce.provider.BouncyCastleProvider");
            String secConfigStr2 = new String((new DocHelper()).docToBytes(XmlParamsConverter.configToXmlNode(secConfig)), "UTF-8");
            completeConfig.put("securityConfigParams", secConfigStr2);
            
            fOut = new FileOutputStream(keystoreFile);
            xc.encode(fOut, completeConfig);
            fOut.flush();
            // If done successfully
            MigrationEvent event = new MigrationEvent(
                    this.migratorBean.getName(), 
                    ksName, 
                    MigrationUtil.formatMessage("jsseKsMigratorSuccessEvent", ksName), 
                    true);
            MigrationApp.addMigrationEvent(event);
        } catch (Throwable e) {
            MigrationUtil.recordError("jsseKsMigratorRunFailing", new Object[]{ksName, e.getMessage()},e);
            MigrationEvent event = new MigrationEvent(
                    this.migratorBean.getName(), 
                    ksName, 
                    MigrationUtil.formatMessage("jsseKsMigratorRunFailing", new Object[]{ksName, e.getMessage()}), 
                    false,
                    e.getLocalizedMessage(),
                    e);
            MigrationApp.addMigrationEvent(event);

        } finally {
            // Runs on success and on failure; flush and close errors are swallowed so they cannot
            // replace the result already recorded.
            if (fOut!=null){
                try{
                    fOut.flush();
                }catch (IOException e){ /* do nothing here */ }    
                try{
                    fOut.close();
                }catch (IOException e){ /* do nothing here */ }
            }
        }
    }
}
