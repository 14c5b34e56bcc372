/*
 * Pairs a zone name with an index directory. Only the zone name can be read back.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.api.ResourceZone;

import java.io.File;

public class IndexZone
  implements ResourceZone
{
  private File indexDir = null;
  private String zone = null;
  
  public IndexZone(String zone, File indexDir)
  {
    this.zone = zone;
    this.indexDir = indexDir;
  }
  
  public String getZone()
  {
    return this.zone;
  }
}
