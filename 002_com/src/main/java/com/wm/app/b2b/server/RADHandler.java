/*
 * Routes REST requests to services through a REST API descriptor node found in the namespace, and
 * converts data between wire form and typed service values in both directions. A URL such as
 * "rad/rad1:api/items/5" loses its directive and descriptor segments, leaving "/items/5", which is
 * matched against each resource operation's pattern and HTTP methods to pick the operation and its
 * service. massageInput turns body, path, query and header values into dates, numbers and booleans
 * by the descriptor's parameter types, and massageOutput unwraps response records, sets response
 * headers and content type, and turns dates back into ISO strings. The static formatData,
 * formatParameterData and formatRootData do the recursive per-field conversion, steered by isInput
 * and isServiceFirst. Three system properties turn off date conversion, keep the older response
 * layout, or make the content type come from the Accept header.
 */
package com.wm.app.b2b.server;

import com.zallador.is.monitor.api.ApiCategory;
import com.zallador.is.rest.swagger.SwaggerFormat;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.rest.ResourceOperation;
import com.wm.lang.ns.rsd.CollectionFormat;
import com.wm.lang.ns.rsd.RESTDefinition;
import com.wm.lang.ns.rsd.RESTOperation;
import com.wm.lang.ns.rsd.RESTParam;
import com.wm.lang.ns.rsd.RESTParamSourceType;
import com.wm.lang.ns.rsd.RESTParamType;
import com.wm.lang.ns.rsd.RESTResource;
import com.wm.lang.ns.rsd.RESTResponse;
import com.wm.lang.ns.rsd.RestPath;
import com.wm.net.HTTPMethod;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.input.ReaderInputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * Holds no state of its own; the inherited fields removeInputFromResponse and
 * isNewXMLCodderEnabled are read here but never written, and every lookup reruns URL matching from
 * the ProtocolState.
 */
public class RADHandler extends RESTHandlerV2 {

    public static final String DEFAULT_RAD_DIRECTIVE = "rad";  //$NON-NLS-1$

    /**
     * Service chosen for description-document requests; massageInput only adds the descriptor name
     * for it, and massageOutput returns its output untouched.
     */
    public static final String SWAGGER_DOC_SERVICE = "wm.server.swagger:getSwaggerDoc";

    /**
     * Pipeline key that massageOutput removes from every response except the description document,
     * before any unwrapping.
     */
    private static final String HTTP_METHOD = "$httpMethod";

    /**
     * System property read by checkHonorLegacyStructure, defaulting to false; only when it is true
     * can a descriptor's legacy-structure flag take effect.
     */
    public static final String HONOR_LEGACY_STRUCTURE = "watt.server.rest.honorLegacyStructure";

    /**
     * System property read by isBackwardCompatible on each call; when true, formatParameterData
     * and formatResponse leave DATE and DATE_TIME fields as they are in both directions.
     */
    public static final String BACKWARD_COMPATIBILITY = "watt.server.rest.compatibility";

    /**
     * Read with Boolean.getBoolean, so only the value "true" in any case enables it; massageOutput
     * then takes an existing Content-Type or derives one through computeAccept instead of probing
     * for JSON or XML response types.
     */
    public static final String USE_DEFAULT_ACCEPT = "watt.server.rest.useDefaultAccept";

