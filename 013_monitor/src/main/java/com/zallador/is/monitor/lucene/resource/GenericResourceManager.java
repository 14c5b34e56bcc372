/*
 * Reads every .yml file in a directory as a generic resource configuration and looks up the
 * category that each file names.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.GenericResourceConfig;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.Utils;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang3.StringUtils;

public class GenericResourceManager
{
  /**
   * Throws on a null directory. A directory that does not exist is skipped silently, and so is a
   * null listing from listFiles().
   */
  public GenericResourceManager(File resourceDir)
  {
    if (resourceDir == null) {
      throw new IllegalArgumentException("'resourceDir' is a required parameter");
    }
    if (resourceDir.exists())
    {
      File[] configs = resourceDir.listFiles(new FilenameFilter()
        {
          public boolean accept(File dir, String name)
          {
            // The suffix test ignores case, so "a.YML" is accepted while "a.yaml" is not.
            return (StringUtils.isNotEmpty(name)) && (name.toLowerCase().endsWith(".yml"));
          }
        });
      if (configs != null) {
        for (File config : configs) {
          createResourceCategory(config);
        }
      }
    }
  }
  
  /**
   * Loads the configuration, resolves its "cat" name with ResourceCategory.valueOf(), and logs a
   * WARN whenever that lookup returns a category. The returned category is whatever the lookup
   * produced.
   */
  ResourceCategory createResourceCategory(File yamlConfig)
  {
    ResourceCategory resourceCat = null;
    GenericResourceConfig grc = new GenericResourceConfig(yamlConfig);
    String cat = grc.getCat();
    
    resourceCat = ResourceCategory.valueOf(cat);
    if (resourceCat != null) {
      Utils.logInternalEvent(EventType.WARN, null, "45.9999", new Object[] { String.format("Attempt to create resource category ignored. (%s)  Cat name (%s) is already registered.", new Object[] { yamlConfig.getAbsolutePath(), cat }) });
    }
    return resourceCat;
  }
}
