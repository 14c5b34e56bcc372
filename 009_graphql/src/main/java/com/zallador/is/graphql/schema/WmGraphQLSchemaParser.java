/*
 * Turns GraphQL SDL text into a WmGraphQLSchema model. graphql-java's SchemaParser first builds a
 * TypeDefinitionRegistry, and the root operation names are then taken from the schema block or
 * from the conventional type names. Each object, interface, input, enum and union definition is
 * merged with its extensions, converted into a Wm definition object and added to the schema.
 * Field, argument and input types are reduced to a WmType holding a list depth and a required
 * flag, then classified as a WmDataType by checking the registry and WmScalarTypeRegistry. Once
 * conversion is done, dummyWiring builds placeholder runtime wiring and has graphql-java make an
 * executable schema, so problems that only graphql-java detects also surface. The private helpers
 * read typeDefinitionRegistry and the operation-name fields, so they depend on parse having set
 * them first.
 */
package com.zallador.is.graphql.schema;

import com.zallador.is.graphql.WmGraphQLException;
import com.zallador.is.graphql.core.WmGraphQLDummyWiring;
import com.zallador.is.graphql.core.WmRuntimeWiring;
import com.zallador.is.graphql.lang.WmArgumentDefination;
import com.zallador.is.graphql.lang.WmComplexArgumentDefination;
import com.zallador.is.graphql.lang.WmComplexFieldDefination;
import com.zallador.is.graphql.lang.WmComplexInputFieldDefination;
import com.zallador.is.graphql.lang.WmDataType;
import com.zallador.is.graphql.lang.WmEnumFieldDefination;
import com.zallador.is.graphql.lang.WmEnumTypeDefination;
import com.zallador.is.graphql.lang.WmFieldDefination;
import com.zallador.is.graphql.lang.WmInputFieldDefination;
import com.zallador.is.graphql.lang.WmInputTypeDefination;
import com.zallador.is.graphql.lang.WmInterfaceTypeDefination;
import com.zallador.is.graphql.lang.WmMutationTypeDefination;
import com.zallador.is.graphql.lang.WmObjectTypeDefination;
import com.zallador.is.graphql.lang.WmOperationTypeDefination;
import com.zallador.is.graphql.lang.WmQueryTypeDefination;
import com.zallador.is.graphql.lang.WmSimpleFieldDefination;
import com.zallador.is.graphql.lang.WmSourceLocation;
import com.zallador.is.graphql.lang.WmType;
import com.zallador.is.graphql.lang.WmTypeDefination;
import com.zallador.is.graphql.lang.WmUnionFieldDefination;
import com.zallador.is.graphql.lang.WmUnionTypeDefination;
import com.zallador.is.graphql.resources.WmGraphQLMsgBundle;
import com.zallador.is.graphql.util.WmGraphQLBundleUtil;
import com.wm.util.Strings;

import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.language.Description;
import graphql.language.EnumTypeDefinition;
import graphql.language.EnumTypeExtensionDefinition;
import graphql.language.EnumValueDefinition;
import graphql.language.FieldDefinition;
import graphql.language.InputObjectTypeDefinition;
import graphql.language.InputObjectTypeExtensionDefinition;
import graphql.language.InputValueDefinition;
import graphql.language.InterfaceTypeDefinition;
import graphql.language.InterfaceTypeExtensionDefinition;
import graphql.language.ListType;
import graphql.language.Node;
import graphql.language.NonNullType;
import graphql.language.ObjectTypeDefinition;
import graphql.language.ObjectTypeExtensionDefinition;
import graphql.language.OperationTypeDefinition;
import graphql.language.SchemaDefinition;
import graphql.language.SourceLocation;
import graphql.language.Type;
import graphql.language.TypeDefinition;
import graphql.language.TypeName;
import graphql.language.UnionTypeDefinition;
import graphql.language.UnionTypeExtensionDefinition;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;
import graphql.schema.idl.errors.SchemaProblem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Converts an SDL string into a WmGraphQLSchema and checks it with graphql-java. The operation
 * names and the registry are instance fields set during parse and read by the helpers and by
 * dummyWiring. parse clears the operation names at its start; the registry holds the state of the
 * last schema parsed.
 */
public class WmGraphQLSchemaParser {

  /**
   * Name of the root query object type, taken from the schema block or from a type named Query.
   * parse resets it to null, and if it is still null after collection the parse aborts.
   * collectObjectDefination compares every object name with it to decide whether to build a
   * WmQueryTypeDefination.
   */
  private String queryName;
  /**
   * Name of the root mutation type. It may stay null, and then no object is built as a
   * WmMutationTypeDefination and dummyWiring adds no mutation wiring.
   */
  private String mutationName;
  /**
   * Subscription root name. It is recorded only so that parse can reject any schema that declares
   * one.
   */
  private String subscriptionName;
  /**
   * Registry from the most recent parse. The collect and populate helpers, getWmDataType,
   * isValidType and dummyWiring all read from it, and getTypeDefinitionRegistry exposes it, so it
   * is null until a parse reaches the SchemaParser call.
   */
  private TypeDefinitionRegistry typeDefinitionRegistry;

  /**
   * Checks run in a fixed order: non-empty text, SDL syntax, root names, root shapes, per-type
   * conversion, interface implementation, then wiring. Any exception inside the try, including the
   * WmGraphQLException thrown by these checks, is caught below and rethrown as a new
   * WmGraphQLException whose message wraps the original localized text in
   * ERROR_WHILE_PARSING_SCHEMA.
   */
  public WmGraphQLSchema parse(final String graphQLSchemaString) throws WmGraphQLException {

    WmGraphQLSchema wmSchema = null;

    try {
      wmSchema = new WmGraphQLSchema();
      // The operation-name fields outlive a single call, so they are cleared here. Otherwise a
      // query name left over from an earlier schema would pass the null check below.
      queryName = null;
      mutationName = null;
      subscriptionName = null;

      // Input rejected here gets the GRAPHQL_SCHEMA_CANNOT_BE_NULL message before the parser is
      // ever run; the generic catch then wraps that message.
      if (Strings.isEmpty(graphQLSchemaString)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.GRAPHQL_SCHEMA_CANNOT_BE_NULL));
      }

      // Syntax errors come out of SchemaParser as SchemaProblem. The first catch handles them and
      // reports only the first error together with its locations.
      typeDefinitionRegistry = new SchemaParser().parse(graphQLSchemaString);
      // When the SDL has a schema block, its operation entries decide the roots. Without one, the
      // types named Query, Mutation and Subscription are looked up instead.
      final Optional<SchemaDefinition> optional = typeDefinitionRegistry.schemaDefinition();
      // Collecting the values of Query,Mutation & Subscription
      if (optional.isPresent()) {
        final SchemaDefinition schemaDefinition = optional.get();
        final List<OperationTypeDefinition> operationTypeDefinitions =
            schemaDefinition.getOperationTypeDefinitions();
        collectOperationDefinations(operationTypeDefinitions);
      } else {
        collectOperationDefinationsFromTypeDefRegistry();
      }

