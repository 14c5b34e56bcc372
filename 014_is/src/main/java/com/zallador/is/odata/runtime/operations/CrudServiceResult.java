package com.zallador.is.odata.runtime.operations;

import java.util.List;
import java.util.Map;

/**
 * What a CRUD service returned: the entities, and the counts it computed for $count and
 * $inlinecount.
 */
public class CrudServiceResult {

  private List<Map<String, Object>> data;
  private String countValue;
  private String inlineCountValue;

  public List<Map<String, Object>> getData() {
    return data;
  }

  public void setData(List<Map<String, Object>> data) {
    this.data = data;
  }

  public String getCountValue() {
    return countValue;
  }

  public void setCountValue(String countValue) {
    this.countValue = countValue;
  }

  public String getInlineCountValue() {
    return inlineCountValue;
  }

  public void setInlineCountValue(String inlineCountValue) {
    this.inlineCountValue = inlineCountValue;
  }
}