    /**
     * Invokes the particular service or the handler handles the request
     *
     * @param state the protocol state
     * @return if the method actually handled the request returns TRUE.
     */
    @Override
    public boolean process(ProtocolState state)
    throws IOException, AccessException {
        // Delegates to the base handler; both declared exception types are rethrown unchanged, so
        // callers see the same behaviour as calling super directly.
        try {
            return super.process(state);
        } catch (AccessException ae) {
            throw ae;
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * Determine the RAD for the given request url
     *
     * @param state
     * @return
     */
    @Override
    protected NSRESTV2Descriptor getRAD(ProtocolState state) {
        // The URL without its directive, e.g. "/rad1:api/items", keeps the descriptor name as its
        // first segment, which getRADName extracts and validates.
        String requestURLWithoutDirective = removeDirectiveFromUrl(state.getReqUrl());
        NSNode node = Namespace.current().getNode(getRADName(requestURLWithoutDirective));
        // Any other node kind, or no node, gives null; getMatchingResources treats null as "no
        // descriptor for this URL" and returns null itself.
        if (node != null && node instanceof NSRESTV2Descriptor) {
            return (NSRESTV2Descriptor) node;
        }
        return null;
    }

    /**
     * Converts request data into the types the matched operation declares, in two passes around
     * super.massageInput: body parameters before it, then declared headers are copied in and path,
     * query and header parameters are converted after it. Also records the "apicat" and "origin"
     * protocol properties used beyond this class.
     */
    @Override
    public Values massageInput(Values input, NSName svcName, ProtocolState state, ContentHandler cHandler) throws NotFoundException, MethodNotAllowedException {
        // A null input becomes an empty pipeline so the formatting below and the base class always
        // receive a container.
        if (input == null) {
            input = new Values();
        }

        // Description-document requests skip parameter formatting and the base class entirely;
        // only the descriptor name, e.g. "rad1:api" from "/rad1:api", is added.
        if (SWAGGER_DOC_SERVICE.equals(svcName.getFullName())) {
            String radName = getRADName(removeDirectiveFromUrl(state.getReqUrl()));
            input.put("radName", radName);
            return input;
        }
        // Stored below as the "origin" protocol property: the matched operation's URL template
        // when one is found, otherwise the raw request URL in gReqUrl.
        String origin = null;

        NSRESTV2Descriptor rad = getRAD(state);
        // Both lookups rerun URL and method matching; a URL that matches only with a different
        // method makes them throw MethodNotAllowedException, which propagates out of massageInput.
        RESTOperation operation = getRestOperationFromRAD(rad, state);

        if (operation != null) {
            ResourceOperation opr = getResourceNameFromRAD(state);
            if (opr != null)
                origin = opr.getUrlTemplate();

            // A descriptor without a source URI counts as service-first; this flag lets
            // formatParameterData rename XML attribute fields to and from their "@" form.
            boolean isServiceFirst = Strings.isEmpty(rad.getSourceUri());

            Map<String, RESTParam> parameters = operation.getParameters();
            Set<Entry<String, RESTParam>> params = parameters.entrySet();

            // Only BODY-source parameters are handled in this pass; each one formats the same
            // input, so an operation declaring several body parameters formats it once per
            // parameter.
            for (Entry<String, RESTParam> setParams : params) {
                if (setParams.getValue().getSource() == RESTParamSourceType.BODY) {
                    IDataCursor idc = input.getCursor();

                    RESTParam param = setParams.getValue();
                    // A body parameter that references a definition is formatted against that
                    // definition's fields; the reference name is expected to exist in the
                    // descriptor's definitions map.
                    if (!Strings.isEmpty(param.getReferenceDefinition())) {
                        RESTDefinition responseDef = rad.getRESTDefinitions().get(param.getReferenceDefinition());

                        Map<String, RESTParam> inParameters = responseDef.getParameters();

                        // With payload matching off and a pipeline holding only the body parameter
                        // as a record, e.g. {order: {...}}, that record is formatted; otherwise a
                        // top-level "$rootArray" of records is formatted record by record, or else
                        // the whole pipeline is treated as the body.
                        if (!rad.isMatchRequestResponsePayloadWithRad() && input.size() == 1 && input.containsKey(param.getName()) && input.get(param.getName()) instanceof IData) {

                            formatData((IData) input.get(param.getName()), inParameters, rad.getRESTDefinitions(), true, isServiceFirst);
                        } else if (idc.first("$rootArray")) {
                            Object values = idc.getValue();
                            if (values instanceof IData[]) {
                                for (IData data : (IData[]) values) {
                                    formatData(data, inParameters, rad.getRESTDefinitions(), true, isServiceFirst);
                                }
                            }
                        } else {
                            formatData(input, inParameters, rad.getRESTDefinitions(), true, isServiceFirst);
                        }
                    } else if (param.getNestedProperties() != null) {
                        if (idc.first("$rootArray")) {
                            Object values = idc.getValue();
                            if (values instanceof IData[]) {
                                for (IData data : (IData[]) values) {
                                    formatData(data, param.getNestedProperties(), rad.getRESTDefinitions(), true, isServiceFirst);
                                }
                            }
                        } else {
                            formatData(input, param.getNestedProperties(), rad.getRESTDefinitions(), true, isServiceFirst);

                        }
                    } else {
                        // rootValue for string
                        formatRootData(input, param, true);

                    }
                }
            }
        }

        // Marks the call as a REST API call under the "apicat" property before the base class
        // processes the input.
        state.setProtocolProperty("apicat", ApiCategory.API_REST.name());

        // gReqUrl is the fallback when no operation matched, so "origin" is always set before the
        // base class runs.
        if (origin == null) {
            origin = state.gReqUrl;
        }
        state.setProtocolProperty("origin", origin);
        // The base class result replaces input; the header copy and the non-body conversion below
        // work on the returned pipeline.
        input = super.massageInput(input, svcName, state, cHandler);

        // Each HEADER parameter the operation declares is copied from the request into the
        // pipeline under the parameter's name, so the loop below can convert it to its declared
        // type.
        List<String> params = getRequestHeaderParams(state);
        if (params != null) {
            for (String param : params) {
                String paramVal = state.getRequestFieldValue(param);
                input.put(param, (Object) paramVal);
            }
        }

        if (operation != null) {
            // Second pass over the operation's parameters: every non-body one is converted in
            // place when the pipeline holds its key.
            Set<Entry<String, RESTParam>> paramEntries = operation.getParameters().entrySet();
            for (Entry<String, RESTParam> paramEntry : paramEntries) {
                if (paramEntry.getValue().getSource() != RESTParamSourceType.BODY) {
                    RESTParam param = paramEntry.getValue();

                    // With the multi collection format, the "List" variant of a query
                    // parameter replaces the plain one
                    if (param.getSource() == RESTParamSourceType.QUERY && input.containsKey(param.getName() + "List")) {
                        // Only a String[] under the List key is moved; e.g. tag="a" with
                        // tagList={"a","b"} becomes tag={"a","b"} and tagList is removed. Other
                        // collection formats keep both keys unchanged.
                        Object queryParamValue = IDataUtil.get(input.getCursor(), param.getName() + "List");
                        if (queryParamValue instanceof String[]) {
                            if (param.getCollectionFormat() == CollectionFormat.multi) {

                                IDataUtil.remove(input.getCursor(), param.getName());
                                IDataUtil.remove(input.getCursor(), param.getName() + "List");
                                IDataUtil.put(input.getCursor(), param.getName(), queryParamValue);
                            }
                        }
                    }

                    IDataCursor idc = input.getCursor();
                    // formatParameterData positions its own cursor by parameter name; this check
                    // only skips absent parameters. isServiceFirst is passed as false, so no "@"
                    // renaming happens for these parameters.
                    if (idc.first(paramEntry.getKey())) {
                        formatParameterData(input, param, true, false);
                    }
                }
            }
        }
        return input;
    }

    /**
     * Converts a bare value, or the value under "$rootValue" or "$rootArray" of a record, to or
     * from the parameter's type and returns it; for a record the result is also written back under
     * that key. On input, text becomes Date, BigDecimal, Double, Float, Integer, BigInteger for
     * INT, Long or Boolean, numbers trimmed first, e.g. " 42 " as INTEGER gives 42; null array
     * elements stay null. On output only dates change, to ISO strings. Parse errors propagate
     * unwrapped.
     */
    public static Object formatRootData(Object value, RESTParam param, boolean isInput) {
        // If value is null, skip formatting
        if (value == null) {
            return null;
        }
        Object formattedValue = value;

        if (value instanceof IData) {
            IDataCursor idc = ((IData) value).getCursor();

            if (idc.first("$rootValue")) {
                // Process from the root value element
                formattedValue = idc.getValue();
            } else if (idc.first("$rootArray")) {
                // Process from the root array element

                formattedValue = idc.getValue();
            }
        }

        if (param.getType() == RESTParamType.DATE) {
            if (isInput) {
                // On input the value must be a String or an Object[] of Strings, since each
                // element is cast to String before parsing.
                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? stringToDate((String) o, true) : null).toArray(Date[]::new);
                } else {
                    formattedValue = stringToDate((String) formattedValue, true);
                }
            } else {

                // On output only a single Date is converted for DATE; arrays and other values are
                // returned unchanged.
                if (formattedValue instanceof Date) {
                    formattedValue = dateToString((Date) formattedValue, true);
                }
            }
        } else if (param.getType() == RESTParamType.DATE_TIME) {
            if (isInput) {
                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? stringToDate((String) o, false) : null).toArray(Date[]::new);
                } else {
                    formattedValue = stringToDate((String) formattedValue, false);
                }
            } else {
                if (formattedValue.getClass().isArray()) {
                    // On output an array is cast to Date[], so DATE_TIME arrays are expected to
                    // hold only Dates or nulls.
                    formattedValue = Stream.of((Date[]) formattedValue).map(o -> o != null ? dateToString(o, false) : null).toArray(String[]::new);
                } else if (formattedValue instanceof Date) {
                    formattedValue = dateToString((Date) formattedValue, false);
                }
            }
        } else if (param.getType() == RESTParamType.DECIMAL) {
            // Numeric types are converted only on input; on output the service's typed value
            // passes through unchanged.
            if (isInput) {

                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? new BigDecimal(o.toString().trim()) : null).toArray(BigDecimal[]::new);
                } else {
                    formattedValue = new BigDecimal(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.DOUBLE) {
            if (isInput) {
                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? Double.valueOf(o.toString().trim()) : null).toArray(Double[]::new);
                } else {
                    formattedValue = Double.valueOf(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.FLOAT) {
            if (isInput) {
                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? Float.valueOf(o.toString().trim()) : null).toArray(Float[]::new);
                } else {
                    formattedValue = Float.valueOf(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.INTEGER) {
            if (isInput) {
                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? Integer.valueOf(o.toString().trim()) : null).toArray(Integer[]::new);
                } else {
                    formattedValue = Integer.valueOf(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.INT) {
            if (isInput) {

                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? new BigInteger(o.toString().trim()) : null).toArray(BigInteger[]::new);
                } else {
                    formattedValue = new BigInteger(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.LONG) {
            if (isInput) {

                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? Long.valueOf(o.toString().trim()) : null).toArray(Long[]::new);
                } else {
                    formattedValue = Long.valueOf(formattedValue.toString().trim());
                }
            }
        } else if (param.getType() == RESTParamType.BOOLEAN) {
            // Boolean.valueOf never throws: any text other than "true" in any case becomes false,
            // e.g. "yes" gives false.
            if (isInput) {

                if (formattedValue.getClass().isArray()) {
                    formattedValue = Stream.of((Object[]) formattedValue).map(o -> o != null ? Boolean.valueOf(o.toString().trim()) : null).toArray(Boolean[]::new);
                } else {
                    formattedValue = Boolean.valueOf(formattedValue.toString().trim());
                }
            }
        }

        // Replace the cursor value
        if (value instanceof IData) {
            // Written back only when one of the root keys exists, so a plain value, or a record
            // without them, is returned but stored nowhere.
            IDataCursor idc = ((IData) value).getCursor();

            if (idc.first("$rootValue") || idc.first("$rootArray")) {
                idc.setValue(formattedValue);
            }
        }
        return formattedValue;
    }

    /**
     * Converts in place the single field of input that param describes, keeping one cursor on it
     * throughout. Output delegates to formatResponse after an optional key rename; input turns
     * text, or delimited text for array parameters, into typed values. A null field is left alone,
     * and any conversion failure is rethrown as InvalidDatatypeException naming the value and
     * parameter.
     */
    private static void formatParameterData(IData input, RESTParam param, boolean isInput, boolean isServiceFirst) {
        if (input == null) {
            return;
        }

        // On service-first output, a field stored as "@name" is renamed to "name" before
        // formatting, e.g. "@id" becomes "id", whatever the XML property says about attributes.
        if (!isInput) {
            if (isServiceFirst && param.getXmlProp() != null) {
                IDataCursor idc = input.getCursor();
                String fieldName = param.getName();
                boolean keyPresent = idc.first("@" + fieldName);

                if (keyPresent) {
                    idc.setKey(fieldName);
                }
            }
            formatResponse(input, param);
            return;
        }

        IDataCursor idc = input.getCursor();
        idc.first(param.getName());

        // On service-first input the field takes its XML name: an attribute "id" is renamed "@id",
        // a non-attribute keeps its name; the value read next is from the renamed entry.
        if (isServiceFirst && param.getXmlProp() != null) {

            String inputName = addAttributePrefix(param.getXmlProp().isAttribute(), param.getName());
            idc.setKey(inputName);
        }

        Object value = idc.getValue();
        try {
            if (value == null) {
                return;
            }

            // A parameter with a customized string keeps string values: arrays become String[],
            // delimited text is split, numeric elements trimmed, e.g. "1, 2" split on "," gives
            // {"1","2"}; single values stay strings, trimmed for numbers and booleans.
            if (param.getCustomizedString() != null) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        String[] strArr = Stream.of((Object[]) value).map(o -> o != null ? o.toString() : null).toArray(String[]::new);
                        idc.setValue(strArr);
                        return;
                    } else {
                        // String.split treats the collection format's value as a regular
                        // expression and drops trailing empty strings, so "a,b," split on ","
                        // gives {"a","b"}.
                        String[] oriArr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        if (param.getType() == RESTParamType.LONG || param.getType() == RESTParamType.INTEGER || param.getType() == RESTParamType.INT || param.getType() == RESTParamType.FLOAT || param.getType() == RESTParamType.DOUBLE || param.getType() == RESTParamType.DECIMAL) {
                            String[] newArr = new String[] {};

                            Stream<String> stream = Arrays.stream(oriArr).map(s -> s.trim());
                            newArr = stream.collect(Collectors.toList()).toArray(newArr);
                            idc.setValue(newArr);
                        } else {
                            idc.setValue(oriArr);
                        }
                        return;
                    }
                } else {
                    String varValue = null;
                    if (param.getType() == RESTParamType.LONG || param.getType() == RESTParamType.INTEGER || param.getType() == RESTParamType.INT || param.getType() == RESTParamType.FLOAT || param.getType() == RESTParamType.DOUBLE || param.getType() == RESTParamType.DECIMAL || param.getType() == RESTParamType.BOOLEAN) {
                        varValue = value.toString().trim();
                    } else {
                        varValue = value.toString();
                    }
                    idc.setValue(varValue);
                    return;
                }
            }

            // Without a customized string the value becomes the Java type matching param's type;
            // an array value is converted element by element, and for array parameters a single
            // string is first split on the collection format.
            if (param.getType() == RESTParamType.STRING) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        String[] arr = Stream.of((Object[]) value).map(o -> o != null ? o.toString() : null).toArray(String[]::new);
                        idc.setValue(arr);
                    } else {
                        // A single string for an array parameter is split into String[] with the
                        // elements left untrimmed, unlike the numeric branches below.
                        idc.setValue(value.toString().split(param.getCollectionFormat().getValue()));
                    }
                } else {
                    idc.setValue(value.toString());
                }
                return;
            } else if (param.getType() == RESTParamType.BOOLEAN) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Boolean[] arr = Stream.of((Object[]) value).map(o -> o != null ? Boolean.valueOf(o.toString().trim()) : null).toArray(Boolean[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Boolean[] boolArr = new Boolean[] {};

                        Stream<Boolean> stream = Arrays.stream(arr).map(s -> Boolean.valueOf(s.trim()));
                        boolArr = stream.collect(Collectors.toList()).toArray(boolArr);
                        idc.setValue(boolArr);
                    }
                } else {
                    idc.setValue(Boolean.valueOf(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.DATE_TIME) {
                // With the compatibility property set, date fields keep the form they arrived in.
                if (isBackwardCompatible()) {
                    return;
                }
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Date[] dateArr = new Date[] {};
                        Stream<Date> stream = null;
                        // Elements are parsed from their toString form, so Strings and other
                        // objects both work; null elements stay null.
                        stream = Arrays.stream((Object[]) value).map(s -> s != null ? stringToDate(s.toString(), false) : null);
                        dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                        idc.setValue(dateArr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Date[] dateArr = new Date[] {};

                        // Split elements are parsed as they are, so an empty element between two
                        // separators becomes null through stringToDate.
                        Stream<Date> stream = Arrays.stream(arr).map(s -> stringToDate(s, false));
                        dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                        idc.setValue(dateArr);
                    }
                } else {
                    // Single values are trimmed and parsed as ISO offset date-times, e.g. 10:00 at
                    // offset +02:00 is stored as the instant 08:00 UTC.
                    idc.setValue(stringToDate(value.toString().trim(), false));
                }
                return;
            } else if (param.getType() == RESTParamType.DATE) {
                if (isBackwardCompatible()) {
                    return;
                }
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Date[] dateArr = new Date[] {};
                        Stream<Date> stream = null;
                        stream = Arrays.stream((String[]) value).map(s -> s != null ? stringToDate(s, true) : null);
                        dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                        idc.setValue(dateArr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Date[] dateArr = new Date[] {};

                        // DATE elements are ISO local dates that become the start of that day in
                        // the system default zone.
                        Stream<Date> stream = Arrays.stream(arr).map(s -> stringToDate(s, true));
                        dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                        idc.setValue(dateArr);
                    }
                } else {
                    idc.setValue(stringToDate(value.toString().trim(), true));
                }
                return;
            } else if (param.getType() == RESTParamType.DECIMAL) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        BigDecimal[] arr = Stream.of((Object[]) value).map(o -> o != null ? new BigDecimal(o.toString().trim()) : null).toArray(BigDecimal[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        BigDecimal[] decimalArr = new BigDecimal[] {};

                        Stream<BigDecimal> stream = Arrays.stream(arr).map(s -> new BigDecimal(s.trim()));
                        decimalArr = stream.collect(Collectors.toList()).toArray(decimalArr);
                        idc.setValue(decimalArr);
                    }
                } else {
                    // BigDecimal keeps the exact text, e.g. "1.10" keeps scale 2, while DOUBLE and
                    // FLOAT below go through binary floating point.
                    idc.setValue(new BigDecimal(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.DOUBLE) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Double[] arr = Stream.of((Object[]) value).map(o -> o != null ? Double.valueOf(o.toString().trim()) : null).toArray(Double[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Double[] doubleArr = new Double[] {};

                        Stream<Double> stream = Arrays.stream(arr).map(s -> Double.valueOf(s.trim()));
                        doubleArr = stream.collect(Collectors.toList()).toArray(doubleArr);
                        idc.setValue(doubleArr);
                    }
                } else {
                    idc.setValue(Double.valueOf(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.FLOAT) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Float[] arr = Stream.of((Object[]) value).map(o -> o != null ? Float.valueOf(o.toString().trim()) : null).toArray(Float[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Float[] typeArr = new Float[] {};

                        Stream<Float> stream = Arrays.stream(arr).map(s -> Float.valueOf(s.trim()));
                        typeArr = stream.collect(Collectors.toList()).toArray(typeArr);
                        idc.setValue(typeArr);
                    }
                } else {
                    idc.setValue(Float.valueOf(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.INT) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        // INT maps to the unbounded BigInteger, while INTEGER and LONG below map
                        // to Integer and Long, where an out-of-range value such as "3000000000"
                        // for INTEGER throws and is reported as invalid.
                        BigInteger[] arr = Stream.of((Object[]) value).map(o -> o != null ? new BigInteger(o.toString().trim()) : null).toArray(BigInteger[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        BigInteger[] intArr = new BigInteger[] {};

                        Stream<BigInteger> stream = Arrays.stream(arr).map(s -> new BigInteger(s.trim()));
                        intArr = stream.collect(Collectors.toList()).toArray(intArr);
                        idc.setValue(intArr);
                    }
                } else {
                    idc.setValue(new BigInteger(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.INTEGER) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Integer[] intArr = Stream.of((Object[]) value).map(o -> o != null ? Integer.valueOf(o.toString().trim()) : null).toArray(Integer[]::new);
                        idc.setValue(intArr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Integer[] intArr = new Integer[] {};

                        Stream<Integer> stream = Arrays.stream(arr).map(s -> Integer.valueOf(s.trim()));
                        intArr = stream.collect(Collectors.toList()).toArray(intArr);
                        idc.setValue(intArr);
                    }
                } else {
                    idc.setValue(Integer.valueOf(value.toString().trim()));
                }
                return;
            } else if (param.getType() == RESTParamType.LONG) {
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        Long[] arr = Stream.of((Object[]) value).map(o -> o != null ? Long.valueOf(o.toString().trim()) : null).toArray(Long[]::new);
                        idc.setValue(arr);
                    } else {
                        String[] arr = value.toString().split(param.getCollectionFormat().getValue()); //$NON-NLS-1$
                        Long[] typeArr = new Long[] {};

                        Stream<Long> stream = Arrays.stream(arr).map(s -> Long.valueOf(s.trim()));
                        typeArr = stream.collect(Collectors.toList()).toArray(typeArr);
                        idc.setValue(typeArr);
                    }
                } else {
                    idc.setValue(Long.valueOf(value.toString().trim()));
                }
                return;
            }
        } catch (Exception e) {
            // Every runtime failure above, such as NumberFormatException or
            // DateTimeParseException, becomes an InvalidDatatypeException whose message comes from
            // the REST message bundle with the offending value and the parameter name.
            throw new InvalidDatatypeException(BundleUtil.getString(BundleUtil.getBundle("com.wm.resources.RESTMsgBundle"), "166.55", new Object[] {value, param.getName() }));
        }
    }

    /**
     * Compares with Boolean.TRUE, so a null attribute flag counts as false and the name is
     * returned unchanged.
     */
    private static String addAttributePrefix(Boolean attribute, String name) {
        if (Boolean.TRUE == attribute) {
            return "@" + name;
        } else {
            return name;
        }
    }

    /**
     * Turns Date values of DATE and DATE_TIME fields back into text in place, unless the
     * compatibility property is set or the parameter has a customized string. DATE gives
     * yyyy-MM-dd in the system zone and DATE_TIME an ISO UTC timestamp; other types and null
     * values are left untouched.
     */
    private static void formatResponse(IData input, RESTParam param) {
        IDataCursor idc = input.getCursor();
        idc.first(param.getName());
        Object value = idc.getValue();

        if (value != null) {
            // format the date back to service-driven
            if (param.getType() == RESTParamType.DATE_TIME) {
                if (isBackwardCompatible()) {
                    return;
                }
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        String[] dateArr = new String[] {};
                        Stream<String> stream = null;
                        if (param.getCustomizedString() == null) {
                            // Elements are cast to Date, so a date array in the output is expected
                            // to hold only Dates or nulls.
                            stream = Arrays.stream((Object[]) value).map(s -> s != null ? dateToString((Date) s, false) : null);
                            dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                            idc.setValue(dateArr);
                        }
                    } else {
                        // Pending ask: is this case needed for service-driven?
                        if (param.getCustomizedString() == null && value instanceof Date) {
                            idc.setValue(dateToString((Date) value, false));
                        }
                    }
                } else {
                    if (param.getCustomizedString() == null && value instanceof Date) {
                        idc.setValue(dateToString((Date) value, false));
                    }
                }

            } else if (param.getType() == RESTParamType.DATE) {
                if (isBackwardCompatible()) {
                    return;
                }
                if (param.isArray()) {
                    if (value.getClass().isArray()) {
                        String[] dateArr = new String[] {};
                        Stream<String> stream = null;

                        if (param.getCustomizedString() == null) {
                            stream = Arrays.stream((Object[]) value).map(s -> s != null ? dateToString((Date) s, true) : null);
                            dateArr = stream.collect(Collectors.toList()).toArray(dateArr);
                            idc.setValue(dateArr);
                        }
                    } else {
                        // Pending ask: is this case needed for service-driven?
                        if (param.getCustomizedString() == null && value instanceof Date) {
                            idc.setValue(dateToString((Date) value, true));
                        }
                    }
                } else {
                    // if this is json response, also need to write customized
                    // string here?
                    if (param.getCustomizedString() == null && value instanceof Date) {
                        idc.setValue(dateToString((Date) value, true));
                    }
                }
            }
        }

    }

    /*
     * Get the response param name
     */
    protected String getResponseParamName(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
        // Gives the name of the definition that the operation's body response references; null
        // when no operation matches, the response is not a body, or the definition is missing.
        // massageOutput uses it as the XML root element name.
        String paramName = null;
        NSRESTV2Descriptor node = getRAD(state);
        RESTOperation operation = getRestOperationFromRAD(node, state);
        if (operation != null) {
            RESTParam param = operation.getResponseParam();
            String defName = null;
            if (param != null && param.getSource() == RESTParamSourceType.BODY) {
                defName = param.getReferenceDefinition();
                Map<String, RESTDefinition> definitions = node.getRESTDefinitions();
                if (definitions != null) {
                    RESTDefinition definition = definitions.get(defName);
                    if (definition != null)
                        paramName = definition.getName();
                }
            }
        }
        return paramName;
    }

    /**
     * Maps the matched resource operation back to the descriptor's RESTOperation: its URL template
     * keys the descriptor's path table, and the first resource on that path with an operation for
     * the request method wins, HEAD falling back to GET. Returns null when no resource operation
     * matched.
     */
    public RESTOperation getRestOperationFromRAD(NSRESTV2Descriptor node, ProtocolState state) throws NotFoundException, MethodNotAllowedException {
        HTTPMethod method = HTTPMethod.valueOf(state.getRequestTypeAsString());

        ResourceOperation opr = getResourceNameFromRAD(state);

        if (opr != null) {
            String template = opr.getUrlTemplate();

            Map<String, RestPath> paths = node.getRestPaths();
            RestPath path = paths.get(template);
            if (path == null) {
                // Paths may be stored with a trailing slash, e.g. "/items/{id}/", so both
                // spellings of the template are tried.
                path = paths.get(template + "/"); //$NON-NLS-1$
            }
            Collection<RESTResource> resources = path.getRestResources();
            for (RESTResource resource : resources) {
                RESTOperation operation = resource.getOperation(method.getName());
                if (method == HTTPMethod.HEAD && operation == null) {
                    operation = resource.getOperation(HTTPMethod.GET.getName());
                }
                if (operation != null) {
                    return operation;
                }
            }
        }

        return null;
    }

    /**
     * Collects the names of the operation's HEADER-source parameters; the list is empty, never
     * null, when no operation matches.
     */
    protected List<String> getRequestHeaderParams(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
        List<String> headerParams = new ArrayList<String>();
        NSRESTV2Descriptor node = getRAD(state);
        RESTOperation operation = getRestOperationFromRAD(node, state);
        if (operation != null) {
            Map<String, RESTParam> params = operation.getParameters();
            Set<Entry<String, RESTParam>> paramsSet = params.entrySet();
            for (Entry<String, RESTParam> paramEntry : paramsSet) {
                RESTParam param = paramEntry.getValue();
                if (param != null && param.getSource() == RESTParamSourceType.HEADER)
                    headerParams.add(param.getName());
            }
        }
        return headerParams;
    }

    /**
     * Takes the second '/'-separated segment, e.g. "rad1:api" from "/rad1:api/items" (split gives
     * "", "rad1:api", "items"), and returns it only if it is a valid name of an existing
     * NSRESTDescriptor node, else null. Fewer than two segments, as for "" or "/", also gives
     * null.
     */
    private String getRADName(String requestURLWithoutDirective) {
        String[] pathParams = requestURLWithoutDirective.split("/"); //$NON-NLS-1$
        String nodeName = null;
        if ((pathParams != null) && (pathParams.length >= 2)) {
            // e.g. pathParams1 should look like this rad1:radName
            nodeName = pathParams[1];
            // A non-empty message from validateName rejects the name, as do a missing node or a
            // node of another kind.
            if (!StringUtils.isEmpty(NSName.validateName(nodeName)) || !Namespace.current().nodeExists(NSName.create(nodeName)) || !(Namespace.current().getNode(nodeName) instanceof NSRESTDescriptor)) {
                return null;
            }
        }
        return nodeName;
    }

    /**
     * Find out appropriate resource by http Method and request url
     *
     * @param state
     * @return
     */
    @Override
    public ResourceOperation getMatchingResource(ProtocolState state) throws NotFoundException, MethodNotAllowedException {

        // No descriptor for the URL gives NotFoundException; a URL that matched only with other
        // methods has already thrown MethodNotAllowedException inside getResourceNameFromRAD.
        ResourceOperation operation = getResourceNameFromRAD(state);
        if (operation == null) {
            throw new NotFoundException();
        }
        return operation;
    }

    /**
     * Determine the service which will be executed for given request
     * @throws com.wm.app.b2b.server.NotFoundException
     */
    @Override
    protected NSName getMatchingService(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
        // Description-document requests are recognised first, so "/rad1:api" with a JSON or YAML
        // query never reaches operation matching.
        NSName service = getSwaggerServiceName(state);
        if (service != null) {
            return service;
        }
        ResourceOperation operation = getMatchingResource(state);
        // The operation's configured service name is used as a fully qualified namespace name.
        return NSName.create(operation.getServiceName());
    }

    /**
     * Returns the documentation service when the URL names only a descriptor, e.g. "/rad1:api" or
     * "/rad1:api/", the whole query string equals the JSON or YAML value of SwaggerFormat, and the
     * descriptor exists; otherwise null.
     */
    private NSName getSwaggerServiceName(ProtocolState state) {
        String requestURLWithoutDirective = removeDirectiveFromUrl(state.getReqUrl());
        String requestURLWithoutNSName = removeNsNameFromUrl(requestURLWithoutDirective);
        if (StringUtils.isEmpty(requestURLWithoutNSName) || StringUtils.equals(requestURLWithoutNSName, "/")) {
            String urlQuery = state.getUrlQuery();
            if (StringUtils.isNotEmpty(urlQuery)) {
                SwaggerFormat swaggerFormat = null;
                if (urlQuery.equals(SwaggerFormat.JSON.getValue())) {
                    swaggerFormat = SwaggerFormat.JSON;
                } else if (urlQuery.equals(SwaggerFormat.YAML.getValue())) {
                    swaggerFormat = SwaggerFormat.YAML;
                }
                if (swaggerFormat != null) {
                    NSRESTDescriptor rad = (NSRESTDescriptor) Namespace.current().getNode(getRADName(requestURLWithoutDirective));
                    if (rad != null) {
                        return NSName.create(SWAGGER_DOC_SERVICE);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Map parameter names to values from the url request
     *
     * @param state
     * @return Map<String,String> key is parameter name, value is the url value. Only URL parameters are added to this map
     */
    @Override
    protected Map<String, String> getURLParameters(ProtocolState state) throws NotFoundException, MethodNotAllowedException {
        // Extracts path variables by running the operation's pattern over both the request path
        // and the operation's URL template: template group i holds text like "{id}", giving the
        // name, and path group i gives the percent-decoded value. With pattern "/items/([^/]+)"
        // and template "/items/{id}", "/items/42" yields {id=42}; if either match fails the map is
        // empty.
        Map<String, String> paramMap = new HashMap<>();
        ResourceOperation operation = getMatchingResource(state);
        Pattern pattern = operation.getPattern();
        String requestURL = removeDirectiveFromUrl(state.getReqUrl());
        requestURL = removeNsNameFromUrl(requestURL);
        requestURL = removeEndSlash(requestURL);
        // There is/Not a leading slash in the operation pattern

        String urlString = requestURL;

        // The path from removeNsNameFromUrl starts with '/', so that slash is dropped when the
        // pattern has none, e.g. "items/42" is matched against "items/([^/]+)".
        if (!pattern.pattern().startsWith("/")) { //$NON-NLS-1$
            urlString = urlString.substring(1);
        }

        Matcher urlMatcher = pattern.matcher(urlString);

        // This will need the regex, if it contains named groups, they will replace the variable names
        Matcher templateMatcher = pattern.matcher(operation.getUrlTemplate());

        if (urlMatcher.matches() && templateMatcher.matches()) {
            int count = urlMatcher.groupCount();
            for (int i = 1; i <= count; i++) {
                String param = templateMatcher.group(i);
                // The name is the text between the first '{' and the last '}' of the template
                // group, e.g. "{id}" gives "id"; a repeated name keeps the later value.
                paramMap.put(param.substring(param.indexOf('{') + 1, param.lastIndexOf('}')), percentDecodeAsNeeded(urlMatcher.group(i)));
            }
        }
        return paramMap;
    }

    /**
     * There may be more than one matching resource by the request URL register with this handler.
     *
     * @param state the protocol state
     * @return the matching operations with their matchers, or null if no RAD is found
     * @throws NotFoundException if updating the node from git fails
     */
    @Override
    public Map<ResourceOperation, Matcher> getMatchingResources(ProtocolState state, MutableBoolean invalidMethod) throws NotFoundException {

        // Normalises the request path, then tests every operation of every resource node the
        // descriptor lists, in that order. Each pattern gets a leading '/' when needed and is
        // compiled per call; a full match whose methods accept the request method is kept with its
        // Matcher in insertion order. A path match with an unaccepted method sets invalidMethod
        // even if another operation matches. Null means no descriptor; an empty map means nothing
        // matched with an accepted method.
        String reqURL = removeDirectiveFromUrl(state.getReqUrl());
        HTTPMethod method = HTTPMethod.valueOf(state.getRequestTypeAsString());
        String[] pathParams = reqURL.split("/"); //$NON-NLS-1$
        String nodeName = null;
        if ((pathParams != null) && (pathParams.length >= 2)) {
            nodeName = pathParams[1];
            if (StringUtils.isNotEmpty(nodeName)) {
                // With updateFromGitForILive on, the node named by the path is refreshed through
                // HTTPInvokeHandler.updateFromGit on every request before lookup; a refresh
                // failure surfaces as NotFoundException.
                HTTPInvokeHandler httpInvokeHandler = new HTTPInvokeHandler();
                if (HTTPInvokeHandler.updateFromGitForILive) {
                    // if enabled always update from git
                    try {
                        NSNode nsNode = Namespace.current().getNode(NSName.create(nodeName));
                        httpInvokeHandler.updateFromGit(state, nsNode, NSName.create(nodeName));
                    } catch (UnknownServiceException | IOException ex) {
                        throw new NotFoundException();
                    }
                }
            }
        }

        NSRESTV2Descriptor rad = getRAD(state);
        if (rad == null) {
            return null;
        }

        String requestURL = reqURL.substring(reqURL.indexOf('/'));
        requestURL = removeNsNameFromUrl(requestURL);
        requestURL = removeEndSlash(requestURL);

        Collection<String> resourceNodeNames = rad.getResourceNodeNSNames();
        if (resourceNodeNames == null || resourceNodeNames.isEmpty()) {
            // When the descriptor lists no resource node names, they are derived from its
            // resources, keeping the first occurrence of each name in list order.
            resourceNodeNames = (Collection) rad.getResourcesAsList().stream().map(x -> x.getNsName()).distinct().collect(Collectors.toList());
        }
        Map<ResourceOperation, Matcher> matchedOprs = new LinkedHashMap<>();
        for (String resourceNodeName : resourceNodeNames) {
            String restV2NodeName = resourceNodeName;
            NSRESTResource restV2Node = (NSRESTResource) Namespace.current().getNode(restV2NodeName);
            if (restV2Node != null) {
                com.wm.lang.ns.rest.RESTResource resource = restV2Node.getResource();

                if (resource != null && resource.getOperations() != null && !resource.getOperations().isEmpty()) {
                    for (ResourceOperation opr : resource.getOperations()) {

                        Pattern pattern = opr.getPattern();
                        // E.g. a stored pattern "items/(\d+)" becomes "/items/(\d+)" so it can
                        // match the slash-prefixed path.
                        String patternString = (pattern.pattern().startsWith("/") ? "" : "/") + pattern.pattern(); //$NON-NLS-1$ //$NON-NLS-2$
                        Pattern newPattern = Pattern.compile(patternString);

                        Matcher matcher = newPattern.matcher(requestURL);
                        if (matcher.matches()) {
                            Set<HTTPMethod> methods = opr.getHttpMethods();

                            // OPTIONS matches regardless of the declared methods
                            if (method.equals(HTTPMethod.OPTIONS) || methods.contains(method)) {
                                matchedOprs.put(opr, matcher);
                                continue;
                            } else {
                                // HEAD is accepted by an operation declaring HEAD or GET, e.g.
                                // methods {GET} match a HEAD request.
                                if (method.equals(HTTPMethod.HEAD) && (methods.contains(HTTPMethod.HEAD) || methods.contains(HTTPMethod.GET))) {
                                    matchedOprs.put(opr, matcher);
                                    continue;
                                }
                            }

                            // Reached only when the path matched but the method did not;
                            // getResourceNameFromRAD uses the flag to choose
                            // MethodNotAllowedException over an empty result.
                            invalidMethod.setTrue();
                        }
                    }
                }
            }
        }
        return matchedOprs;
    }

    private ResourceOperation getResourceNameFromRAD(ProtocolState state) throws NotFoundException,
    MethodNotAllowedException {
        // Combines matching with error choice: null without a descriptor,
        // MethodNotAllowedException when nothing matched but some path matched under another
        // method, otherwise the inherited getMatchingOperation's pick among the matches, an empty
        // map included.
        MutableBoolean invalidMethod = new MutableBoolean(false);
        Map<ResourceOperation, Matcher> matchedOprs = getMatchingResources(state, invalidMethod);

        if (matchedOprs == null) {
            return null;
        }

        if (matchedOprs.isEmpty() && (invalidMethod.booleanValue())) {
            throw new MethodNotAllowedException();
        }

        return getMatchingOperation(matchedOprs);
    }

    /**
     * remove namespace from URL
     *
     * @param reqUrl
     * @return
     */
    @Override
    public String removeNsNameFromUrl(String reqUrl) {
        // Drops the first path segment: "/rad1:api/items/5" gives "/items/5", "/rad1:api" gives
        // "/", and null or "" gives "". The first character is skipped without checking that it is
        // '/'.
        if (StringUtils.isEmpty(reqUrl)) {
            return "";
        }
        String strippedReqUrl = reqUrl.substring(1);
        if (strippedReqUrl.indexOf('/') == -1) {
            return "/";
        }
        return strippedReqUrl.substring(strippedReqUrl.indexOf('/'));
    }

    /**
     * Remove directive from the Url and return the url without directive. still is starts with slash '/', the namespace included.
     *
     * @param requestURL
     * @return
     */
    @Override
    public String removeDirectiveFromUrl(String requestURL) {
        // Keeps everything from the first '/', e.g. "rad/rad1:api/items" gives "/rad1:api/items";
        // a URL without '/' gives "".
        if (requestURL.indexOf('/') == -1) {
            return "";
        }
        return requestURL.substring(requestURL.indexOf('/'));
    }

    /**
     * Perform any necessary clean up on the service output.
     * Remove input in some cases.
     *
     * @param out the service output
     * @param svcName the service name
     * @param state the protocol state
     * @return the cleaned up service output
     */
    @Override
    public Values massageOutput(Values out, NSName svcName, ProtocolState state) throws NotFoundException,
    MethodNotAllowedException, AccessException {
        // Documentation output is returned as is; every other response loses "$httpMethod" and
        // then goes through unwrapping, header, date and content-type handling.
        if (SWAGGER_DOC_SERVICE.equals(svcName.getFullName())) {
            return out;
        }
        IDataCursor cursor = out.getCursor();
        IDataUtil.remove(cursor, HTTP_METHOD);
        // Looked up before the pipeline is reshaped; its origin URI decides later whether the
        // output is cut down to the service's output signature.
        BaseService service = Namespace.getService(svcName);
        String requestURL = removeDirectiveFromUrl(state.getReqUrl());
        NSNode nsNode = null;
        String[] pathParams = requestURL.split("/"); // $NON-NLS-1$
        // The second segment must be a valid namespace name with ':' after its first character,
        // e.g. "rad1:api"; such a name must resolve to an NSRESTDescriptor or NotFoundException is
        // thrown.
        if ((pathParams == null) || (pathParams.length < 1) || !StringUtils.isEmpty(NSName.validateName(pathParams[1])) || !(pathParams[1].indexOf(':') > 0)) {
            // invalid name
        } else {
            nsNode = Namespace.current().getNode(pathParams[1]);
            if (nsNode == null || !(nsNode instanceof NSRESTDescriptor)) {
                throw new NotFoundException();
            }
        }
        int responseCode = state.getResponseCode();
        // The legacy layout applies only when the system property is true and the descriptor's
        // flag is unset or true.
        boolean honorLegacy = checkHonorLegacyStructure(((NSRESTDescriptor) nsNode).getLegacyStructure());
        // Only descriptors whose source is "swagger" have their generated response wrapper records
        // unwrapped here.
        if (nsNode instanceof NSRESTV2Descriptor && "swagger".equals(((NSRESTV2Descriptor) nsNode).getRadSource())) {

            // Legacy layout: the "_generatedResponse" value is removed and passed to putData for
            // the output; with removeInputFromResponse set, all other output is discarded first.
            if (honorLegacy) {
                if (IDataUtil.get(cursor, "_generatedResponse") != null) {
                    Object obj = IDataUtil.get(cursor, "_generatedResponse");
                    IDataUtil.remove(cursor, "_generatedResponse");

                    if (removeInputFromResponse) {
                        out = new Values();
                    }

                    putData(obj, out.getCursor());
                } else if (removeInputFromResponse) {
                    out = new Values();
                }
            } else {
                // Current layout: a 200 response unwraps "_generatedResponse" and keeps top-level
                // "headers"; any other code, e.g. 404, unwraps a record named "404", falling back
                // to "default", and a rebuilt output for it carries no headers.
                String responseRecordName = "_generatedResponse";
                boolean isHeadersAtRoot = true;

                IData headers = IDataUtil.getIData(cursor, "headers");
                if (responseCode != 200) {
                    isHeadersAtRoot = false;
                    responseRecordName = Integer.toString(responseCode);
                }
                Object otherResponseData = IDataUtil.get(cursor, responseRecordName);
                if (otherResponseData == null) {
                    // If response code is not defined in rad and if service returns response as 200 code
                    otherResponseData = IDataUtil.get(cursor, "default");
                    responseRecordName = "default";
                }

                if (otherResponseData != null) {
                    Object obj = IDataUtil.get(cursor, responseRecordName);
                    IDataUtil.remove(cursor, responseRecordName);

                    if (removeInputFromResponse) {
                        out = new Values();
                        if (isHeadersAtRoot && headers != null)
                            IDataUtil.put(out.getCursor(), "headers", headers);
                    }
                    putData(obj, out.getCursor());
                } else if (removeInputFromResponse) {
                    out = new Values();
                    if (isHeadersAtRoot && headers != null)
                        IDataUtil.put(out.getCursor(), "headers", headers);
                }
            }
        }

        // JSON:API requests get their whole response from buildJSONAPIResponse and skip all
        // descriptor-based formatting below.
        if (isJSONAPIRequestType(state)) {
            out = buildJSONAPIResponse(state, out);
        } else {

            // Services without an origin URI have their output trimmed to the output signature
            // when removeInputFromResponse is set.
            if (service.getOriginURI() == null && removeInputFromResponse)
                out = extractOutputSigFromIpieline(svcName, out);

            NSRESTV2Descriptor rad = null;
            if (nsNode instanceof NSRESTV2Descriptor) {
                rad = (NSRESTV2Descriptor) nsNode;
            }

            String finalAccept = null;

            boolean useDefaultAccept = Boolean.getBoolean(USE_DEFAULT_ACCEPT);

            boolean isXml = false;
            RESTOperation operation = null;
            if (rad != null) {
                operation = getRestOperationFromRAD(rad, state);

                if (useDefaultAccept) {
                    // A Content-Type already set on the response takes priority; otherwise
                    // computeAccept picks one and adds the header itself.
                    finalAccept = state.getResponseHeader().getFieldValue("Content-Type");
                    if (Strings.isEmpty(finalAccept)) {
                        finalAccept = computeAccept(rad, operation, state);
                    }

                    isXml = finalAccept != null && (finalAccept.equalsIgnoreCase("application/xml") || finalAccept.equalsIgnoreCase("text/xml"));
                } else {
                    // Without the property only JSON or XML response detection decides;
                    // finalAccept stays null for XML and any other type.
                    finalAccept = isJSONResponseType(state) ? "application/json" : null;
                    if (finalAccept == null) {
                        isXml = isXMLResponseType(state);
                    }
                }
            }

            // For JSON without an added or generated root element, the first output entry's record
            // becomes the whole output, e.g. {order: {id: 1}} is sent as {id: 1}; when that gives
            // null the output becomes empty.
            if ((rad != null) && (finalAccept != null) && (finalAccept.equalsIgnoreCase("application/json")) && (!rad.isAddRootElementToResponse() && (rad.getSwaggerUrl() == null) && !isRootElementAutoGenerated(svcName))) {
                IDataCursor cur = out.getCursor();
                boolean status = cur.first();
                if (status) {
                    out = Values.use(IDataUtil.getIData(cur));
                    if (out == null) {
                        out = new Values();
                    }
                }
            }

            if (rad != null) {
                boolean isServiceFirst = Strings.isEmpty(rad.getSourceUri());
                if (operation != null) {
                    RESTParam responseParam = operation.getResponseParam();
                    // Outside the legacy layout, response headers are taken out of the body:
                    // directly for 200, and for other codes after removing the wrapper named by
                    // the response definition or "Untitled".
                    if (!honorLegacy) {
                        IData headersIData = null;
                        if (responseCode == 200) {
                            headersIData = (IData) out.remove("headers");
                        } else {
                            // get the response Code from RAD and copy headers
                            RESTResponse res = operation.getResponse(Integer.toString(responseCode));
                            // A code the operation does not declare falls back to its "default"
                            // response, whose parameter then drives the body formatting below.
                            if (res == null) {
                                res = operation.getResponse("default");
                            }
                            if (res != null) {
                                responseParam = res.getResponseParam();
                                if (responseParam != null) {
                                    if (Strings.isEmpty(responseParam.getReferenceDefinition())) {
                                        // remove the "Untitled outer element
                                        removeOuter(out, "Untitled"); //$NON-NLS-1$
                                    } else {
                                        // remove the wrapper element with response name - removeCustomizedString
                                        NSName responseNSName = NSName.create(responseParam.getReferenceDefinition());
                                        // Only the node-name part of the reference is used as the
                                        // wrapper key to remove.
                                        removeOuter(out, responseNSName.getNodeName().toString());
                                    }
                                }
                            }
                            // set headers at root
                            headersIData = (IData) out.remove("headers");
                        }
                        // Response headers are set only when the operation declares the exact
                        // status code; a "default" response contributes none.
                        RESTResponse res = operation.getResponse(Integer.toString(responseCode));
                        if (res != null)
                            addResponseHeaders(state, res.getHeaders(), rad.getRESTDefinitions(), headersIData);
                    }

                    // The body is formatted for output by the response parameter's form: a
                    // referenced definition, an inline object, a file, or a primitive.
                    if (responseParam != null) {
                        if (!Strings.isEmpty(responseParam.getReferenceDefinition())) {
                            RESTDefinition responseDef = rad.getRESTDefinitions().get(responseParam.getReferenceDefinition());

                            Map<String, RESTParam> parameters = responseDef.getParameters();

                            IDataCursor outCur = out.getCursor();
                            // A "$rootArray" of records is formatted record by record; anything
                            // else is formatted as one record.
                            if (outCur.first("$rootArray")) {
                                Object values = outCur.getValue();
                                if (values instanceof IData[]) {
                                    for (IData data : (IData[]) values) {
                                        formatData(data, parameters, rad.getRESTDefinitions(), false, isServiceFirst);
                                    }
                                }
                            } else {
                                formatData(out, parameters, rad.getRESTDefinitions(), false, isServiceFirst);
                            }
                        } else if (responseParam.getNestedProperties() != null) {

                            IDataCursor outCur = out.getCursor();
                            if (outCur.first("$rootArray")) {
                                Object values = outCur.getValue();
                                if (values instanceof IData[]) {
                                    for (IData data : (IData[]) values) {
                                        formatData(data, responseParam.getNestedProperties(), rad.getRESTDefinitions(), false, isServiceFirst);
                                    }
                                }
                            } else {
                                formatData(out, responseParam.getNestedProperties(), rad.getRESTDefinitions(), false, isServiceFirst);
                            }
                        } else if (responseParam.getType() == RESTParamType.FILE) {
                            // File responses are repackaged for HTTPServerUtil.setResponse2: a
                            // byte[] under "$rootArray" as responseBytes, a String under
                            // "$rootValue" as responseString, an InputStream or BufferedReader as
                            // responseStream, the reader read with the platform default charset.
                            // The content type is copied from the request's Accept header.
                            IData binaryResponseData = IDataFactory.create();
                            IDataCursor outCur = out.getCursor();
                            if (outCur.first("$rootArray") && (outCur.getValue() instanceof byte[])) {
                                IDataUtil.put(binaryResponseData.getCursor(), "responseBytes", outCur.getValue());
                            } else if (outCur.first("$rootValue")) {
                                if (outCur.getValue() instanceof String) {
                                    IDataUtil.put(binaryResponseData.getCursor(), "responseString", outCur.getValue());
                                } else if (outCur.getValue() instanceof InputStream) {
                                    IDataUtil.put(binaryResponseData.getCursor(), "responseStream", outCur.getValue());
                                } else if (outCur.getValue() instanceof BufferedReader) {
                                    IDataUtil.put(binaryResponseData.getCursor(), "responseStream", new ReaderInputStream((BufferedReader) outCur.getValue(), Charset.defaultCharset()));
                                }
                            }
                            IDataUtil.put(binaryResponseData.getCursor(), "contentType", state.getRequestFieldValue("Accept"));
                            HTTPServerUtil.setResponse2(binaryResponseData, false);
                        } else {

                            // Expecting arrays and primitives
                            IDataCursor outCur = out.getCursor();
                            // Primitive arrays are formatted element by element and always sent as
                            // String[], e.g. a Date[] for DATE_TIME becomes ISO strings and
                            // Integer 5 becomes "5"; null elements stay null.
                            if (outCur.first("$rootArray")) {
                                Object[] values = (Object[]) outCur.getValue();
                                String[] formattedArray = new String[values.length];
                                int i = 0;
                                for (Object data : values) {
                                    Object formattedData = formatRootData(data, responseParam, false);
                                    formattedArray[i++] = (formattedData != null) ? formattedData.toString() : null;
                                }

                                outCur.setValue(formattedArray);
                            } else if (outCur.first("$rootValue")) {
                                // return the RAD defined data type instead of forcing it to be string
                                outCur.setValue(formatRootData(outCur.getValue(), responseParam, false));
                            }
                        }
                    }
                }
            }

            // The new XML coder path puts the output under the response definition's name:
            // wrapping the whole output when a root element is added or generated, or, when the
            // service's output signature has exactly one field, renaming that field, e.g. "result"
            // to "Order".
            if (isNewXMLCodderEnabled && isXml) {
                if (rad != null) {
                    String paramName = getResponseParamName(state);
                    if (rad.isAddRootElementToResponse() || (rad.getSwaggerUrl() != null) || isRootElementAutoGenerated(svcName)) {
                        if (paramName != null) {
                            IDataMap map = new IDataMap();
                            map.put(paramName, out);
                            out = Values.use(map.getIData());
                        }
                    } else {
                        NSService nsService = Namespace.getService(svcName);
                        if (nsService != null && nsService.getSignature() != null) {
                            NSRecord outPutSig = nsService.getSignature().getOutput();

                            if (outPutSig != null) {
                                NSField[] fields = outPutSig.getFields();
                                if (fields != null && fields.length == 1 && !rad.isAddRootElementToResponse()) {
                                    NSField field = fields[0];
                                    String fName = field.getName();

                                    Object obj = out.get(fName);
                                    out.remove(fName);

                                    out.put(paramName, obj);
                                }
                            }
                        }
                    }
                }

                // Marks the XML output as REST output; the flag is set only on this branch.
                out.put("isRestRequest", true);
            }

        }

        return out;

    }

    /**
     * Chooses the response media type from the request's Accept header and the operation's
     * produces list, falling back to the descriptor-wide list. With several accepted types the
     * first one in the list wins; with one, it must be listed. Otherwise the first produced type,
     * or "application/json" when none are declared. A content mapping may replace the choice, and
     * a Content-Type header with the network charset is added as a side effect.
     */
    private String computeAccept(NSRESTV2Descriptor rad, RESTOperation operation, ProtocolState state) {

        String acceptType = state.getRequestFieldValue("Accept");

        List<String> produces = operation.getProduces();
        if (produces == null || produces.isEmpty())
            produces = rad.getGeneralInfo().getProduces();

        String finalAcceptType = null;

        if (!Strings.isEmpty(acceptType)) {
            final HTTPAcceptParser parser = new HTTPAcceptParser();
            String[] acceptTypesArr = parser.getAcceptableTypes(acceptType);

            if (acceptTypesArr.length > 1) {
                if (produces != null && produces.size() != 0) {

                    for (String accept : acceptTypesArr) {
                        String tempAccept = accept;
                        // Parameters are cut only when more than nine characters follow the ';':
                        // "application/json; charset=utf-8" becomes "application/json", while
                        // "text/xml;q=0.5" is compared whole.
                        int semicolIdx = accept.indexOf(";");
                        if (semicolIdx > 0 && accept.length() > semicolIdx + 9) {
                            tempAccept = accept.substring(0, semicolIdx);
                        }
                        if (produces.contains(tempAccept)) {
                            finalAcceptType = tempAccept;
                            break;
                        }
                    }
                }
            } else {

                if (produces != null && produces.size() != 0) {
                    String tempAccept = acceptTypesArr[0];
                    int semicolIdx = tempAccept.indexOf(";");
                    if (semicolIdx > 0 && tempAccept.length() > semicolIdx + 9) {
                        tempAccept = tempAccept.substring(0, semicolIdx);
                    }

                    if (produces.contains(tempAccept))
                        finalAcceptType = tempAccept;
                }
            }
        }

        if (Strings.isEmpty(finalAcceptType)) {
            if (produces != null && produces.size() != 0) {
                finalAcceptType = produces.get(0);
            } else {
                finalAcceptType = "application/json";
            }
        }

        // ContentManager may map the chosen type to another; an empty mapping keeps the original.
        String mappedAccept = ContentManager.getContentMapping(finalAcceptType);

        if (!Strings.isEmpty(finalAcceptType) && !Strings.isEmpty(mappedAccept)) {
            finalAcceptType = mappedAccept;
        }

        // The returned type carries no charset; only the header does, as the type followed by ";
        // charset=" and the IANA name of the network encoding.
        StringBuffer ct = new StringBuffer(finalAcceptType);
        ct.append("; charset="); //$NON-NLS-1$
        ct.append(EncodingNames.getIANAName(EncUtil.getNetEncoding()));

        state.getResponseHeader().addField("Content-Type", ct.toString());

        return finalAcceptType;
    }

    /**
     * Both must agree: property true with a null or true flag gives true; a false property, or a
     * false flag, gives false.
     */
    private boolean checkHonorLegacyStructure(Boolean legacyStructure) {
        boolean honorLegacyStructure = Boolean.valueOf(System.getProperty(HONOR_LEGACY_STRUCTURE, "false"));
        if (honorLegacyStructure && (legacyStructure == null || Boolean.TRUE.equals(legacyStructure))) {
            return true;
        }
        return false;
    }

    /**
     * Formats the header record for output so Date values of DATE and DATE_TIME headers become
     * text, then sets each entry of the map built from that record as a response header field in
     * its toString form, null values as null.
     */
    private void addResponseHeaders(ProtocolState state, Map<String, RESTParam> headers, Map<String, RESTDefinition> restDefinitions, IData headersIData) {

        IDataMap map = new IDataMap(headersIData);
        formatData(headersIData, headers, restDefinitions, false, false);

        for (Entry<String, Object> entry : map.entrySet()) {
            // Each header value is set in its String form on the response header under its
            // field name.
            state.gRespHdr.setField(entry.getKey(), (entry.getValue() != null) ? entry.getValue().toString() : null);
        }
    }

    /**
     * When variableName exists, its value is deleted from the output and passed to putData with a
     * fresh cursor on the output, so the wrapper key itself no longer appears.
     */
    private void removeOuter(Values out, String variableName) {
        IDataCursor cur = out.getCursor();
        if (cur.first(variableName)) {
            Object obj = cur.getValue();
            cur.delete();
            putData(obj, out.getCursor());
        }
    }

    public static void formatData(IData out, Map<String, RESTParam> parameters, Map<String, RESTDefinition> definitions, boolean isInput, boolean isServiceFirst) {
        if (out == null || parameters == null) {
            return;
        }

        for (Entry<String, RESTParam> paramEntry : parameters.entrySet()) {
            if (paramEntry.getValue().getType() == RESTParamType.OBJECT) {
                Map<String, RESTParam> nestedProperties = paramEntry.getValue().getNestedProperties();

                IDataCursor idc = out.getCursor();
                if (idc.first(paramEntry.getKey())) {
                    Object values = idc.getValue();
                    if (values instanceof IData) {
                        formatData((IData) values, nestedProperties, definitions, isInput, isServiceFirst);
                    } else if (values instanceof IData[]) {
                        for (IData data : (IData[]) values) {
                            formatData(data, nestedProperties, definitions, isInput, isServiceFirst);
                        }
                    }

                } else if (idc.first("$rootArray")) {
                    Object values = idc.getValue();
                    if (values instanceof IData[]) {
                        for (IData data : (IData[]) values) {
                            formatData(data, parameters, definitions, isInput, isServiceFirst);
                        }
                    }
                } else {
                    // rootValue for string
                    formatParameterData(out, paramEntry.getValue(), isInput, isServiceFirst);

                }
                idc.destroy();
            } else if (paramEntry.getValue().getType() == RESTParamType.REFERENCE) {
                RESTDefinition nestedRef = definitions.get(paramEntry.getValue().getReferenceDefinition());

                // A reference to an unknown definition is skipped, leaving the field as it is.
                if (nestedRef != null) {

                    Map<String, RESTParam> nestedParameters = nestedRef.getParameters();

                    IDataCursor idc = out.getCursor();
                    if (idc.first(paramEntry.getKey())) {
                        Object values = idc.getValue();
                        if (values instanceof IData) {
                            formatData((IData) values, nestedParameters, definitions, isInput, isServiceFirst);
                        } else if (values instanceof IData[]) {
                            for (IData data : (IData[]) values) {
                                formatData(data, nestedParameters, definitions, isInput, isServiceFirst);
                            }
                        } else {
                            // A value that is neither a record nor a record array is cleared, to
                            // an empty IData[] for array parameters and null otherwise, e.g. a
                            // string where an address record is expected.
                            if (paramEntry.getValue().isArray()) {
                                idc.setValue(new IData[0]);
                            } else {
                                idc.setValue(null);
                            }

                        }
                    } else if (idc.first("$rootArray")) {
                        Object values = idc.getValue();
                        if (values instanceof IData[]) {
                            for (IData data : (IData[]) values) {
                                formatData(data, parameters, definitions, isInput, isServiceFirst);
                            }
                        }
                    } else {
                        // rootValue for string
                        formatParameterData(out, paramEntry.getValue(), isInput, isServiceFirst);
                    }

                    idc.destroy();
                }
            } else {

                IDataCursor idc = out.getCursor();
                String inputName = paramEntry.getKey();

                // Only output uses the attribute-prefixed key; on input the map key is used and
                // formatParameterData does the renaming.
                if (!isInput && isServiceFirst && paramEntry.getValue().getXmlProp() != null) {

                    inputName = addAttributePrefix(paramEntry.getValue().getXmlProp().isAttribute(), paramEntry.getValue().getName());
                }

                if (idc.first(inputName)) {
                    formatParameterData(out, paramEntry.getValue(), isInput, isServiceFirst);

                } else if (idc.first("$rootValue")) {

                    // A "$rootValue" is converted only for a parameter keyed "Untitled" and only
                    // for DATE and DATE_TIME; other types are left as they are.
                    if (paramEntry.getKey().equals("Untitled")) {
                        Object value = idc.getValue();
                        if (paramEntry.getValue().getType() == RESTParamType.DATE) {
                            if (isInput) {
                                // On input the root value must be a String; stringToDate returns
                                // null for an empty one.
                                idc.setValue(stringToDate((String) value, true));
                            } else {

                                if (value instanceof Date) {
                                    idc.setValue(dateToString((Date) value, true));
                                }
                            }
                        } else if (paramEntry.getValue().getType() == RESTParamType.DATE_TIME) {
                            if (isInput) {
                                idc.setValue(stringToDate((String) value, false));
                            } else {

                                if (value instanceof Date) {
                                    idc.setValue(dateToString((Date) value, false));
                                }
                            }
                        }
                    }

                } else if (idc.first("$rootArray")) {
                    Object values = idc.getValue();
                    if (values instanceof IData[]) {
                        for (IData data : (IData[]) values) {
                            formatData(data, parameters, definitions, isInput, isServiceFirst);
                        }
                    }
                }

                idc.destroy();
            }
        }
    }

    /**
     * DATE gives the local date in the system default zone as yyyy-MM-dd; DATE_TIME gives the
     * instant in UTC in ISO offset form, so midnight at +01:00 becomes 23:00 of the previous day
     * with offset "Z".
     */
    public static String dateToString(Date date, boolean isDate) {
        if (isDate) {
            // To avoid the incorrect format
            // E.g. 2013-02-12 in UTC +01:00 is 2013-02-11T23:00:00+00:00
            return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
        } else {
            return ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }
    }

    /**
     * Empty or null text gives null. DATE text must be ISO yyyy-MM-dd and becomes the start of
     * that day in the system zone; DATE_TIME text must carry an offset, e.g. "...T10:00:00+02:00"
     * or "...Z", and becomes that instant. Malformed text throws DateTimeParseException, which
     * formatParameterData wraps and formatRootData lets through.
     */
    public static Date stringToDate(String date, boolean isDate) {
        if (Strings.isEmpty(date)) {
            return null;
        }

        if (isDate) {
            LocalDate localDate = LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE);
            return Date.from(Instant.from(localDate.atStartOfDay(ZoneId.systemDefault())));
        } else {
            // handle legacy format "2007-12-21T23:59:60.456+00:00"
            // with single custom case to replace 60 with 59
            if (date.contains(":59:60")) {
                date = date.replace(":59:60", ":59:59");
            }

            ZonedDateTime zonedDateTime = ZonedDateTime.parse(date, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            return Date.from(zonedDateTime.toInstant());
        }
    }

    /*
     * Find the resource node serving the given URL and HTTP method
     */
    @Override
    protected NSRESTResource getResourceNode(String requestURLWithDirective, HTTPMethod method) {
        // Finds the resource node, not the operation, serving a URL that still carries its
        // directive, e.g. "rad/rad1:api/items/5", whose second segment names the descriptor.
        // Unlike getMatchingResources, OPTIONS never matches here, HEAD also matches operations
        // declaring only GET, and the first hit returns at once without tracking method
        // mismatches. Null when there is no descriptor or no match.
        NSRESTResource restResource = null;
        NSRESTV2Descriptor rad = (NSRESTV2Descriptor) Namespace.current().getNode(getRADName(requestURLWithDirective));
        if (rad == null) {
            return null;
        }
        String requestURL = requestURLWithDirective.substring(requestURLWithDirective.indexOf('/'));
        requestURL = removeNsNameFromUrl(requestURL);
        requestURL = removeEndSlash(requestURL);

        Set<String> resourceNodeNames = rad.getResourceNodeNSNames();
        if (resourceNodeNames == null || resourceNodeNames.isEmpty()) {
            // Names derived from resources go into a Set from Collectors.toSet, so their scan
            // order is not defined when the descriptor lists none.
            resourceNodeNames = (Set) rad.getResourcesAsList().stream().map(x -> x.getNsName()).distinct().collect(Collectors.toSet());
        }
        for (String resourceNodeName : resourceNodeNames) {
            String restV2NodeName = resourceNodeName;
            NSRESTResource restV2Node = (NSRESTResource) Namespace.current().getNode(restV2NodeName);
            if (restV2Node != null) {
                com.wm.lang.ns.rest.RESTResource resource = restV2Node.getResource();

                if (resource != null && resource.getOperations() != null && !resource.getOperations().isEmpty()) {
                    for (ResourceOperation opr : resource.getOperations()) {

                        Pattern pattern = opr.getPattern();
                        String patternString = (pattern.pattern().startsWith("/") ? "" : "/") + pattern.pattern(); //$NON-NLS-1$ //$NON-NLS-2$
                        Pattern newPattern = Pattern.compile(patternString);

                        Matcher matcher = newPattern.matcher(requestURL);
                        if (matcher.matches()) {
                            Set<HTTPMethod> methods = opr.getHttpMethods();

                            if (!method.equals(HTTPMethod.OPTIONS) && methods.contains(method)) {
                                restResource = restV2Node;
                                return restResource;
                            } else if (method.equals(HTTPMethod.HEAD) && methods.contains(HTTPMethod.GET)) {
                                restResource = restV2Node;
                                return restResource;
                            }
                        }
                    }
                }
            }
        }
        return restResource;
    }

    /**
     * Read on each call, so a changed property applies to the next conversion; only "true" in any
     * case enables it.
     */
    private static boolean isBackwardCompatible() {
        return Boolean.valueOf(System.getProperty(BACKWARD_COMPATIBILITY, "false"));
    }
}
