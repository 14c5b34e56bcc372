/*
 * Declares no custom content types for any processor feature, so requests are negotiated only
 * against the formats the Olingo library supports itself.
 */
package com.zallador.is.odata.core.processor;

import java.util.Collections;
import java.util.List;

import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataContext;
import org.apache.olingo.odata2.api.processor.ODataProcessor;
import org.apache.olingo.odata2.api.processor.feature.CustomContentType;

public class CustomContentTypeImpl extends ProcessorImpl implements CustomContentType {

  public CustomContentTypeImpl(ODataContext oDataContext) {
    super(oDataContext);
  }

  @Override
  public List<String> getCustomContentTypes(Class<? extends ODataProcessor> processorFeature) throws ODataException {
    // Returns the same empty list whatever feature class is passed, including null, because the
    // argument is not used.
    return Collections.emptyList();
  }
}
