package com.zallador.is.odata.application;

import com.wm.data.IData;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * The answer to an OData request: status code, body (a String or an InputStream), content type,
 * and the headers, one IData each with "fieldName" and "fieldValue".
 */
public class ServiceResponse
{
  private int responseCode;
  private Object responseData;
  private String contentType;
  private List<IData> headers = new LinkedList<IData>();

  public int getResponseCode()
  {
    return responseCode;
  }

  public void setResponseCode(int responseCode)
  {
    this.responseCode = responseCode;
  }

  public Object getResponseData()
  {
    return responseData;
  }

  public void setResponseData(Object responseData)
  {
    this.responseData = responseData;
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  public Collection<IData> getHeaders()
  {
    return headers;
  }

  public void setHeaders(List<IData> headers)
  {
    this.headers = headers;
  }
}
