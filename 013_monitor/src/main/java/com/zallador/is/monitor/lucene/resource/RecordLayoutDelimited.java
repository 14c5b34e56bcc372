/*
 * Parses delimiter-separated records. At construction, the format string is split on the primary
 * delimiter to learn the field names and their 1-based positions. resolveText() then splits each
 * line the same way, translates every piece through the core field definition of the same name,
 * and marks the line valid from its version or ts value.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.BaseConfig;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.YamlUtils;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordLayoutDelimited extends RecordLayout
{
  /**
   * Field names in the order they appear in the format. The index of a piece in a line is used to
   * look up its name here.
   */
  List<String> fieldNames = new ArrayList();
  /**
   * 1-based field positions, so any positive value means the field occurs in the layout.
   */
  Map<String, Integer> fieldPositions = new HashMap();
  List<String> delimiters = null;
  List<String> subFields = new ArrayList();
  
  public RecordLayoutDelimited(String path, String resourcetName, String recordKey, String recordFormat, List<String> delimiters)
  {
    super(path, resourcetName, recordKey, recordFormat);
    this.delimiters = delimiters;
    init();
  }
  
  /**
   * The delimiter is passed to String.split, so it is treated as a regular expression. A token
   * becomes a field name only if YamlUtils.isField() accepts it, and the name is the trimmed token
   * minus its first character.
   */
  private void init()
  {
    String[] fields = this.recordFormat.split(getPrimaryDelimeter());
    if ((fields != null) && (fields.length > 0)) {
      for (int idx = 0; idx < fields.length; idx++)
      {
        String val = fields[idx].trim();
        if (YamlUtils.isField(val))
        {
          String fieldName = val.substring(1, val.length());
          this.fieldNames.add(fieldName);
          this.fieldPositions.put(fieldName, Integer.valueOf(idx + 1));
        }
      }
    }
  }
  
  public RecordType getRecordType()
  {
    return RecordType.DELIMITED;
  }
  
  /**
   * A line is processed only when its piece count equals the number of field names; otherwise an
   * empty ResourceLine is returned. For example, a layout with three fields turns a line of two
   * pieces into an empty result.
   */
  public ResourceLine resolveText(BaseConfig bc, String text)
  {
    ResourceLine rLine = new ResourceLine();
    if (text != null)
    {
      String val = text.trim();
      String[] pieces = val.split(getPrimaryDelimeter());
      int sz = pieces == null ? 0 : pieces.length;
      if (sz == this.fieldNames.size()) {
        for (int idx = 0; idx < sz; idx++)
        {
          String piece = resolvePrimaryPiece(pieces[idx]);
          if (piece != null)
          {
            String fieldName = getFieldName(idx);
            if (fieldName != null)
            {
              // Each value is typed through the core field of the same name. A name with no core
              // field is skipped, and only a trace message is logged.
              Field field = ConfigManager.getDefault().getCoreConfig().getCoreField(fieldName);
              if (field != null)
              {
                Serializable serial = YamlUtils.translateValue(field, piece.trim());
                String str = String.valueOf(serial);
                rLine.setValue(fieldName, str);
              }
              else if (Utils.isLogLevel(EventType.TRACE))
              {
                Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { "The configured record layout references a field that was not defined." });
              }
            }
            else if (Utils.isLogLevel(EventType.TRACE))
            {
              Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] { "The configured record layout references a field that was not defined." });
            }
          }
        }
        int verPos = Utils.toIntValue(this.fieldPositions.get("version"));
        int tsPos = Utils.toIntValue(this.fieldPositions.get("ts"));
        // Version takes priority. If the layout has a version field, the line is valid only when
        // that value equals the record key. Otherwise the line is valid when ts is present, and
        // with neither field the line is never valid.
        if (verPos > 0) {
          rLine.setValid(getRecordKey().equals(rLine.getComponents().get("version")));
        } else if (tsPos > 0) {
          rLine.setValid(rLine.getComponents().get("ts") != null);
        } else {
          rLine.setValid(false);
        }
      }
    }
    return rLine;
  }
  
  public List<String> getDelimiters()
  {
    if (this.delimiters == null) {
      this.delimiters = new ArrayList();
    }
    return this.delimiters;
  }
  
  /**
   * Uses the first configured delimiter, or Constants.DEFAULT_PRIMARY_DELIMITER when the list is
   * empty or holds null at index 0.
   */
  private String getPrimaryDelimeter()
  {
    String delim = null;
    int sz = getDelimiters().size();
    if (sz > 0) {
      delim = getDelimiters().get(0);
    }
    if (delim == null) {
      delim = Constants.DEFAULT_PRIMARY_DELIMITER;
    }
    return delim;
  }
  
  /**
   * Uses the second configured delimiter, or Constants.DEFAULT_SECONDARY_DELIMITER when fewer than
   * two are configured.
   */
  private String getSecondaryDelimiter()
  {
    String delim = null;
    int sz = getDelimiters().size();
    if (sz > 1) {
      delim = getDelimiters().get(1);
    }
    if (delim == null) {
      delim = Constants.DEFAULT_SECONDARY_DELIMITER;
    }
    return delim;
  }
  
  private String resolvePrimaryPiece(String piece)
  {
    String val = null;
    if (piece != null) {
      val = piece.trim();
    }
    return val;
  }
  
  /**
   * Returns null when idx is past the end of the field names, and the caller then skips the piece.
   */
  private String getFieldName(int idx)
  {
    String name = null;
    if (idx < this.fieldNames.size()) {
      name = this.fieldNames.get(idx);
    }
    return name;
  }
}
