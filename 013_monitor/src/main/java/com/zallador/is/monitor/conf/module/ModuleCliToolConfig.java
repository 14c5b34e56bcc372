package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.conf.VariableConfig;
import com.zallador.is.monitor.conf.YamlUtils;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings for a CLI tool alias. The index path is stored unresolved and only checked when
 * getIndexDir is called.
 */
public class ModuleCliToolConfig extends BaseModuleTypeConfig 
{

    private boolean diagEnabled = false;
    private TreeSet<String> diagFieldNames = null;
    /**
     * Used when setMaxHits is never called; setMaxHits only accepts values above 0.
     */
    private int maxHits = 10;
    private String indexDirPath = null;
    
    /**
     * Constructor
     * @param parentConfig  {@link VariableConfig}
     * @param alias  String
     * @param indexDirPath  String
     */
    public ModuleCliToolConfig(VariableConfig parentConfig, String alias, String indexDirPath)
    {
        super(parentConfig, alias);
        if (indexDirPath == null)
        {
            throw new IllegalArgumentException("'indexDirPath' is a required parameter");
        }
        // A TreeSet, so getSortedFieldNames iterates names in natural String order.
        diagFieldNames = new TreeSet<String>();
        this.indexDirPath = indexDirPath;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleConfig.AliasType getAliasType() { return ModuleConfig.AliasType.CLI_TOOL; }
    

    /**
     * Is diagnostics enabled.
     * @return  boolean
     */
    public boolean isDiagnosticsEnabled() { return diagEnabled; }
 
    /**
     * Return's the maximum number of documents the diagnostics report will pull
     * from a Lucene search with the active CLI tool configuration.
     * @return  int
     */
    public int getMaxHits() { return maxHits; }
    public void setMaxHits(int maxHits) 
    { 
        if (maxHits <= 0)
        {
            throw new IllegalArgumentException("'maxHits' must be greater than 0");
        }
        this.maxHits = maxHits; 
    }
    
    /**
     * Set  whether diagnostics is enabled
     * @param enabled  boolean
     */
    public void setDiagnosticsEnabled(boolean enabled) 
    {
       diagEnabled = enabled;
        
    }

    /**
     * Set the field names that will be used be the diagnostic dump thread
     * as component of it's custom thread dump reports.
     * @param fieldNames  Set of String
     */
    public void setDiagFields(Set<String> fieldNames)
    {
        // Replaces rather than merges: the set is cleared first, so a null argument leaves it
        // empty.
        getSortedFieldNames().clear();
        if (fieldNames != null)
        {
            getSortedFieldNames().addAll(fieldNames);
        }
    }    

    /**
     * Returns a sorted set of field names.  
     * @return  {@link TreeSet}
     */
    public Set<String> getSortedFieldNames()
    {
        if (diagFieldNames == null)
        {
            diagFieldNames = new TreeSet<String>();
        }
        // Returns the live set, not a copy, so changes made by callers alter this config.
        return diagFieldNames;
    }


    /**
     * Returns a File object reference to the Lucene on-disk index associated with the module's
     * CLI tool alias config.
     * @return  {@link File}
     */
    public File getIndexDir()
    {
        // Resolved against the parent config on every call, so a later setIndexDirPath takes
        // effect here. An empty result is an error.
        String refinedValue = YamlUtils.evaluateRValue(indexDirPath, getParentConfig());
        if (StringUtils.isEmpty(refinedValue))
        {
            throw new IllegalStateException(String.format("Unable to resolve an indexDir value for 'indexDirPath' (%s)", indexDirPath));
        }
        
        File indexDir = new File(refinedValue);
        // The directory is never created here; it must already exist on disk.
        if (!(indexDir.exists() && indexDir.isDirectory()))
        {
            throw new IllegalStateException(String.format("Directory '%s' file path is not an existing directory", indexDir.getAbsolutePath()));
        }
        return indexDir;
    }

    /**
     * Sets the index directory path that contains the Lucene index used by the CLI tool.
     * @param indexPath String
     */
    public void setIndexDirPath(String indexPath)
    {
        // Stores the raw path; it is validated only when getIndexDir resolves it.
        indexDirPath = indexPath;
    }
    
}