      // Reached when neither source supplied a usable query root. For example, `schema { mutation:
      // M }` with no query entry fails here even if a type named Query exists, because the
      // fallback lookup runs only when there is no schema block.
      if (Objects.isNull(queryName)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_NO_QUERY_OPERATION_FOUND));
      }

      // A subscription root from either source makes the whole schema unsupported, even when the
      // query root is valid.
      if (Objects.nonNull(subscriptionName)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_SUBSCRIPTION_NOT_SUPPORTED));
      }

      // Query operation
      final Map<String, TypeDefinition> types = typeDefinitionRegistry.types();
      // The query root must be an object type, so an input, interface or union named as the query
      // fails here with its source location.
      final TypeDefinition queryTypeDef = types.get(queryName);
      if (!(queryTypeDef instanceof ObjectTypeDefinition)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_FOR_OPERATION,
                queryName, new WmSourceLocation(queryTypeDef.getSourceLocation())));
      }
      // Mutation operation
      final TypeDefinition mutationTypeDef = types.get(mutationName);
      // The mutation is optional, so only a definition that exists but is of the wrong kind fails.
      if (Objects.nonNull(mutationTypeDef) && !(mutationTypeDef instanceof ObjectTypeDefinition)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_FOR_OPERATION,
                mutationName, new WmSourceLocation(mutationTypeDef.getSourceLocation())));
      }

      // Extracting all the types
      final Iterator<Map.Entry<String, TypeDefinition>> typeIterator = types.entrySet().iterator();
      // Each registry type is converted according to its kind, and definitions of any other kind
      // are skipped. Object conversion compares names against queryName and mutationName, which
      // were set above. Data types are looked up in the whole registry, so the order of this map
      // does not change how fields are classified.
      while (typeIterator.hasNext()) {
        final TypeDefinition defination = typeIterator.next().getValue();
        if (defination instanceof ObjectTypeDefinition) {
          collectObjectDefination(wmSchema, defination);
        } else if (defination instanceof InterfaceTypeDefinition) {
          collectInterfaceDefination(wmSchema, defination);
        } else if (defination instanceof InputObjectTypeDefinition) {
          collectInputObjectDefination(wmSchema, defination);
        } else if (defination instanceof EnumTypeDefinition) {
          collectEnumDefination(wmSchema, defination);
        } else if (defination instanceof UnionTypeDefinition) {
          collectUnionDefination(wmSchema, defination);

        }
      }
      // Checking if all the interfaces are mappped with atleast one object
      final Iterator<Map.Entry<String, Set<String>>> interfaceObjectMappings =
          wmSchema.getInterfaceObjectMappings().entrySet().iterator();
      // Runs only after every type has been converted, so an object declared after its interface
      // has already registered itself. An interface whose object set is empty aborts the parse
      // with ERROR_INTERFACE_NOT_IMPLEMENTED naming that interface.
      while (interfaceObjectMappings.hasNext()) {
        final Map.Entry<String, Set<String>> next = interfaceObjectMappings.next();
        if (next.getValue().isEmpty()) {
          throw new WmGraphQLException(WmGraphQLBundleUtil
              .getMessage(WmGraphQLMsgBundle.ERROR_INTERFACE_NOT_IMPLEMENTED, next.getKey()));
        }

      }
      // Called last, once every object, interface, input, enum and union is already stored in
      // wmSchema.
      wmSchema.updateDocTypeForDuplicateTypes();

    } catch (final SchemaProblem e) {
      // Only the first error is reported, as its message followed by its locations. A null or
      // empty error list leaves the message as the empty string.
      final List<GraphQLError> errors = e.getErrors();
      String errorMessage = "";
      if (Objects.nonNull(errors) && !errors.isEmpty()) {
        errorMessage = errors.get(0).getMessage();
        errorMessage = appendSourceLocation(errorMessage, errors.get(0));
        errorMessage = WmGraphQLBundleUtil
            .getMessage(WmGraphQLMsgBundle.ERROR_WHILE_PARSING_SCHEMA, errorMessage);
      }
      throw new WmGraphQLException(errorMessage);
    } catch (final Exception e) {
      final String message = WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_WHILE_PARSING_SCHEMA, e.getLocalizedMessage());
      throw new WmGraphQLException(message);
    }
    // Runs outside the try, so a WmGraphQLException from wiring reaches the caller without being
    // wrapped a second time. It relies on the typeDefinitionRegistry set earlier in this call.
    dummyWiring(wmSchema);
    // Copies every scalar name the registry knows into the schema's scalar set, and only after
    // wiring has succeeded.
    wmSchema.getScalars().addAll(typeDefinitionRegistry.scalars().keySet());
    return wmSchema;
  }

  /**
   * Create customized runtime wiring for the schema. Create GraphQL object from the schema
   * 
   * @param wmSchema
   */
  public void dummyWiring(final WmGraphQLSchema wmSchema) throws WmGraphQLException {
    // Wiring is registered in this order: the query root with all its fields, the mutation root if
    // there is one, each other type that has complex fields, then interfaces and unions with
    // resolvers from WmRuntimeWiring. makeExecutableSchema then checks the registry against this
    // wiring. The resulting GraphQL object is not kept, so the caller sees only success or a
    // WmGraphQLException. The schema needs its query operation set, and typeDefinitionRegistry
    // must come from the same parse.
    try {

      final SchemaGenerator schemaGenerator = new SchemaGenerator();

      final RuntimeWiring.Builder builder = RuntimeWiring.newRuntimeWiring();

      // Generating dummy wiring for Query

      WmQueryTypeDefination queryOperation = wmSchema.getQueryOperation();
      // When queryOperation is a WmOperationTypeDefination, getComplexFieldsForType returns every
      // field name, simple ones included. So every root field is wired, not only the complex ones.
      Set<String> complexFieldsForType = getComplexFieldsForType(queryOperation);
      builder.type(
          WmGraphQLDummyWiring.getWiringForType(queryOperation.getName(), complexFieldsForType));

      // Generating dummy wiring for Mutation

      WmMutationTypeDefination mutationOperation = wmSchema.getMutationOperation();
      // A schema without a mutation root simply gets no mutation wiring.
      if (mutationOperation != null) {
        complexFieldsForType = getComplexFieldsForType(mutationOperation);
        builder.type(WmGraphQLDummyWiring.getWiringForType(mutationOperation.getName(),
            complexFieldsForType));
      }

      // Generating dummy wiring for objects with fields

      Map<String, Set<String>> objectsWithComplexFields = getObjectsWithComplexFields(wmSchema);

      // Types whose fields are all simple get no entry in this map and therefore no type wiring
      // here.
      for (Map.Entry<String, Set<String>> type : objectsWithComplexFields.entrySet()) {
        builder.type(WmGraphQLDummyWiring.getWiringForType(type.getKey(), type.getValue()));
      }
      // Creating dummy wiring & runtime wiring for interfaces

      Map<String, Set<String>> interfaceObjectMappings = wmSchema.getInterfaceObjectMappings();

      if (interfaceObjectMappings != null) {
        Set<String> keySet = interfaceObjectMappings.keySet();
        // Each interface is wired with the set of object names that the collect methods registered
        // under it.
        for (String intf : keySet) {
          builder.type(
              WmRuntimeWiring.getTypeRuntimeWiringForInterface(intf, interfaceObjectMappings.get(intf)));
        }
      }
      // Generating dummy wiring for unions

      Map<String, Set<String>> unionOjectMappings = wmSchema.getUnionOjectMappings();
      if (unionOjectMappings != null) {
        Set<String> keySet = unionOjectMappings.keySet();
        // Unions go through the same WmRuntimeWiring call as interfaces, using the member names
        // that populateUnionFields recorded.
        for (String union : keySet) {
          builder.type(WmRuntimeWiring.getTypeRuntimeWiringForInterface(union,
              unionOjectMappings.get(union)));
        }
      }
      RuntimeWiring runtimeWiring = builder.build();

      // graphql-java checks the type definitions against the wiring here, and the problems it
      // finds arrive as SchemaProblem.
      GraphQLSchema graphQLSchema =
          schemaGenerator.makeExecutableSchema(typeDefinitionRegistry, runtimeWiring);

      GraphQL.Builder gqlBuilder = GraphQL.newGraphQL(graphQLSchema);

      // The built object is thrown away; only the exceptions raised while building it matter.
      gqlBuilder.build();

    } catch (final SchemaProblem e) {
      final List<GraphQLError> errors = e.getErrors();
      String errorMessage = "";
      String comma = "";
      // Unlike parse, every error is kept and no locations are appended. For example, errors "A"
      // and "B" become "A, B" inside the ERROR_WHILE_PARSING_SCHEMA text.
      for (GraphQLError err : errors) {
        errorMessage = errorMessage + comma + err.getMessage();
        comma = ", ";
      }
      throw new WmGraphQLException(WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_WHILE_PARSING_SCHEMA, errorMessage));
    } catch (final Exception e) {
      // Any other failure, including one from a missing query operation, is wrapped with its
      // localized message.
      final String message = WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_WHILE_PARSING_SCHEMA, e.getLocalizedMessage());
      throw new WmGraphQLException(message);
    }
  }

  // Dummy wiring for the objects with one or more complex fields

  private Map<String, Set<String>> getObjectsWithComplexFields(WmGraphQLSchema schema) {
    // Maps a type name to its complex field names, for every entry of schema.getTypes() where
    // getComplexFieldsForType returns a non-empty set. A null result for a non-object definition
    // and an empty set are both skipped. The LinkedHashMap keeps the iteration order of
    // getTypes().
    Map<String, WmTypeDefination> types = schema.getTypes();
    Map<String, Set<String>> mapping = new LinkedHashMap<String, Set<String>>();
    Set<String> fieldsSet = null;
    for (Map.Entry<String, WmTypeDefination> type : types.entrySet()) {
      fieldsSet = getComplexFieldsForType(type.getValue());
      if (fieldsSet != null && !fieldsSet.isEmpty()) {
        mapping.put(type.getKey(), fieldsSet);
      }
    }
    return mapping;
  }

  /**
   * Returns null for anything that is not a WmObjectTypeDefination, and an empty set for an object
   * with no matching field. Example: a plain object with `id: ID` (simple) and `owner: User`
   * (complex) gives {owner}, while an operation root with the same two fields gives {id, owner}.
   */
  private Set<String> getComplexFieldsForType(WmTypeDefination type) {
    WmObjectTypeDefination objDef = null;
    Set<String> fieldsSet = null;
    if (type instanceof WmObjectTypeDefination) {
      objDef = (WmObjectTypeDefination) type;
      List<WmFieldDefination> fields = objDef.getFields();
      fieldsSet = new HashSet<>();
      if (fields != null) {
        for (WmFieldDefination field : fields) {
          if (field instanceof WmComplexFieldDefination || type instanceof WmOperationTypeDefination) {
            fieldsSet.add(field.getName());
          }
        }
      }
    }
    return fieldsSet;
  }

  /**
   * Appends the error's source locations to the message when there are any. Example: message "m"
   * with two locations L1 and L2 becomes "m, locations= L1, L2", with each location rendered
   * through WmSourceLocation.toString. With no locations the message is returned unchanged.
   */
  private String appendSourceLocation(String errorMessage, final GraphQLError er) {
    final List<SourceLocation> locations = er.getLocations();
    String locSep = "";
    int index = 0;
    String locStr = "";
    if (Objects.nonNull(locations) && !locations.isEmpty()) {
      locSep = "";
      for (final SourceLocation loc : locations) {
        // The separator stays empty for the first location and is ", " from the second one on.
        if (index > 0) {
          locSep = ", ";
        }
        locStr = locStr + locSep + new WmSourceLocation(loc).toString();
        index++;
      }
      errorMessage += ", locations= " + locStr;
    }
    return errorMessage;
  }

  private void collectOperationDefinationsFromTypeDefRegistry() {
    // Each conventional name counts only when it names an object type. So an input or interface
    // called Query leaves queryName null, and parse then reports that no query operation was
    // found.
    Optional<TypeDefinition> query = typeDefinitionRegistry.getType("Query");
    if (query.isPresent() && query.get() instanceof ObjectTypeDefinition) {
      queryName = query.get().getName();
    }

    Optional<TypeDefinition> mutation = typeDefinitionRegistry.getType("Mutation");
    if (mutation.isPresent() && mutation.get() instanceof ObjectTypeDefinition) {
      mutationName = mutation.get().getName();
    }

    Optional<TypeDefinition> subscription = typeDefinitionRegistry.getType("Subscription");
    if (subscription.isPresent() && subscription.get() instanceof ObjectTypeDefinition) {
      subscriptionName = subscription.get().getName();
    }
  }

  private void collectOperationDefinations(
      final List<OperationTypeDefinition> operationTypeDefinitions) throws WmGraphQLException {

    String oprName = null;
    Optional<TypeDefinition> type = null;
    for (final OperationTypeDefinition otd : operationTypeDefinitions) {

      final String operationTypeName = otd.getName();
      // The cast relies on a schema-block entry always naming a type directly, as the SDL grammar
      // requires.
      oprName = ((TypeName) otd.getType()).getName(); // Name of the operation
      type = typeDefinitionRegistry.getType(oprName);
      // operationTypeName holds the lowercase keyword of the entry, so the three checks below
      // match query, mutation and subscription entries.
      if ("query".equals(operationTypeName)) {
        // A name already set here comes from an earlier entry in the same schema block.
        if (!Strings.isEmpty(queryName)) {
          throw new WmGraphQLException(
              WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_MULTIPLE_ROOT_QUERY));
        }
        // An entry that points at an undefined type leaves queryName null, which parse then
        // reports as no query operation.
        if (type.isPresent()) {
          queryName = oprName;
        }
      }
      if ("mutation".equals(operationTypeName)) {
        if (!Strings.isEmpty(mutationName)) {
          throw new WmGraphQLException(
              WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_MULTIPLE_ROOT_MUTATION));
        }
        if (type.isPresent()) {
          mutationName = oprName;
        }
      }
      // There is no duplicate check for subscription entries; any entry whose type exists is
      // recorded so that parse can reject the schema.
      if ("subscription".equals(operationTypeName)) {
        if (type.isPresent()) {
          subscriptionName = oprName;
        }
      }
    }
  }

  private void collectObjectDefination(final WmGraphQLSchema wmSchema,
      final TypeDefinition defination) throws WmGraphQLException {
    // Builds the Wm definition for one object type, from its base fields plus the fields of every
    // extension. The object is registered with each interface listed on the base definition or on
    // an extension. It is stored as the query root, the mutation root, or a plain type.
    final ObjectTypeDefinition objectTypeDefinition = (ObjectTypeDefinition) defination;
    final List<FieldDefinition> fieldDefinitions = objectTypeDefinition.getFieldDefinitions();
    final String typeName = objectTypeDefinition.getName();
    // Names starting with "__" are reserved for GraphQL introspection, so they are rejected with
    // the type's location.
    if (typeName.startsWith("__")) {
      throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
          WmGraphQLMsgBundle.ERROR_OBJECT_NAME_START_WITH_DOUBLE_UNDERSCORE, typeName,
          new WmSourceLocation(defination.getSourceLocation())));
    }
    WmObjectTypeDefination wmObjectTypeDefination = null;
    // If the query and mutation roots share one name, both flags are true and the query branches
    // below take precedence.
    final boolean isQuery = typeName.equals(queryName);
    final boolean isMutation = typeName.equals(mutationName);
    final List<WmFieldDefination> fields = new ArrayList<WmFieldDefination>();
    final Map<String, WmFieldDefination> typeFields = new LinkedHashMap<String, WmFieldDefination>();

    Map<String, WmFieldDefination> extensionFields = null;

    // Root operation types pass true, so their fields get a null parent and each of them gets a
    // resolver service.
    populateFields(defination, fieldDefinitions, typeFields, isQuery || isMutation);
    final List<ObjectTypeExtensionDefinition> extensions =
        typeDefinitionRegistry.objectTypeExtensions().get(typeName);
    if (extensions != null) {

      // Each extension is parsed into a fresh map and then merged into typeFields. A later
      // extension is therefore compared against the base fields plus every field added by earlier
      // extensions.
      for (final ObjectTypeExtensionDefinition extension : extensions) {
        extensionFields = new LinkedHashMap<String, WmFieldDefination>();
        populateFields(defination, extension.getFieldDefinitions(), extensionFields,
            isQuery || isMutation);
        checkIfObjectFieldIsRedefined(defination, typeFields, extensionFields);
        // registering the object with the interfaces the extension implements
        final List<Type> extIntf = extension.getImplements();
        // Interfaces listed on an extension register the object in the same way as those on the
        // base definition, handled further down.
        for (final Type intf : extIntf) {
          final String intfName = ((TypeName) intf).getName();
          wmSchema.addObjectForInterface(intfName, typeName);
        }
      }
    }

    // The field list holds the base fields in declaration order, followed by the fields that
    // extensions added for the first time.
    fields.addAll(typeFields.values());

    // A type whose base definition and extensions together declare no field at all is rejected.
    if (fields.isEmpty()) {
      throw new WmGraphQLException(
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_NO_FIELDS, typeName,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    // creating var definition object based on the Root type
    if (isQuery) {
      wmObjectTypeDefination = new WmQueryTypeDefination(typeName, fields);
    } else if (isMutation) {
      wmObjectTypeDefination = new WmMutationTypeDefination(typeName, fields);
    } else {
      wmObjectTypeDefination = new WmObjectTypeDefination(typeName, fields);
    }
    // The renaming changes the resolver service on the same field objects that the new definition
    // holds.
    updateResolverServiceNameForDuplicateFields(wmObjectTypeDefination, fields,
        isQuery || isMutation);
    final List<Type> intfs = objectTypeDefinition.getImplements();
    for (final Type intf : intfs) {
      final String intfName = ((TypeName) intf).getName();
      wmSchema.addObjectForInterface(intfName, typeName);
    }

    // Root types are stored only through their setters; every other object is stored through
    // addType under its name.
    if (isQuery) {
      wmSchema.setQueryOperation((WmQueryTypeDefination) wmObjectTypeDefination);
    } else if (isMutation) {
      wmSchema.setMutationOperation((WmMutationTypeDefination) wmObjectTypeDefination);
    } else {
      wmSchema.addType(wmObjectTypeDefination.getName(), wmObjectTypeDefination);
    }
    // adding description
    final Description descriptionObj = objectTypeDefinition.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmObjectTypeDefination.setDescription(descriptionObj.getContent());
    }

  }

  private void checkIfObjectFieldIsRedefined(final TypeDefinition def,
      final Map<String, WmFieldDefination> typeFields,
      final Map<String, WmFieldDefination> extensionFields) throws WmGraphQLException {
    // A field may appear both in the base and in an extension only if both declare an equal
    // WmType; the base definition is then the one kept. Example: base `type User { id: ID }` with
    // `extend type User { id: ID, age: Int }` gives User {id, age}. An extension `id: String`
    // instead throws ERROR_TYPE_EXT_REDEFINING_FIELD, naming both locations.
    final String typeName = def.getName();
    final WmSourceLocation typeLocation = new WmSourceLocation(def.getSourceLocation());
    final Set<String> fields = typeFields.keySet();
    WmFieldDefination fieldFromExtension = null;
    WmFieldDefination fieldFromtype = null;
    for (final String field : fields) {
      fieldFromExtension = extensionFields.get(field);
      fieldFromtype = typeFields.get(field);
      if (extensionFields.containsKey(field)) {
        // checking the types
        if (!((WmSimpleFieldDefination) fieldFromExtension).getType()
            .equals(((WmSimpleFieldDefination) fieldFromtype).getType())) {
          throw new WmGraphQLException(
              WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_TYPE_EXT_REDEFINING_FIELD,
                  typeName, typeLocation, field, fieldFromExtension.getLocation().toString()));
        }
        // remove the field from extension fields so that it is not merged again with type
        // fields
        extensionFields.remove(field);
      }
    }
    // The extension fields that remain are new, and they are appended after the existing ones in
    // extension order.
    typeFields.putAll(extensionFields);

  }

  // Updating resolver service for fields whose names match (ignoring case) and which share the same
  // resolver service name.
  // The resolver service name of such duplicates is qualified with a sequence no (1,2,3,4..) so as to
  // avoid duplication i.e fieldName1, fieldName2 etc..

  private void updateResolverServiceNameForDuplicateFields(WmTypeDefination parent,
      List<WmFieldDefination> fields, boolean isOperation) {

    // The counter is shared by every match in the type and is not reset per name. populateFields
    // already rejects exact duplicate names, so matches differ only in letter case. Example:
    // fields id and ID, each with a resolver equal to its name. Checking id finds ID and renames
    // its resolver to ID1. Checking ID then compares resolver id with ID1, which do not match, so
    // the result is id→id and ID→ID1.
    int i = 1;
    for (final WmFieldDefination field : fields) {
      final String resolverSvcName = field.getResolverService();
      if (Objects.isNull(resolverSvcName)) {
        continue; // primitive type field for which resolver service will be null
      }

      for (final WmFieldDefination field1 : fields) {
        final String resolverSvcName1 = field1.getResolverService();
        // The field compared with itself is skipped, as is any field without a resolver service.
        if (field == field1 || Objects.isNull(resolverSvcName1)) {
          continue; // ignore same field
        }

        else {
          if (field.getName().equalsIgnoreCase(field1.getName())
              && resolverSvcName1.equalsIgnoreCase(resolverSvcName)) {
            field1.setResolverService(field1.getName() + i++);
          }
        }
      }
    }

  }

  private void collectInterfaceDefination(final WmGraphQLSchema wmSchema,
      final TypeDefinition defination) throws WmGraphQLException {
    // Works like object collection with the operation flag always false, so interface fields get
    // the interface as their parent. Interfaces listed on interface extensions are not registered
    // anywhere.
    final InterfaceTypeDefinition interfaceTypeDefinition = (InterfaceTypeDefinition) defination;
    final List<FieldDefinition> fieldDefinitions = interfaceTypeDefinition.getFieldDefinitions();
    final String name = defination.getName();
    if (name.startsWith("__")) {
      throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
          WmGraphQLMsgBundle.ERROR_INTERFACE_NAME_START_WITH_DOUBLE_UNDERSCORE, name,
          new WmSourceLocation(defination.getSourceLocation())));
    }
    final List<WmFieldDefination> fields = new ArrayList<WmFieldDefination>();
    final Map<String, WmFieldDefination> typeFields = new LinkedHashMap<String, WmFieldDefination>();
    Map<String, WmFieldDefination> extensionFields = null;
    populateFields(interfaceTypeDefinition, fieldDefinitions, typeFields, false);
    final List<InterfaceTypeExtensionDefinition> extensions =
        typeDefinitionRegistry.interfaceTypeExtensions().get(name);
    if (Objects.nonNull(extensions)) {
      for (final InterfaceTypeExtensionDefinition extension : extensions) {
        extensionFields = new LinkedHashMap<String, WmFieldDefination>();
        populateFields(interfaceTypeDefinition, extension.getFieldDefinitions(), extensionFields,
            false);
        checkIfObjectFieldIsRedefined(interfaceTypeDefinition, typeFields, extensionFields);
      }
    }

    fields.addAll(typeFields.values());

    if (fields.isEmpty()) {
      throw new WmGraphQLException(
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_NO_FIELDS, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }

    final WmInterfaceTypeDefination wmInterfaceTypeDefination =
        new WmInterfaceTypeDefination(name, fields);
    updateResolverServiceNameForDuplicateFields(wmInterfaceTypeDefination, fields, false);
    wmSchema.addType(wmInterfaceTypeDefination.getName(), wmInterfaceTypeDefination);
    // Called for every interface, passing the interface name with no object. All object
    // registrations come from collectObjectDefination.
    wmSchema.addObjectForInterface(wmInterfaceTypeDefination.getName(), null);

    // adding description
    final Description descriptionObj = interfaceTypeDefinition.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmInterfaceTypeDefination.setDescription(descriptionObj.getContent());
    }

  }

  private void collectInputObjectDefination(final WmGraphQLSchema wmSchema,
      final TypeDefinition defination) throws WmGraphQLException {
    // Builds the Wm input type from its base values plus the values of every input extension.
    // Input fields receive no resolver service, and the duplicate-resolver renaming is not applied
    // to them.
    final InputObjectTypeDefinition inputObjectTypeDefinition =
        (InputObjectTypeDefinition) defination;
    final String name = defination.getName();
    if (name.startsWith("__")) {
      throw new WmGraphQLException(WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_INPUT_NAME_START_WITH_DOUBLE_UNDERSCORE, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final List<WmInputFieldDefination> fields = new ArrayList<WmInputFieldDefination>();

    final Map<String, WmInputFieldDefination> fieldsInput =
        new LinkedHashMap<String, WmInputFieldDefination>();
    Map<String, WmInputFieldDefination> fieldsExtension = null;
    populateInputFields(inputObjectTypeDefinition, fieldsInput);
    final List<InputObjectTypeExtensionDefinition> extensions =
        typeDefinitionRegistry.inputObjectTypeExtensions().get(name);
    if (Objects.nonNull(extensions)) {
      for (final InputObjectTypeExtensionDefinition extension : extensions) {
        fieldsExtension = new LinkedHashMap<String, WmInputFieldDefination>();
        populateInputFields(extension, fieldsExtension);
        // Same merge rule as for objects: a value repeated in an extension must have an equal
        // WmType, and only new values are appended.
        checkIfInputFieldIsRedefined(defination, fieldsInput, fieldsExtension);
      }
    }

    fields.addAll(fieldsInput.values());

    if (fields.isEmpty()) {
      throw new WmGraphQLException(
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_NO_FIELDS, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final WmInputTypeDefination wmInputTypeDefination = new WmInputTypeDefination(name, fields);
    wmSchema.addType(wmInputTypeDefination.getName(), wmInputTypeDefination);

    // adding description
    final Description descriptionObj = inputObjectTypeDefinition.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmInputTypeDefination.setDescription(descriptionObj.getContent());
    }

  }

  private void checkIfInputFieldIsRedefined(final TypeDefinition def,
      final Map<String, WmInputFieldDefination> fieldsInput,
      final Map<String, WmInputFieldDefination> fieldsExtension) throws WmGraphQLException {
    // Compares getType of the two input field definitions directly. A value repeated with an equal
    // type is dropped from the extension map, so the base definition, with its default value and
    // description, is the one kept.
    final String name = def.getName();
    final WmSourceLocation inputSrcLoc = new WmSourceLocation(def.getSourceLocation());
    final Set<String> fields = fieldsInput.keySet();
    WmInputFieldDefination fieldFromExtension = null;
    WmInputFieldDefination fieldFromtype = null;
    for (final String field : fields) {
      fieldFromExtension = fieldsExtension.get(field);
      fieldFromtype = fieldsInput.get(field);
      if (fieldsExtension.containsKey(field)) {
        // checking the types
        if (!fieldFromExtension.getType().equals(fieldFromtype.getType())) {
          throw new WmGraphQLException(
              WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INPUT_EXT_REDEFINING_FIELD,
                  name, inputSrcLoc, field, fieldFromExtension.getLocation().toString()));
        }
        fieldsExtension.remove(field);
      }
    }
    fieldsInput.putAll(fieldsExtension);

  }

  private void collectUnionDefination(final WmGraphQLSchema wmSchema,
      final TypeDefinition defination) throws WmGraphQLException {
    // Union members from the base definition and from every extension are collected into one list,
    // so an extension can only add members.
    final UnionTypeDefinition unionTypeDefinition = (UnionTypeDefinition) defination;
    final String name = defination.getName();
    if (name.startsWith("__")) {
      throw new WmGraphQLException(WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_UNION_NAME_START_WITH_DOUBLE_UNDERSCORE, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final List<WmUnionFieldDefination> fields = new ArrayList<WmUnionFieldDefination>();
    populateUnionFields(wmSchema, unionTypeDefinition, fields);
    final List<UnionTypeExtensionDefinition> extensions =
        typeDefinitionRegistry.unionTypeExtensions().get(name);
    if (Objects.nonNull(extensions)) {
      for (final UnionTypeExtensionDefinition ext : extensions) {
        // Members already in the list are skipped inside populateUnionFields, so repeating one in
        // an extension is not an error.
        populateUnionFields(wmSchema, ext, fields);
      }
    }
    if (fields.isEmpty()) {
      throw new WmGraphQLException(
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_NO_FIELDS, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final WmUnionTypeDefination wmUnionTypeDefination =
        new WmUnionTypeDefination(defination.getName(), fields);
    wmSchema.addType(wmUnionTypeDefination.getName(), wmUnionTypeDefination);

    // adding description
    final Description descriptionObj = unionTypeDefinition.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmUnionTypeDefination.setDescription(descriptionObj.getContent());
    }

  }

  private void collectEnumDefination(final WmGraphQLSchema wmSchema, final TypeDefinition defination)
      throws WmGraphQLException {
    // Enum values from the base definition and every extension go into one shared list.
    final EnumTypeDefinition enumTypeDefinition = (EnumTypeDefinition) defination;
    final String name = defination.getName();
    if (name.startsWith("__")) {
      throw new WmGraphQLException(WmGraphQLBundleUtil
          .getMessage(WmGraphQLMsgBundle.ERROR_ENUM_NAME_START_WITH_DOUBLE_UNDERSCORE, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final List<WmEnumFieldDefination> fields = new ArrayList<WmEnumFieldDefination>();
    // Base values are read with the flag false and extension values with the flag true, and both
    // use the same list. Example: enum Color {RED} with extend enum Color {BLUE} gives [RED,
    // BLUE], while extend enum Color {RED} throws ERROR_ENUM_EXT_REDEFINING_FIELD.
    populateEnumFields(enumTypeDefinition, fields, false);
    final List<EnumTypeExtensionDefinition> extensions =
        typeDefinitionRegistry.enumTypeExtensions().get(name);
    if (Objects.nonNull(extensions)) {
      for (final EnumTypeExtensionDefinition extension : extensions) {
        populateEnumFields(extension, fields, true);
      }
    }
    if (fields.isEmpty()) {
      throw new WmGraphQLException(
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_TYPE_NO_FIELDS, name,
              new WmSourceLocation(defination.getSourceLocation())));
    }
    final WmEnumTypeDefination wmEnumTypeDefination =
        new WmEnumTypeDefination(defination.getName(), fields);
    wmSchema.addType(wmEnumTypeDefination.getName(), wmEnumTypeDefination);
    // adding description
    final Description descriptionObj = enumTypeDefinition.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmEnumTypeDefination.setDescription(descriptionObj.getContent());
    }

  }

  private void populateFields(final TypeDefinition defination,
      final List<FieldDefinition> fieldDefinitions, final Map<String, WmFieldDefination> fields,
      final boolean isOperation) throws WmGraphQLException {
    // Converts one list of field definitions, from a base type or a single extension, into the
    // given map keyed by field name. A duplicate within this one call throws. Duplicates between
    // the base and an extension are handled by checkIfObjectFieldIsRedefined, because each
    // extension gets its own map.
    WmFieldDefination wmFieldDefination = null;
    WmSourceLocation fieldLocation = null;
    final WmSourceLocation typeLocation = new WmSourceLocation(defination.getSourceLocation());

    final String typeName = defination.getName();
    // Root operation fields get a null parent; fields of any other type get the type name.
    final String parent = isOperation ? null : typeName;
    for (final FieldDefinition fieldDefination : fieldDefinitions) {
      final String fieldName = fieldDefination.getName();
      fieldLocation = new WmSourceLocation(fieldDefination.getSourceLocation());
      if (fieldName.startsWith("__")) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_FIELD_NAME_START_WITH_DOUBLE_UNDERSCORE,
                typeName, typeLocation, fieldName, fieldLocation));
      }
      final List<InputValueDefinition> inputValueDefinitions =
          fieldDefination.getInputValueDefinitions();
      final Type fieldType = fieldDefination.getType();
      // Lists and non-null wrappers are stripped first, so both the validity check and the data
      // type below apply to the innermost named type.
      final WmType typeNode = getWmType(fieldName, fieldType);

      if (!isValidType(typeNode.getName())) {
        throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
            WmGraphQLMsgBundle.ERROR_INVALID_TYPE, typeName, typeLocation, fieldName, fieldLocation,
            typeNode.getName()));
      }

      final WmDataType fieldDataType = getWmDataType(typeNode.getName());

      typeNode.setDataType(fieldDataType);

      // A field is simple only when it has no arguments and its named type is SCALAR or ENUM.
      // Examples: `name: String` is simple; `name(lang: String): String` is complex despite its
      // scalar result; `owner: User` is complex.
      if ((Objects.isNull(inputValueDefinitions) || inputValueDefinitions.isEmpty())
          && (WmDataType.SCALAR.equals(fieldDataType) || WmDataType.ENUM.equals(fieldDataType))) {
        final WmSimpleFieldDefination simpleFieldDefination =
            new WmSimpleFieldDefination(fieldName, parent, typeNode);
        wmFieldDefination = simpleFieldDefination;
      } else {
        final WmComplexFieldDefination complexFieldDefination =
            new WmComplexFieldDefination(fieldName, parent, typeNode);
        wmFieldDefination = complexFieldDefination;
      }
      wmFieldDefination.setLocation(fieldLocation);
      WmArgumentDefination argument = null;
      WmSourceLocation argLocation = null;

      final List<WmArgumentDefination> arguments = new ArrayList<WmArgumentDefination>();
      // Each argument is checked for a reserved name and for a duplicate earlier in the same field
      // before it is classified and validated.
      for (final InputValueDefinition inputDefination : inputValueDefinitions) {
        argLocation = new WmSourceLocation(inputDefination.getSourceLocation());
        final String argName = inputDefination.getName();
        if (argName.startsWith("__")) {
          throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
              WmGraphQLMsgBundle.ERROR_ARG_NAME_START_WITH_DOUBLE_SCORE, typeName, typeLocation,
              argName, argLocation, fieldName, fieldLocation));
        }
        // Linear scan over the arguments already accepted. For example, `f(a: Int, a: String)`
        // fails on the second a with ERROR_ARG_REDEFINING_FIELD.
        for (final WmArgumentDefination fArg : arguments) {
          if (fArg.getName().equals(argName)) {
            throw new WmGraphQLException(
                WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ARG_REDEFINING_FIELD,
                    typeName, typeLocation, fieldName, fieldLocation, argName, argLocation));
          }
        }

        final Type argType = inputDefination.getType();
        final WmType argTypeNode = getWmType(argName, argType);
        final WmDataType argDataType = getWmDataType(argTypeNode.getName());
        argTypeNode.setDataType(argDataType);
        // Arguments whose type is not SCALAR or ENUM, such as input objects, become
        // WmComplexArgumentDefination.
        if (!WmDataType.SCALAR.equals(argDataType) && !WmDataType.ENUM.equals(argDataType)) {
          argument = new WmComplexArgumentDefination(argName, parent, argTypeNode);
        } else {
          argument = new WmArgumentDefination(argName, parent, argTypeNode);
        }

        if (!isValidType(argTypeNode.getName())) {
          throw new WmGraphQLException(
              WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_ARGUMENT,
                  typeName, typeLocation, fieldName, fieldLocation, argName, argLocation,
                  argTypeNode.getName()));
        }
        // The default value is stored as the graphql-java value node from the definition.
        argument.setDefaultValue(inputDefination.getDefaultValue());
        arguments.add(argument);
        setDescriptionForArg(argument, inputDefination);
      }
      // Any field with arguments is complex by the rule above, so no arguments are lost by
      // attaching them only to complex fields.
      if (wmFieldDefination instanceof WmComplexFieldDefination) {
        ((WmComplexFieldDefination) wmFieldDefination).getArguments().addAll(arguments);
      }

      // adding resolver names for all fields of Operation type i.e Query or Mutation, and for complex
      // fields of other types
      if (isOperation || wmFieldDefination instanceof WmComplexFieldDefination) {
        wmFieldDefination.setResolverService(fieldName);
      }
      // The duplicate check runs after the field has been built, so the first definition stays in
      // the map and the repeat throws ERROR_TYPE_REDEFINING_FIELD.
      if (fields.containsKey(fieldName)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_TYPE_REDEFINING_FIELD,
                typeName, typeLocation, fieldName, fieldLocation));
      }
      fields.put(fieldName, wmFieldDefination);
      setDescriptionForField(wmFieldDefination, fieldDefination);
    }
  }

  private void setDescriptionForArg(final WmFieldDefination argument,
      final InputValueDefinition inputDefination) {
    // Used for both arguments and input fields, since both come from an InputValueDefinition.
    final Description descriptionObj = inputDefination.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      argument.setDescription(descriptionObj.getContent());
    }
  }

  private void setDescriptionForField(final WmFieldDefination wmFieldDefination,
      final FieldDefinition fieldDefination) {
    final Description descriptionObj = fieldDefination.getDescription();
    if (Objects.nonNull(descriptionObj)) {
      wmFieldDefination.setDescription(descriptionObj.getContent());
    }
  }

  private void populateUnionFields(final WmGraphQLSchema wmSchema,
      final UnionTypeDefinition unionTypeDefinition, final List<WmUnionFieldDefination> fields)
      throws WmGraphQLException {
    // Adds each member of one union definition or extension to the shared list and records it in
    // the schema's union-to-object mapping.
    final List<Type> memberTypes = unionTypeDefinition.getMemberTypes();
    final String unionName = unionTypeDefinition.getName();
    WmUnionFieldDefination wmUnionFieldDefination = null;
    for (final Type type : memberTypes) {
      final String typeName = ((TypeName) type).getName();
      // Only object types may be union members, so an interface, scalar or union member fails and
      // the error names it.
      if (!typeDefinitionRegistry.isObjectType(type)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INVALID_UNION_MEMBER, unionName,
                new WmSourceLocation(unionTypeDefinition.getSourceLocation()), typeName));
      }
      wmUnionFieldDefination = new WmUnionFieldDefination(typeName, unionName);
      // A member already in the list, according to WmUnionFieldDefination.equals, is neither added
      // again nor mapped a second time.
      if (!fields.contains(wmUnionFieldDefination)) {
        fields.add(wmUnionFieldDefination);
        wmSchema.addUnionOjectMappings(unionName, wmUnionFieldDefination.getName());
      }
    }
  }

  private void populateEnumFields(final EnumTypeDefinition enumTypeDefinition,
      final List<WmEnumFieldDefination> fields, boolean isPopulatingExtendedFields)
      throws WmGraphQLException {
    // Appends the enum values of one definition or extension to the shared list. A repeated name
    // chooses between two messages depending on isPopulatingExtendedFields.
    final List<EnumValueDefinition> enumValueDefinitions =
        enumTypeDefinition.getEnumValueDefinitions();
    WmEnumFieldDefination enumFieldDefination = null;
    String errorMessage = null;
    final String enumName = enumTypeDefinition.getName();
    final WmSourceLocation enumLocation =
        new WmSourceLocation(enumTypeDefinition.getSourceLocation());
    WmSourceLocation enumFieldLocation = null;
    for (final EnumValueDefinition enumValueDefinition : enumValueDefinitions) {
      enumFieldDefination =
          new WmEnumFieldDefination(enumValueDefinition.getName(), enumTypeDefinition.getName());
      enumFieldLocation = new WmSourceLocation(enumValueDefinition.getSourceLocation());
      // Each new value is compared with every value already in the list, including those from the
      // base definition and earlier extensions.
      for (final WmEnumFieldDefination enumField : fields) {
        if (enumField.getName().equals(enumFieldDefination.getName())) {
          if (isPopulatingExtendedFields) {// value redefined by an enum extension
            errorMessage =
                WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_ENUM_EXT_REDEFINING_FIELD,
                    enumName, enumLocation, enumField.getName(), enumFieldLocation);
          } else {
            errorMessage = WmGraphQLBundleUtil.getMessage(
                WmGraphQLMsgBundle.ERROR_ENUM_REDEFINING_FIELD, enumName, enumLocation,
                enumField.getName(), enumFieldLocation);
          }
          throw new WmGraphQLException(errorMessage);
        }
      }
      fields.add(enumFieldDefination);

      // adding description
      final Description descriptionObj = enumValueDefinition.getDescription();
      if (Objects.nonNull(descriptionObj)) {
        enumFieldDefination.setDescription(descriptionObj.getContent());
      }
    }
  }

  private void populateInputFields(final InputObjectTypeDefinition inputObjectTypeDefinition,
      final Map<String, WmInputFieldDefination> fields) throws WmGraphQLException {
    // Fills the given map with the input values of one input definition or extension, keyed by
    // name. Reserved names and invalid types are rejected before the field object is built.
    final List<InputValueDefinition> inputValueDefinitions =
        inputObjectTypeDefinition.getInputValueDefinitions();
    final String inputTypeName = inputObjectTypeDefinition.getName();
    WmInputFieldDefination wmInputFieldDefination = null;
    final WmSourceLocation inputTypeLocation =
        new WmSourceLocation(inputObjectTypeDefinition.getSourceLocation());
    WmSourceLocation inputFieldLocation = null;
    for (final InputValueDefinition inValueDefinition : inputValueDefinitions) {
      inputFieldLocation = new WmSourceLocation(inValueDefinition.getSourceLocation());
      final String inputFieldName = inValueDefinition.getName();
      if (inputFieldName.startsWith("__")) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_FIELD_NAME_START_WITH_DOUBLE_UNDERSCORE,
                inputTypeName, inputTypeLocation, inputFieldName, inputFieldLocation));
      }

      final Type fieldType = inValueDefinition.getType();
      final WmType typeNode = getWmType(inputFieldName, fieldType);

      if (!isValidType(typeNode.getName())) {
        throw new WmGraphQLException(WmGraphQLBundleUtil.getMessage(
            WmGraphQLMsgBundle.ERROR_INVALID_TYPE, inputTypeName, inputTypeLocation, inputFieldName,
            inputFieldLocation, typeNode.getName()));
      }
      final WmDataType dataType = getWmDataType(typeNode.getName());
      // Values whose type is SCALAR or ENUM become plain input fields; any other type, such as a
      // nested input, becomes WmComplexInputFieldDefination.
      if (WmDataType.SCALAR.equals(dataType) || WmDataType.ENUM.equals(dataType)) {
        wmInputFieldDefination = new WmInputFieldDefination(inputFieldName, inputTypeName, typeNode);
      } else {
        wmInputFieldDefination =
            new WmComplexInputFieldDefination(inputFieldName, inputTypeName, typeNode);
      }
      typeNode.setDataType(dataType);
      wmInputFieldDefination.setDefaultValue(inValueDefinition.getDefaultValue());
      wmInputFieldDefination.setLocation(new WmSourceLocation(inValueDefinition.getSourceLocation()));
      // Catches a repeat within one definition or one extension; repeats across extensions are
      // handled by checkIfInputFieldIsRedefined.
      if (fields.containsKey(inputFieldName)) {
        throw new WmGraphQLException(
            WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_INPUT_REDEFINING_FIELD,
                inputTypeName, inputTypeLocation, inputFieldName, inputFieldLocation));
      }
      fields.put(inputFieldName, wmInputFieldDefination);

      // adding description
      setDescriptionForArg(wmInputFieldDefination, inValueDefinition);
    }
  }

  /**
   * Unwraps list and non-null wrappers down to the named type. Each list layer adds one to the
   * dimension, and only a non-null on the outermost node marks the type as required. Example:
   * `[String!]!` gives String, dimension 1, required; `[[Int]]` gives Int, dimension 2, not
   * required.
   */
  private WmType getWmType(final String fieldName, Node fieldType) throws WmGraphQLException {
    boolean isRequired = false;
    Optional<String> typeName = Optional.empty();
    int dim = 0;
    boolean isFirstNode = true;

    while (!(fieldType instanceof TypeName)) {

      if (fieldType instanceof ListType) {
        dim++;
        fieldType = getNextTypeNode(fieldType);
      } else if (fieldType instanceof NonNullType) {
        // A non-null wrapper on an inner level, as on the element of `[String!]`, leaves
        // isRequired false.
        if (isFirstNode) {
          isRequired = true;
        }
        fieldType = getNextTypeNode(fieldType);
      }
      isFirstNode = false;
    }

    if (fieldType instanceof TypeName) {
      typeName = Optional.of(((TypeName) fieldType).getName());
    }
    if (!typeName.isPresent()) {
      final String message =
          WmGraphQLBundleUtil.getMessage(WmGraphQLMsgBundle.ERROR_TYPE_NULL, fieldName);
      throw new WmGraphQLException(message);
    }

    final WmType typeNode = new WmType(typeName.get());
    typeNode.setDimension(dim);
    typeNode.setRequired(isRequired);

    return typeNode;
  }

  private Node getNextTypeNode(final Node type) {
    // For a list or non-null wrapper, the first child is the wrapped type. A node without children
    // is returned as it is.
    final List<Node> kids = type.getChildren();
    if (Objects.nonNull(kids) && !kids.isEmpty()) {
      return kids.get(0);
    }
    return type;
  }

  // Check if the field type is scalar(custom or built-in) or interface, enum, union, input or object.
  // returns the matching data type
  private WmDataType getWmDataType(final String typeName) {

    // The scalar check runs first, against the registry's scalars, scalar extensions and
    // WmScalarTypeRegistry. So a name known as a scalar is never classified as any other kind. The
    // remaining kinds are then tested against the registry one by one.
    if (typeDefinitionRegistry.scalars().containsKey(typeName)
        || typeDefinitionRegistry.scalarTypeExtensions().containsKey(typeName)
        || WmScalarTypeRegistry.getInstance().isRegistered(typeName)) {
      return WmDataType.SCALAR;
    }
    if (isInterface(typeName)) {
      return WmDataType.INTERFACE;
    }
    if (isEnum(typeName)) {
      return WmDataType.ENUM;
    }
    if (isUnion(typeName)) {
      return WmDataType.UNION;
    }
    if (isInput(typeName)) {
      return WmDataType.INPUT;
    }
    if (isObject(typeName)) {
      return WmDataType.OBJECT;
    }
    // Returned when the name matches no scalar and no registry definition of a recognised kind.
    return WmDataType.DEFAULT;
  }

  private boolean isObject(final String typeName) {
    final Optional<TypeDefinition> type = typeDefinitionRegistry.getType(typeName);
    if (type.isPresent()) {
      final TypeDefinition typeDefinition = type.get();
      if (typeDefinition instanceof ObjectTypeDefinition) {
        return true;
      }
    }
    return false;
  }

  private boolean isInput(final String typeName) {
    final Optional<TypeDefinition> type = typeDefinitionRegistry.getType(typeName);
    if (type.isPresent()) {
      final TypeDefinition typeDefinition = type.get();
      if (typeDefinition instanceof InputObjectTypeDefinition) {
        return true;
      }
    }
    return false;
  }

  // checking if the argument or return or type is an instance of scalar or object or any other registered
  // ids
  private boolean isValidType(final String typeName) {
    // A name defined in the registry as a non-scalar type is valid. A name the registry knows only
    // as a scalar is valid only if WmScalarTypeRegistry has it registered, and an unknown name is
    // invalid unless registered there.
    final boolean isTypePresentInSchema = typeDefinitionRegistry.getType(typeName).isPresent();
    final boolean isTypeSclar = typeDefinitionRegistry.scalars().containsKey(typeName);
    if (isTypePresentInSchema && !isTypeSclar) {
      return true;
    }
    if (WmScalarTypeRegistry.getInstance().isRegistered(typeName)) {
      return true;
    }
    return false;
  }

  // Check if the object is of Type Enum
  private boolean isEnum(final String typeName) {
    final Optional<TypeDefinition> typeDefinition = typeDefinitionRegistry.getType(typeName);
    if (typeDefinition.isPresent()) {
      final TypeDefinition definition = typeDefinition.get();
      return (definition instanceof EnumTypeDefinition);
    }
    return false;
  }

  // Check if the object is of Type Interface
  private boolean isInterface(final String type) {
    final Optional<TypeDefinition> typeDefinition = typeDefinitionRegistry.getType(type);
    if (typeDefinition.isPresent()) {
      final TypeDefinition definition = typeDefinition.get();
      return (definition instanceof InterfaceTypeDefinition);
    }
    return false;
  }

  // Check if the object is of Type Union
  private boolean isUnion(final String type) {
    final Optional<TypeDefinition> typeDefinition = typeDefinitionRegistry.getType(type);
    if (typeDefinition.isPresent()) {
      final TypeDefinition definition = typeDefinition.get();
      return (definition instanceof UnionTypeDefinition);
    }
    return false;
  }

  /**
   * Returns the registry left by the most recent parse, or null if no parse has reached the
   * SchemaParser call.
   */
  public TypeDefinitionRegistry getTypeDefinitionRegistry() {
    return typeDefinitionRegistry;
  }

}
