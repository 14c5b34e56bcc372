/*
 * Validates JSON payloads against a JSON Schema with the Everit library. The constructor parses
 * the schema text once into a loaded Schema held in jSchema and turns every parse or schema
 * failure into a ServiceException. validate reuses that schema for each payload. Schema violations
 * are not thrown but collected into a ValidationReport, while payload parse failures and other
 * errors become ServiceExceptions.
 */
package com.zallador.is.json.validator;

import com.fasterxml.jackson.core.JsonParseException;
import com.zallador.is.json.JSONSchema;
import com.zallador.is.json.resources.JSONValidatorBundle;
import com.zallador.is.jsonschema.JsonSchemaUtil;
import org.everit.json.schema.Schema;
import org.everit.json.schema.SchemaException;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import com.wm.app.b2b.server.ServiceException;
import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.ResourceBundle;

public class JsonValidatorEverit implements JSONValidator {

  private static final ResourceBundle _bundle = new B2BCoreMsgBundle();
  public static final String VALIDATION_FAILED_CODE = "30";
  public static final int CORSVC0039 = 39;
  public static final int CORSVC0040 = 40;
  public static final int CORSVC0042 = 42;
  /**
   * Set only by the constructor; any failure there stops construction, so an existing validator
   * always has a schema.
   */
  Schema jSchema;

  /**
   * Constructor.
   * 
   * @param schema refers {@link JSONSchema}
   * @throws ServiceException, exceptions while configuring schema
   */
  public JsonValidatorEverit(JSONSchema schema) throws ServiceException {
    try {
      String jsonString = schema.getSchema();
      // Blank means null or whitespace only. This ServiceException is itself caught by the general
      // handler at the end and rethrown with the same message.
      if (jsonString == null || jsonString.trim().isEmpty()) {
        throw new ServiceException(JournalLogger.getString(_bundle, 62, 
            CORSVC0039,(Object[]) null));
      }
      // A parsed value that is not a JSONObject raises ClassCastException, which the general
      // handler turns into a ServiceException.
      JSONObject schemaJson = (JSONObject) JsonSchemaUtil.stringToNode(schema.getSchema());
      jSchema = SchemaLoader.load(schemaJson);
    } catch (UncheckedIOException ucioe) {
      // When the I/O wrapper comes from a Jackson parse error, the parser's own message is
      // reported instead of the wrapper's.
      if (ucioe.getCause() instanceof JsonParseException) {
        throw new ServiceException(getMessage(CORSVC0040, ucioe.getCause().getMessage()));
      }
      throw new ServiceException(getMessage(CORSVC0040, ucioe.getMessage()));
    } catch (SchemaException invalidSchemaException) {
      throw new ServiceException(getMessage(CORSVC0040, invalidSchemaException.getMessage()));
    }  catch (Exception e) {
      throw new ServiceException(e.getMessage());
    }
  }

  @Override
  public ValidationReport validate(JSONPayload payload) throws ServiceException {
    ValidationReport vReport = new ValidationReport();
    try {
      jSchema.validate(JsonSchemaUtil.stringToNode(payload.getJSONString()));
      // An empty report means the payload passed.
      return vReport; 
    } catch (ValidationException ve) {
      // The top-level error is recorded first, followed by each direct cause; causes of those
      // causes are not walked. For example, a top-level error with two causing exceptions yields
      // three messages.
      vReport.addValidationMessage(new ValidationMessage(
          JSVCode.getCode(ve.getKeyword()).name(), getValidationMessage(ve.getErrorMessage()), ve.getSchemaLocation()));
      if (!ve.getCausingExceptions().isEmpty()) {
        List<ValidationException> allExceptions = ve.getCausingExceptions();
        for (ValidationException childException : allExceptions) {
          ValidationMessage vMessage = new ValidationMessage(JSVCode.getCode(childException.getKeyword()).name(),
              getValidationMessage(childException.getErrorMessage()), childException.getSchemaLocation());
          vReport.addValidationMessage(vMessage);
        }
      }
    } catch (UncheckedIOException ucioe) {
      // Payload parse failures use code 42, which keeps them apart from schema load failures
      // reported with code 40.
      if (ucioe.getCause() instanceof JsonParseException) {
        throw new ServiceException(getMessage(CORSVC0042, ucioe.getCause().getMessage()));
      }
      throw new ServiceException(getMessage(CORSVC0042, ucioe.getMessage()));
    } catch (Exception e) {
      throw new ServiceException(e.getMessage());
    }
    return vReport;

  }

  private String getMessage(int code, String message) {
    // Looks up the text for facility 62 and the given code in the core bundle, with message as its
    // single argument.
    return JournalLogger.getString(_bundle, 62, code, new Object[] {message});
  }

  private String getValidationMessage(String message) {
    // Wraps the library's error text in the bundle entry for code 30, loaded through the bundle
    // class's own class loader.
    return new LocalizedMessage(JSONValidatorBundle.class.getName(), VALIDATION_FAILED_CODE, new Object[] {message},
        JSONValidatorBundle.class.getClassLoader()).getLocalizedMessage();
  }

}
