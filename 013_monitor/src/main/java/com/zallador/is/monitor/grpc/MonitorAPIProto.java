/*
 * Holds the static protobuf descriptors for the monitoring API. A class initializer parses an
 * embedded serialized file descriptor, links it against the standard Duration, Timestamp and Empty
 * descriptors, and stores the result through a callback. It then takes each top-level message type
 * out by position, plus three nested types, and pairs each one with a field accessor table that
 * names its fields in CamelCase. The descriptor and table fields are package-private, so other
 * classes in the package can read them once the initializer has run. Java runs that initializer
 * before any static member is first used.
 */
package com.zallador.is.monitor.grpc;

public final class MonitorAPIProto {
    /**
     * Private constructor keeps the class from being instantiated; every member is static, so an
     * instance would carry nothing.
     */
    private MonitorAPIProto() {
    }

    /**
     * Adds nothing, since the body is empty: any registry passed in, even one shared with other
     * files, comes back unchanged, and null causes no error because the parameter is never
     * touched.
     */
    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
        // The cast is needed because ExtensionRegistry extends ExtensionRegistryLite; without it
        // overload resolution would pick this same method again and recurse until the stack
        // overflows.
        registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
    }

    /**
     * Each descriptor and accessor table pair is static final and is assigned exactly once in the
     * static block below; Java's definite-assignment rules reject the class if an assignment is
     * missing or repeated. Pairs whose name carries an Entry suffix describe a type declared
     * inside the message named before it.
     */
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_ResourceCategory_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_ResourceCategory_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_Resource_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_Resource_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_Metadata_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_Metadata_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_RangeQuery_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_RangeQuery_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchQuery_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchQuery_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_MonitorContent_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_MonitorContent_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_MonitorContent_PropsEntry_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_MonitorContent_PropsEntry_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_MonitorEvent_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_MonitorEvent_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_MonitorEventList_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_MonitorEventList_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_MonitorEventList_StoredPropsEntry_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_MonitorEventList_StoredPropsEntry_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchResult_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchResult_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchResult_StoredPropsEntry_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchResult_StoredPropsEntry_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchResults_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchResults_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_SearchResultsCursor_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_SearchResultsCursor_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor internal_static_is_monitor_ServerDetails_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internal_static_is_monitor_ServerDetails_fieldAccessorTable;

    /**
     * Returns the file descriptor that the assigner stored during static initialization. External
     * callers always see it set, because calling this static method first completes class
     * initialization; if that initialization threw, the class is unusable and the call fails with
     * an initialization error instead.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * Not final because it is assigned from inside the anonymous assigner, and Java forbids
     * assigning a static final field from an inner class.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor split into pieces that are joined with +. The library turns each
        // char into one byte, so this text is binary data with embedded length prefixes. Changing
        // a single character shifts what those lengths cover and makes parsing fail, so the data
        // can only be replaced as a whole.
        String[] descriptorData = {
                "\n\rmonitor.proto\022\nis_monitor\032\036google/proto" +
                        "buf/duration.proto\032\037google/protobuf/time" +
                        "stamp.proto\032\033google/protobuf/empty.proto" +
                        "\"_\n\020ResourceCategory\022&\n\004type\030\001 \001(\0162\030.is_" +
                        "monitor.ResourceType\022\014\n\004name\030\002 \001(\t\022\025\n\ris" +
                        "_aggregated\030\003 \001(\010\"Q\n\010Resource\022\014\n\004name\030\001 " +
                        "\001(\t\022\014\n\004path\030\002 \001(\t\022)\n\003cat\030\003 \001(\0132\034.is_mon" +
                        "itor.ResourceCategory\"\n\n\010Metadata\"r\n\nRan" +
                        "geQuery\022)\n\005start\030\001 \001(\0132\032.google.protobuf" +
                        ".Timestamp\022+\n\010duration\030\002 \001(\0132\031.google.pr" +
                        "otobuf.Duration\022\014\n\004cats\030\003 \003(\t\"\033\n\013SearchQ" +
                        "uery\022\014\n\004expr\030\001 \001(\t\"\242\001\n\rSearchRequest\022\'\n\006" +
                        "sQuery\030\001 \001(\0132\027.is_monitor.SearchQuery\022&\n" +
                        "\006rQuery\030\002 \001(\0132\026.is_monitor.RangeQuery\022\023\n" +
                        "\013max_results\030\003 \001(\r\022\025\n\rmax_text_rows\030\004 \001(" +
                        "\r\022\024\n\014include_text\030\005 \001(\010\"t\n\016MonitorContent" +
                        "\0224\n\005props\030\003 \003(\0132%.is_monitor.MonitorConte" +
                        "nt.PropsEntry\032,\n\nPropsEntry\022\013\n\003key\030\001 \001(\t" +
                        "\022\r\n\005value\030\002 \001(\t:\0028\001\"\203\001\n\014MonitorEvent\022&\n\002" +
                        "ts\030\001 \001(\0132\032.google.protobuf.Timestamp\022\013\n\003" +
                        "cat\030\002 \001(\t\0220\n\014stored_props\030\003 \001(\0132\032.is_mon" +
                        "itor.MonitorContent\022\014\n\004text\030\004 \003(\t\"\376\001\n\020Mo" +
                        "nitorEventList\022&\n\002ts\030\001 \001(\0132\032.google.prot" +
                        "obuf.Timestamp\022\013\n\003cat\030\002 \001(\t\022C\n\014stored_pr" +
                        "ops\030\003 \003(\0132-.is_monitor.MonitorEventList.S" +
                        "toredPropsEntry\022\014\n\004text\030\004 \003(\t\022.\n\nlist_pro" +
                        "ps\030\005 \003(\0132\032.is_monitor.MonitorContent\0322\n\020St" +
                        "oredPropsEntry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(" +
                        "\t:\0028\001\"\251\002\n\014SearchResult\022&\n\002ts\030\001 \001(\0132\032.goo" +
                        "gle.protobuf.Timestamp\022&\n\010resource\030\002 \001(\0132" +
                        "\024.is_monitor.Resource\022?\n\014stored_props\030\003 \003" +
                        "(\0132).is_monitor.SearchResult.StoredProps" +
                        "Entry\022\014\n\004text\030\004 \003(\t\022\022\n\nline_count\030\005 \001(\r\022" +
                        "\013\n\003seq\030\006 \001(\r\022\021\n\tloadDelta\030\007 \001(\004\022\022\n\nindexDe" +
                        "lta\030\010 \001(\004\0322\n\020StoredPropsEntry\022\013\n\003key\030\001 \001(" +
                        "\t\022\r\n\005value\030\002 \001(\t:\0028\001\"n\n\rSearchResults\022)\n" +
                        "\007results\030\001 \003(\0132\030.is_monitor.SearchResult\022" +
                        "\024\n\014search_delta\030\002 \001(\004\022\016\n\006status\030\003 \001(\r\022\014\n" +
                        "\004info\030\004 \001(\t\"M\n\023SearchResultsCursor\022\014\n\004siz" +
                        "e\030\001 \001(\r\022\n\n\002id\030\002 \001(\t\022\016\n\006status\030\003 \001(\r\022\014\n\004in" +
                        "fo\030\004 \001(\t\" \n\rServerDetails\022\017\n\007version\030\001 \001" +
                        "(\t*+\n\014ResourceType\022\010\n\004FILE\020\000\022\010\n\004JDBC\020\001\022\007\n" +
                        "\003URL\020\0022\207\004\n\016MonitorService\022@\n\006Search\022\031.is_" +
                        "monitor.SearchRequest\032\031.is_monitor.Searc" +
                        "hResults\"\000\022?\n\010Metadata\022\026.google.protobuf." +
                        "Empty\032\031.is_monitor.SearchResults\"\000\022A\n\nSer" +
                        "verInfo\022\026.google.protobuf.Empty\032\031.is_moni" +
                        "tor.ServerDetails\"\000\022N\n\020SearchCursorOpen\022\031" +
                        ".is_monitor.SearchRequest\032\037.is_monitor.S" +
                        "earchResultsCursor\022L\n\021SearchCursorClose\022\037" +
                        ".is_monitor.SearchResultsCursor\032\026.google" +
                        ".protobuf.Empty\022O\n\020SearchCursorRead\022\037.is_" +
                        "monitor.SearchResultsCursor\032\030.is_monitor." +
                        "SearchResult0\001\022@\n\nInsertData\022\030.is_monitor" +
                        ".MonitorEvent\032\026.google.protobuf.Empty(\001B1" +
                        "\n\034com.zallador.is.monitor.grpcB\017Monitor" +
                        "APIProtoP\001b\006proto3"
        };
        // Callback that the build invokes with the finished root descriptor. Storing it here is
        // what makes getDescriptor() usable for every lookup below. Returning null tells the
        // library there is no extension registry to reparse options with.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // Parses the bytes, links them to the three dependency descriptors and calls the assigner
        // before returning. The dependencies must match the imports recorded in the data;
        // otherwise the build throws, class initialization fails and every later use of this class
        // errors. Fetching each dependency's descriptor here also initializes those classes first.
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[]{
                        com.google.protobuf.DurationProto.getDescriptor(),
                        com.google.protobuf.TimestampProto.getDescriptor(),
                        com.google.protobuf.EmptyProto.getDescriptor(),
                }, assigner);
        // Lookup by position: index 0 is the first top-level message in declaration order. The
        // indexes 0 to 12 below must follow that same order, or a field would silently receive
        // another type's descriptor.
        internal_static_is_monitor_ResourceCategory_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names are CamelCase field names matched to the descriptor's fields by position, so the
        // third name, IsAggregated, pairs with the third field. The library later derives
        // reflective accessors such as getIsAggregated from them, so the count and order must
        // equal the type's fields.
        internal_static_is_monitor_ResourceCategory_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_ResourceCategory_descriptor,
                new String[]{"Type", "Name", "IsAggregated",});
        internal_static_is_monitor_Resource_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_is_monitor_Resource_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_Resource_descriptor,
                new String[]{"Name", "Path", "Cat",});
        internal_static_is_monitor_Metadata_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // An empty name list matches a message type with no fields and yields a table with no
        // accessors, in line with the empty MetadataOrBuilder interface.
        internal_static_is_monitor_Metadata_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_Metadata_descriptor,
                new String[]{});
        internal_static_is_monitor_RangeQuery_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_is_monitor_RangeQuery_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_RangeQuery_descriptor,
                new String[]{"Start", "Duration", "Cats",});
        internal_static_is_monitor_SearchQuery_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_is_monitor_SearchQuery_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchQuery_descriptor,
                new String[]{"Expr",});
        internal_static_is_monitor_SearchRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // Five names for five fields, in order. Swapping two of them, for example MaxResults and
        // MaxTextRows, would wire each field's reflective access to the other field's methods.
        internal_static_is_monitor_SearchRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchRequest_descriptor,
                new String[]{"SQuery", "RQuery", "MaxResults", "MaxTextRows", "IncludeText",});
        internal_static_is_monitor_MonitorContent_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_is_monitor_MonitorContent_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_MonitorContent_descriptor,
                new String[]{"Props",});
        // Nested lookups index the parent's own nested types, not the file's top-level list, so
        // index 0 here is the first type declared inside MonitorContent rather than the first
        // message of the file.
        internal_static_is_monitor_MonitorContent_PropsEntry_descriptor =
                internal_static_is_monitor_MonitorContent_descriptor.getNestedTypes().get(0);
        // Entry tables list only Key and Value, matching a two-field nested type whose pairs back
        // the Props field of the parent.
        internal_static_is_monitor_MonitorContent_PropsEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_MonitorContent_PropsEntry_descriptor,
                new String[]{"Key", "Value",});
        internal_static_is_monitor_MonitorEvent_descriptor =
                getDescriptor().getMessageTypes().get(7);
        // Four names in declaration order; Ts is first, so it maps to the type's first field.
        internal_static_is_monitor_MonitorEvent_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_MonitorEvent_descriptor,
                new String[]{"Ts", "Cat", "StoredProps", "Text",});
        internal_static_is_monitor_MonitorEventList_descriptor =
                getDescriptor().getMessageTypes().get(8);
        // Repeats the first four names of the MonitorEvent table and adds ListProps as a fifth.
        // Each table is built from its own descriptor, so sharing names does not link the two
        // types.
        internal_static_is_monitor_MonitorEventList_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_MonitorEventList_descriptor,
                new String[]{"Ts", "Cat", "StoredProps", "Text", "ListProps",});
        // Same nested lookup pattern as for MonitorContent, here under MonitorEventList, with its
        // own Key and Value entry table below.
        internal_static_is_monitor_MonitorEventList_StoredPropsEntry_descriptor =
                internal_static_is_monitor_MonitorEventList_descriptor.getNestedTypes().get(0);
        internal_static_is_monitor_MonitorEventList_StoredPropsEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_MonitorEventList_StoredPropsEntry_descriptor,
                new String[]{"Key", "Value",});
        internal_static_is_monitor_SearchResult_descriptor =
                getDescriptor().getMessageTypes().get(9);
        // Eight names, the longest list here. Under positional matching the last name, IndexDelta,
        // pairs with field index 7 counting from 0, so a field added to the data needs its name
        // appended here at the matching position.
        internal_static_is_monitor_SearchResult_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchResult_descriptor,
                new String[]{"Ts", "Resource", "StoredProps", "Text", "LineCount", "Seq", "LoadDelta", "IndexDelta",});
        // Third and last nested lookup, again taking the first type declared inside its parent,
        // SearchResult.
        internal_static_is_monitor_SearchResult_StoredPropsEntry_descriptor =
                internal_static_is_monitor_SearchResult_descriptor.getNestedTypes().get(0);
        internal_static_is_monitor_SearchResult_StoredPropsEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchResult_StoredPropsEntry_descriptor,
                new String[]{"Key", "Value",});
        internal_static_is_monitor_SearchResults_descriptor =
                getDescriptor().getMessageTypes().get(10);
        // SearchResults and the cursor type below both use the names Status and Info, but each
        // table binds them to its own descriptor's fields.
        internal_static_is_monitor_SearchResults_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchResults_descriptor,
                new String[]{"Results", "SearchDelta", "Status", "Info",});
        internal_static_is_monitor_SearchResultsCursor_descriptor =
                getDescriptor().getMessageTypes().get(11);
        internal_static_is_monitor_SearchResultsCursor_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_SearchResultsCursor_descriptor,
                new String[]{"Size", "Id", "Status", "Info",});
        // Index 12 is the highest top-level position used here, and this type's table has the
        // single name Version.
        internal_static_is_monitor_ServerDetails_descriptor =
                getDescriptor().getMessageTypes().get(12);
        internal_static_is_monitor_ServerDetails_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_is_monitor_ServerDetails_descriptor,
                new String[]{"Version",});
        // These calls repeat the ones in the dependency array and discard their results. By this
        // point each dependency class is already initialized, so they return the stored
        // descriptors without further work.
        com.google.protobuf.DurationProto.getDescriptor();
        com.google.protobuf.TimestampProto.getDescriptor();
        com.google.protobuf.EmptyProto.getDescriptor();
    }

    // @@protoc_insertion_point(outer_class_scope)
}
