package com.wm.lang.ns;

import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.ns.search.DocBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchResult;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Represents an IS record. Fields can be nested. Records can be nested.
 */
public class NSRecord extends NSField implements UniversalNamedNSNode, Modifiable {

    // ---------------------------------------------
    // Class Constants
    // ---------------------------------------------

    public static final String TYPE_KEY = "record";

    /**
     * The default type of fields (record)
     */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String GRPC_TYPE_KEY = "grpc";
    public static final NSType GRPC_TYPE = NSType.create(TYPE_KEY, GRPC_TYPE_KEY);

    public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";

    public static final String WATT_SERVER_NS_SYNCHRONIZED = "watt.server.ns.synchronized";

    public static final boolean DEFAULT_NS_SYNCHRONIZED = true;

    public static final String DEFAULT_SERVER_CONFIG_NS_SYNCHRONIZED = "false";

	/**
	 * Read once at class load from watt.server.ns.synchronized, defaulting to true. When on,
	 * readers lock the fields list, the same lock the add and remove methods take. When off,
	 * readers skip the lock and name lookups go through the cached fieldHash.
	 */
	static boolean shouldSynchronize = Config.getBooleanProperty(DEFAULT_NS_SYNCHRONIZED,WATT_SERVER_NS_SYNCHRONIZED);

	// ---------------------------------------------
    // Instance Variables
    // ---------------------------------------------

    /**
     * Map of the fields in this record by name, built lazily.
     */
    TreeMap fieldHash;

    /**
     * List containing the fields in this record.
     */
    protected ArrayList<NSField> fields;

    /**
     * Indicates if this record may contain any other field.
     */
    boolean closed;

    /**
     * Indicate if this record is synced on DES or not.
     */
    boolean syncToDES;

    /**
     * NSRecord provides a reference to its linked Document Event Descriptions.
     */
    EventDescription eventDescription;

    /**
     * Expand display toggle.
     */
    boolean expand;

    /**
     * The universal name.
     */
    QName universalName;

    /**
     * The schema compliant.
     */
    boolean schemaCompliant;

    /**
     * The preserve text.
     */
    boolean preserveText;

    /**
     * The named text.
     */
    boolean namedText;
    boolean leadingText;
    byte modelType;
    EnhancedRecordMap enhMap;
    public HashMap<String, NSField> localElements;
    String modifiable; //null or "true" default modifiable, "false" any thing else not modifiable but still editable
    private boolean isPublic = true;
    /**
     * True if this NSRecord is the contentField of an Element.
     */
    private boolean isElementWrapper;
    /**
     * True if this NSRecord is wrapped in an element
     */
    private boolean isWrappedElement;

    /**
     * Cached DES event for this document type.
     */

    private transient Object desEvent=null;
    
	/**
	 * Last key handed out by getNextProtobufKey; 0 means none yet.
	 */
	protected int lastProtobufKey;

    /**
     * Model type constants.
     */
    public static final byte MODEL_UNORDERED = 0;
    public static final byte MODEL_SEQUENCE = 1;
    public static final byte MODEL_CHOICE = 2;
    public static final byte MODEL_ALL = 3;
    public static final byte MODEL_EMPTY = 4;
    public static final byte MODEL_SIMPLE = 5;
    public static final byte MODEL_TYPEWITHATTRIBUTES = 6;
    public static final byte MODEL_ATTRIBUTES = 7;
    public static final byte MODEL_ANY = 8;
    public static final byte MODEL_ANYATTRIBUTE = 9;

    
    /**
     * Model names.
     */    
    public static final String[] modelNames =
        new String[] {
            "unordered",
            "sequence",
            "choice",
            "all",
            "empty",
            "simple",
            "typeWithAttributes",
            "attributesParent",
            "any",
            "anyAttribute"};

    public static final String[] textModeNames =
        new String[] {
            "combine",
            "preserve",
            "preserveLeading",
            "preserveTtrailing"};

    /**
     * Names by which the hidden fields representing attributes, substitution and named are known.
     */
    public static final String NAME_ATTRIBUTES = "*attributes";
    public static final String NAME_GROUP = "*group";
    public static final String NAME_SIMPLE = "*simple";
    public static final String NAME_ANY = "*any";
    public static final String NAME_ANYATTRIBUTE = "*anyAttribute";
    public static final String NAME_SUBS = "*substitution";
    public static final String NAME_NAME = "*name";
    public static final String NAME_NCNAME = "*ncName";
    public static final String NAME_NAMESPACE = "*namespace";
    public static final String NAME_INSTANCE = "*instance";
    public static final String NAME_CONTENT = "*content";
    public static final String NAME_VALUE = "*value";

    NSField currentField;

    /**
     * Field name to position map, built lazily for XML records.
     */
	HashMap<String, Integer> orderMap=null;

    // ---------------------------------------------
    // Value Keys
    // ---------------------------------------------

    public static final String KEY_NSR_NANO = "nanostamp";

    /**
     * Set of all contained NSFields
     */
    public static final String KEY_NSR_FIELDS = "rec_fields";
   
    /**
     * True, if this IS Record must not contain any other field.
     * 
     */
    public static final String KEY_NSR_CLOSED = "rec_closed";

    public static final String KEY_NSR_EVENT_DESCRIPTION = "eventDescription";
   
   
    /**
     * Wether or not this record has been synched with the DES.
     * 
     */
    public static final String KEY_NSR_SYNC_DES = "rec_sync_des";

    /**
     * Expand display toggle.
     */
    public static final String KEY_NSR_EXPAND = "expand";

    /**
     * Whether instances of type must be schema compliant. 
     */
    public static final String KEY_NSR_SCHEMA_COMPLIANT = "schemaCompliant";

    /**
     * Whether any text between elements should be preserved. 
     */
    public static final String KEY_NSR_PRESERVE_TEXT = "preserveText";

    /**
     * Whether named text should be collected for a wrapped value.
     */
    public static final String KEY_NSR_NAMED_TEXT = "namedText";
    public static final String KEY_NSR_LEADING_TEXT = "leadingText";
    public static final String KEY_NSR_MODEL_TYPE = "modelType";

    /**
     * Whether this NSRecord is the contentField of an Element.
     */
    public static final String KEY_NSR_ELEMENT_WRAPPER = "elementWrapper";

    /**
     * Whether this NSRecord is wrapped in an element
     */
    public static final String KEY_NSR_WRAPPED_ELEMENT = "wrappedElement";

    public static final String KEY_NSR_LAST_PROTOBUF_KEY = "lastProtobufKey";
    /**
     * The paramameter for setting the schema type name.
     */
    private QName schemaTypeName;

    /**
     * The parameter for notifying if this record registered a schema, or not.
     */
    private boolean schemaRegistered;

    
    /**
     * The key for the parameter for the schema type name.
     */
    public static final String KEY_NSR_SCHEMA_TYPE = "schemaType";

    /**
     * The key for notifying if this RECORD registered a schema, or not.
     */
    public static final String KEY_NSR_SCHEMA_REGISTERED = "schemaRegistered";

    public static final String KEY_NSR_ORIGIN_URI = "originURI";

    public static final String KEY_NSR_MODIFIABLE = "modifiable";

    public static final String KEY_NSR_ENABLE_PROTOBUF = "enableProtoBuf";

    public static final String KEY_NSR_PROTOBUF_DESCRIPTOR = "protoBufDescriptor";
    
    // ---------------------------------------------
    // Constructors
    // ---------------------------------------------

    /**
     * Instantiate an IS record
     */
    public NSRecord(Namespace ns) {
        this(ns, (String) null, DIM_SCALAR);
    }

    /**
     * Instantiate an IS record of the given type
     */
    public NSRecord(Namespace ns, NSType ntype) {
        // Field type 2 marks a record. searchField relies on the same code.
        super(ns, ntype, null, FIELD_RECORD, DIM_SCALAR);
        fields = new ArrayList<NSField>();
        closed = false;
        syncToDES = false;
        modifiable = "true";
    }

    
    /**
     * Instantiate an IS record
     */
    public NSRecord(Namespace ns, String name, int dim) {
        super(ns, TYPE, name, FIELD_RECORD, dim);
        fields = new ArrayList<NSField>();
        closed = false;
        syncToDES = false;
        modifiable = "true";
    }

    /**
     * Instantiate an IS record from an IData object.
     */
    NSRecord(Namespace ns, IData values) {
        super(ns, values);
    }

    /**
     * Instantiate an IS record from a Values object.
     */
    NSRecord(Namespace ns, Values values) {
        super(ns, (IData) values);
    }

    /**
     * Instantiate an IS record
     */
    NSRecord(Namespace ns, NSType ntype, String fname, int ftype, int dim) {
        // This constructor does not create the field list.
        super(ns, ntype, fname, ftype, dim);
        closed = false;
        syncToDES = false;
        modifiable = "true";
    }

    // ---------------------------------------------
    // Static Methods
    // ---------------------------------------------

    /**
     * Creates an instance of NSRecord.
     * 
     * @param values The values to use when creating the NSRecord instance.
     * @return the new record, or null if values is null.
     */
    public static NSRecord createRecord(Namespace ns, IData values) {
        return (values == null) ? null : new NSRecord(ns, values);
    }

    /**
     * Creates an instance of NSRecord.
     * 
     * @param values The values to use when creating the NSRecord instance.
     * @return the new record, or null if values is null.
     */
    public static NSRecord createRecord(Namespace ns, Values values) {
        return (values == null) ? null : new NSRecord(ns, values);
    }
    
    /**
     * Returns a Values representation of this object. The Values object corresponds to an IS document
     * (also known as an IData object) of the following format:
     * <P>
     * IDataraw for NSField.getAsData(), with some or all of the following added:
     * <TABLE CELLSPACING=0>
     * <TR><TD><B>key</B></TD><TD><B>Description</B></TD></TR>
     * <TR>
     * <TD>nanostamp</TD><TD>Timestamp for eventDescription objects which uses nanosecond system time </TD>
     * </TR>
     * <TR>
     * <TD>rec_fields</TD><TD>Fields object - IData-like Format containing the fields present in this record. </TD>
     * </TR>
     * <TR>
     * <TD>rec_closed</TD><TD>boolean - indicates if this record may contain any other field</TD>
     * </TR>
     * <TR>
     * <TD>eventDescription</TD><TD>EventDescription object - IData-like Format</TD>
     * </TR>
     * <TR>
     * <TD>rec_sync_des</TD><TD>boolean - indicates if this record is synced on DES</TD>
     * </TR>
     * <TR>
     * <TD>schemaRegistered</TD><TD>boolean indicates whether this record was registered as a schema</TD>
     * </TR>
     * <TR>
     * <TD>schemaType</TD><TD>QName indicates the record's schema type reference</TD>
     * </TR>
     * <TR>
     * <TD>svc_universal_name</TD><TD>qname - The universal id for this service</TD>
     * </TR>
     * </TABLE>
     */
    public Values getValues() {

        Values[] fieldList = null;

        // build array of field data
        if (fields != null) {
            // Slots keep their positions, so a null field leaves a null slot instead of shifting
            // later entries.
            fieldList = new Values[fields.size()];
            int idx = 0;
            for (final NSField nsField:fields) {
            	if (nsField != null) {
            		fieldList[idx] = nsField.getValues();
            	}
            	idx++;
            }
        }

        // Flags are encoded as "true" or null, so a false flag carries no value. The nanostamp is
        // present only for publishable records and is taken anew on every call, so repeated calls
        // give different output.
        Object[][] o = {
            { KEY_NSR_NANO, (eventDescription != null) ? System.nanoTime() : null }, 
            { KEY_NSR_FIELDS, fieldList }, 
            { KEY_NSR_CLOSED, (closed) ? "true" : null },
            { KEY_NSR_SYNC_DES, (syncToDES) ? "true" : null }, 
            { KEY_NSR_SCHEMA_TYPE, (schemaTypeName != null) ? schemaTypeName.getValues() : null },
            { KEY_NSR_EVENT_DESCRIPTION, (eventDescription != null) ? eventDescription.getValues() : null },
            { "svc_universal_name", (universalName != null) ? universalName.getValues() : null },
            { KEY_NSR_SCHEMA_REGISTERED, (schemaRegistered) ? "true" : null },
            { KEY_NSR_SCHEMA_COMPLIANT, (schemaCompliant) ? "true" : null},
            { KEY_NSR_ELEMENT_WRAPPER, (isElementWrapper) ? "true" : null},
            { KEY_NSR_WRAPPED_ELEMENT, (isWrappedElement) ? "true" : null},
            {KEY_NSR_PRESERVE_TEXT, (preserveText) ? "true" : null },
            { KEY_NSR_ORIGIN_URI, originURI },
            { KEY_NSR_MODIFIABLE, modifiable },
        };
        
        // The counter is written only after a key has been handed out. Readers default it to 0, so
        // an unused counter round-trips.
        if (lastProtobufKey > 0) {
            Object[][] o2 ={
                { KEY_NSR_LAST_PROTOBUF_KEY, lastProtobufKey}
            };
            // Each optional block grows the pair array by copying it into a larger one. The
            // existing pairs keep their order.
            Object[][] tempA = new Object[o.length + 1][2];
            System.arraycopy(o, 0, tempA, 0, o.length);
            System.arraycopy(o2, 0, tempA, o.length, o2.length);
            o = tempA;            
        }

        // Enhanced records also write the model and text settings. preserveText then appears a
        // second time, this time as an explicit "true" or "false" string.
        if (enhanced ) {
            Object[][] o2 = {
                { KEY_NSR_MODEL_TYPE, String.valueOf(modelType) },
                { KEY_NSR_PRESERVE_TEXT, String.valueOf(preserveText) },
                { KEY_NSR_NAMED_TEXT, String.valueOf(namedText) },
                { KEY_NSR_LEADING_TEXT, String.valueOf(leadingText) },
            };
            Object[][] tempA = new Object[o.length + o2.length][2];
            System.arraycopy(o, 0, tempA, 0, o.length);
            System.arraycopy(o2, 0, tempA, o.length, o2.length);
            o = tempA;
        }
         
        // Protobuf settings are written only when the event description has protobuf switched on.
        // setValues reads them back onto the event description.
        if (eventDescription != null && eventDescription.isUseProtoBuf()) {
            Object[][] o2 = {
                {KEY_NSR_ENABLE_PROTOBUF, true},
                {KEY_NSR_PROTOBUF_DESCRIPTOR, eventDescription.getProtoBufDescriptorBytes()}
            };
            Object[][] tempA = new Object[o.length + o2.length][2];
            System.arraycopy(o, 0, tempA, 0, o.length);
            System.arraycopy(o2, 0, tempA, o.length, o2.length);
            o = tempA;

        }
        
        // construct NSField Values
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * NSRecord is initialized using this object. this object corresponds to an IS document of the following
     * format:
     * <P>
     * IDataraw for NSField.getAsData(), with some or all of the following added:
     * <TABLE CELLSPACING=0>
     * <TR><TD><B>key</B></TD><TD><B>Description</B></TD></TR>
     * <TR>
     * <TD>rec_fields</TD><TD>Fields object - IData-like Format containing the fields present in this record </TD>
     * </TR>
     * <TR>
     * <TD>rec_closed</TD><TD>boolean - indicates if this record may contain any other field</TD>
     * </TR>
     * <TR>
     * <TD>eventDescription</TD><TD>EventDescription object - IData-like Format</TD>
     * </TR>
     * <TR>
     * <TD>rec_sync_des</TD><TD>boolean - indicates if this record is synced on DES</TD>
     * </TR>
     * <TR>
     * <TD>schemaRegistered</TD><TD>boolean as a string indicates whether this record was already registered as a schema</TD>
     * </TR>
     * <TR>
     * <TD>schemaType</TD><TD>QName indicates the record's schema type reference</TD>
     * </TR>
     * <TR>
     * <TD>svc_universal_name</TD><TD>qname - The universal id for this service</TD>
     * </TR>
     * </TABLE>
     */
    public void setValues(Values val) {
        super.setValues(val);
        Values temp = val.getValues("svc_universal_name");
        if (temp != null) {
            universalName = QName.create(temp);
        } else {
            universalName = null;
        }
        closed = val.getBoolean(KEY_NSR_CLOSED);
        syncToDES = val.getBoolean(KEY_NSR_SYNC_DES);
        schemaRegistered = val.getBoolean(KEY_NSR_SCHEMA_REGISTERED);

        // mechanism for field references
        Object f = val.get(KEY_NSR_FIELDS);
        Values schemaType = val.getValues(KEY_NSR_SCHEMA_TYPE);
        Values ed = val.getValues(KEY_NSR_EVENT_DESCRIPTION);
        schemaCompliant = val.getBoolean(KEY_NSR_SCHEMA_COMPLIANT);
        isElementWrapper = val.getBoolean(KEY_NSR_ELEMENT_WRAPPER);
        isWrappedElement = val.getBoolean(KEY_NSR_WRAPPED_ELEMENT);
        preserveText = val.getBoolean(KEY_NSR_PRESERVE_TEXT);
        namedText = val.getBoolean(KEY_NSR_NAMED_TEXT);
        leadingText = val.getBoolean(KEY_NSR_LEADING_TEXT);
        // A missing modelType reads as MODEL_UNORDERED.
        modelType = (byte) val.getInt(KEY_NSR_MODEL_TYPE, MODEL_UNORDERED);
        originURI = val.getString(KEY_NSR_ORIGIN_URI);
        // A missing value leaves modifiable null, which isModifiable treats as modifiable.
        modifiable = val.getNonEmptyString(KEY_NSR_MODIFIABLE);          
        lastProtobufKey = val.getInt(KEY_NSR_LAST_PROTOBUF_KEY, 0);
        // A missing field list gives an empty list. Unlike setFromData, a plain Object[] is not
        // accepted here, and any type not handled below throws.
        if ((f instanceof Vector) || (f == null)) {
            fields = createFields((Vector) f);
        } else if (f instanceof ArrayList) {
            fields = createFields((ArrayList) f);
        } else if (f instanceof IData[]) {
            fields = createFields((IData[]) f);
        } else {
            LocalizedExceptionInfo lei =
                new LocalizedExceptionInfo(
                    NS_EXCEPTION_BUNDLE_BASE_NAME,
                    NSExceptionBundle.UNKNOWN_FIELD_TYPE,
                    null);
            throw new RuntimeException(lei.formatMsgOnly());
        }
        // When the values carry no schema type or event description, the current schemaTypeName
        // and eventDescription are kept. The flags above are overwritten either way.
        if (schemaType != null) {
            schemaTypeName = QName.create(schemaType);
        }
        if (ed != null) {
            eventDescription = EventDescription.create(ed);
            
        }
        
        // Protobuf settings live on the event description, so they are applied only when one
        // exists. A descriptor that is not a byte array is ignored.
        if (eventDescription != null) {
            if (val.containsKey(KEY_NSR_PROTOBUF_DESCRIPTOR)) {
                final Object pbd = val.get(KEY_NSR_PROTOBUF_DESCRIPTOR);
                if ( pbd != null && pbd instanceof byte[]) {
                    eventDescription.setProtoBufDescriptorBytes((byte[])pbd);
                }
            }

            if (val.containsKey(KEY_NSR_ENABLE_PROTOBUF)) {
                eventDescription.setUseProtoBuf(val.getBoolean(KEY_NSR_ENABLE_PROTOBUF));
            }

        }     
        // The field list was replaced, so the name map must be rebuilt on the next lookup.
        fieldHash = null;
    }

    /**
     * Returns the publishableDocDataObject representation of this object. The IData object is of the following
     * format:
     * <P>
     * IData for NSField.getAsData(), with some or all of the following added:
     * <TABLE CELLSPACING=0>
     * <TR><TD><B>key</B></TD><TD><B>Description</B></TD></TR>
     * <TR>
     * <TD>nanostamp</TD><TD>Timestamp for eventDescription objects which uses nanosecond system time </TD>
     * </TR>
     * <TR>
     * <TD>rec_fields</TD><TD>Field - IData Format[] containing the fields present in this record </TD>
     * </TR>
     * <TR>
     * <TD>rec_closed</TD><TD>boolean - indicates if this record may contain any other field</TD>
     * </TR>
     * <TR>
     * <TD>eventDescription</TD><TD>EventDescription object - IData-like Format</TD>
     * </TR>
     * <TR>
     * <TD>rec_sync_des</TD><TD>boolean - indicates if this record is synced on DES</TD>
     * </TR>
     * <TR>
     * <TD>schemaRegistered</TD><TD>boolean indicates whether this record registered a schema or not</TD>
     * </TR>
     * <TR>
     * <TD>schemaType</TD><TD>qname - the record's schema type reference name</TD>
     * </TR>
     * <TR>
     * <TD>svc_universal_name</TD><TD>qname - The universal id for this service</TD>
     * </TR>
     * </TABLE>
     */
    public IData getAsData() {

        // Record keys are inserted through one cursor after the base field entries, in the order
        // of the calls below.
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IData[] fieldList = null;

        // build array of field data
        if (fields != null) {
            fieldList = new IData[fields.size()];
            int idx = 0;
            for (final NSField nsField:fields) {
            	if (nsField != null) {
            		fieldList[idx] = nsField.getAsData();
            	}
            	idx++;
            }
        }

        if (eventDescription != null) {
            ic.insertAfter(KEY_NSR_NANO, Long.valueOf(System.nanoTime()));
        }
        ic.insertAfter(KEY_NSR_FIELDS, fieldList);
        ic.insertAfter(KEY_NSR_CLOSED, (closed) ? "true" : null);
        ic.insertAfter(KEY_NSR_SYNC_DES, (syncToDES) ? "true" : null);
        ic.insertAfter(KEY_NSR_SCHEMA_REGISTERED, (schemaRegistered) ? "true" : null);
        if (schemaTypeName != null) {
            ic.insertAfter(KEY_NSR_SCHEMA_TYPE, schemaTypeName.getValues());

        }
        if (eventDescription != null) {
            ic.insertAfter(KEY_NSR_EVENT_DESCRIPTION, eventDescription.getValues());
            if ( eventDescription.isUseProtoBuf()) {
                ic.insertAfter(KEY_NSR_ENABLE_PROTOBUF, true);
                ic.insertAfter(KEY_NSR_PROTOBUF_DESCRIPTOR, eventDescription.getProtoBufDescriptorBytes());
            }
        }
        if(originURI != null) {            
            ic.insertAfter(KEY_NSR_ORIGIN_URI, originURI);
        }
        if(modifiable != null) {            
            ic.insertAfter(KEY_NSR_MODIFIABLE, modifiable);
        }
        
        if (lastProtobufKey > 0) {
            ic.insertAfter(KEY_NSR_LAST_PROTOBUF_KEY, lastProtobufKey);
        }
          
        ic.insertAfter(KEY_NSR_SCHEMA_COMPLIANT, (schemaCompliant) ? "true" : null);
        ic.insertAfter(KEY_NSR_ELEMENT_WRAPPER, (isElementWrapper) ? "true" : null);
        ic.insertAfter(KEY_NSR_WRAPPED_ELEMENT, (isWrappedElement) ? "true" : null);
        // Model and text flags are written only for enhanced records. Unlike in getValues,
        // preserveText is not written at all otherwise.
        if (enhanced ) {
            ic.insertAfter(KEY_NSR_MODEL_TYPE, String.valueOf(modelType));
            ic.insertAfter(KEY_NSR_PRESERVE_TEXT, (preserveText) ? "true" : null);
            ic.insertAfter(KEY_NSR_NAMED_TEXT, (namedText) ? "true" : null);
            ic.insertAfter(KEY_NSR_LEADING_TEXT, (leadingText) ? "true" : null);
        }
        if (universalName != null) {
            ic.insertAfter("svc_universal_name", universalName.getAsData());
        }
        ic.destroy();
        return val;
    }

    /**
     * NSRecord is initialized using this object. the object is of the following format:
     * <P>
     * IData for NSField.setFromData(), with some or all of the following added:
     * <TABLE CELLSPACING=0>
     * <TR><TD><B>key</B></TD><TD><B>Description</B></TD></TR>
     * <TR>
     * <TD>rec_fields</TD><TD>Field -> IData Format[] containing the fields present in this record </TD>
     * </TR>
     * <TR>
     * <TD>rec_closed</TD><TD>boolean - indicates if this record may contain any other field</TD>
     * </TR>
     * <TR>
     * <TD>eventDescription</TD><TD>eventDescription Object -> IData Format</TD>
     * </TR>
     * <TR>
     * <TD>rec_sync_des</TD><TD>boolean - indicates if this record is synced on DES</TD>
     * </TR>
     * <TR>
     * <TD>schemaRegistered</TD><TD>boolean as a string indicates whether this record was already registered as a schema</TD>
     * </TR>
     * <TR>
     * <TD>schemaType</TD><TD>QName as an IData indicates the record's schema type reference</TD>
     * </TR>
     * <TR>
     * <TD>svc_universal_name</TD><TD>qname - The universal id for this service</TD>
     * </TR>
     * </TABLE>
     */
    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();

        // Unlike setValues, a flag changes only when its key is present. Absent keys keep the
        // current value.
        if (ic.first(KEY_NSR_CLOSED)) {
            closed = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_SYNC_DES)) {
            syncToDES = IDataUtil.getBoolean(ic);
        }
        Object f = IDataUtil.get(ic, KEY_NSR_FIELDS);
        IData schemaType = (IData) IDataUtil.get(ic, KEY_NSR_SCHEMA_TYPE);
        IData ed = (IData) IDataUtil.get(ic, KEY_NSR_EVENT_DESCRIPTION);

        // A plain Object[] is also accepted here, and its entries that are not IData are dropped.
        if ((f instanceof Vector) || (f == null)) {
            fields = createFields((Vector) f);
        } else if (f instanceof ArrayList) {
            fields = createFields((ArrayList) f);
        } else if (f instanceof IData[]) {
            fields = createFields((IData[]) f);
        } else if (f instanceof Object[]) {
            fields = createFields((Object[]) f);
        } else {
            LocalizedExceptionInfo lei =
                new LocalizedExceptionInfo(
                    NSExceptionBundle.class,
                    NSExceptionBundle.UNKNOWN_FIELD_TYPE,
                    null);
            throw new RuntimeException(lei.formatMsgOnly());
        }

        if (schemaType != null) {
            schemaTypeName = QName.create(schemaType);
        }
        if (ed != null) {
            eventDescription = EventDescription.create(ed);
        }
        if (ic.first(KEY_NSR_SCHEMA_REGISTERED)) {
            schemaRegistered = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_SCHEMA_COMPLIANT)) {
            schemaCompliant = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_ELEMENT_WRAPPER)) {
            isElementWrapper = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_WRAPPED_ELEMENT)) {
            isWrappedElement = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_PRESERVE_TEXT)) {
            preserveText = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_NAMED_TEXT)) {
            namedText = IDataUtil.getBoolean(ic);
        }
        if (ic.first(KEY_NSR_LEADING_TEXT)) {
            leadingText = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_ORIGIN_URI)) {
            originURI = IDataUtil.getString(ic);
        }
        // An absent key resets modifiable to "true", where setValues would leave it null. Both
        // read as modifiable.
        if (ic.first(KEY_NSR_MODIFIABLE)) {
	        modifiable = IDataUtil.getNonEmptyString(ic, KEY_NSR_MODIFIABLE);
        } else {
        	// no modifiable key: default to modifiable
        	modifiable = "true";
        }

        if (ic.first(KEY_NSR_MODEL_TYPE)) {
            modelType = (byte) IDataUtil.getInt(ic, MODEL_UNORDERED);
        }
        if (ic.first(KEY_NSR_LAST_PROTOBUF_KEY)) {
            lastProtobufKey = IDataUtil.getInt(ic, 0);
        }

        // universalName is cleared when absent, unlike most other settings here.
        IData temp = (IData) IDataUtil.get(ic, "svc_universal_name");
        if (temp != null) {
            universalName = QName.create(temp);
        } else {
            universalName = null;
        }

        if (eventDescription != null) {
            if (ic.first(KEY_NSR_PROTOBUF_DESCRIPTOR)) {
                final Object pbd =  IDataUtil.get(ic,KEY_NSR_PROTOBUF_DESCRIPTOR);
                if (pbd  instanceof byte[]) {
                    eventDescription.setProtoBufDescriptorBytes((byte[])pbd);
                }
            }

            if (ic.first(KEY_NSR_ENABLE_PROTOBUF)) {
                eventDescription.setUseProtoBuf(IDataUtil.getBoolean(ic));
            }


        }
        
        ic.destroy();
        fieldHash = null;
    }

    public boolean isDisableProtoBuf() {  return ! isUseProtoBuf();  }
     
    public boolean isUseProtoBuf() {  
        if (eventDescription == null) return false;
        return eventDescription.isUseProtoBuf(); 
    }
    
    /**
     * Return next Protobuf key 
     */
    public synchronized int getNextProtobufKey() {
        // The pre-increment runs under the instance lock, so concurrent callers never receive the
        // same key. Starting from 0, the first key handed out is 1.
        return ++lastProtobufKey;
    }
    
    public void setDisableProtoBuf(boolean disable) { setUseProtoBuf(! disable); }
    
    public void setUseProtoBuf(boolean use) {  
        if (eventDescription != null) eventDescription.setUseProtoBuf(use);
    }

    public void setProtoBufDescriptorBytes(byte[] pbd) {
        if (eventDescription != null) {
            eventDescription.setProtoBufDescriptorBytes(pbd);
        }
    }

    public byte[] getProtoBufDescriptorBytes() {
        if (eventDescription != null) {
            return eventDescription.getProtoBufDescriptorBytes();
        }
        return null;
    }

    public Descriptors.Descriptor getProtoBufDescriptor() {
        final String pbname = (getNSName() != null) ? getNSName().toString() : "";
        return eventDescription.getProtoBufDescriptor(pbname);
    }

    public boolean isProtobuf() {
        if (eventDescription == null) return false;
        // Both descriptor bytes and the protobuf switch are required.
        return eventDescription.getProtoBufDescriptorBytes() != null && isUseProtoBuf();
    }

    /*
     * From the fields IData[] array, create an NSField[] array with the
     * correct Accessors and place them into the record.
     */
    private ArrayList<NSField> createFields(IData[] v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        final ArrayList<NSField> nv = new ArrayList<NSField>(v.length);
        // NSField.create may return null, and such entries are skipped, so the list can be shorter
        // than the input. Each kept field is parented to this record.
        for(final IData idata:v) {
            final NSField fld = NSField.create(ns, idata);
            if (fld != null) {
            	fld.setParent(this);
            	nv.add(fld);
            }
        }
        return nv;
    }

    /*
     * From the fields Object[] array, create an NSField[] array with the
     * correct Accessors and place them into the record.
     */
    private ArrayList<NSField> createFields(Object[] array) {
        if (array == null) {
            return new ArrayList<NSField>();
        }
        final ArrayList<NSField> nv = new ArrayList<NSField>(array.length);
        for(final Object o:array) {
            NSField fld = null;
            // Entries that are not IData, null included, are dropped.
            if (o instanceof IData) {
                fld = NSField.create(ns, (IData) o);
            }
            if (fld != null) {
            	fld.setParent(this);
            	nv.add(fld);
            }
        }
        return nv;
    }

    /*
     * From the fields Vector, create an NSField[] array with the
     * correct Accessors and place them into the record.
     */
    private ArrayList<NSField> createFields(Vector v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        final int vSize = v.size();
        final ArrayList<NSField> nv = new ArrayList<NSField>(vSize);
        for (int i =0; i< vSize; i++) {
            final Object o = v.get(i);
            NSField fld = null;
            if (o instanceof IData) {
                fld = NSField.create(ns, (IData) o);
            }
            if (fld != null) {
            	fld.setParent(this);
                nv.add(fld);
            }
        }
        return nv;
    }

    /*
     * From the fields ArrayList, create an NSField[] array with the
     * correct Accessors and place them into the record.
     */
    private ArrayList<NSField> createFields(ArrayList v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        final int vSize =v.size();
        final ArrayList nv = new ArrayList<NSField>(vSize);
        for (int i =0; i < vSize; i++) {
            final Object o = v.get(i);
            NSField fld = null;
            if (o instanceof IData) {
                fld = NSField.create(ns, (IData) o);
            }
            if (fld != null) {
            	fld.setParent(this);
                nv.add(fld);
            }
        }
        return nv;
    }


    /**
     * Create the map of fields by name; the first field of a given name wins.
     */
    synchronized private void createFieldHash() {
	    if(fields == null) {
	    	fieldHash = new TreeMap();
	    	return;
	    }

		final int fSize = fields.size();
		TreeMap myFieldHash = new TreeMap();
		// Walking from the last field to the first lets earlier fields overwrite later ones that
		// share a name, so the map ends up holding the first field of each name, the same one the
		// linear scan in getFieldByNameUnsynchronized returns. With fields [a, b, a'], a' is put
		// first and then replaced by a.
		for (int i = fSize - 1; i >= 0; i--) {
			final NSField fld = fields.get(i);
			myFieldHash.put(fld.getName(), fld);
		}
		// The map is filled in a local and published in one assignment, so readers of fieldHash
		// never see a half-filled map.
		fieldHash = myFieldHash;
    }

    /**
     * Retrieve options for this type.
     */
    public String[] getStringOptions() {
        return null;
    }

    /**
     * Retrieve options for this type.
     */
    public IData[] getValueOptions() {
        return (options instanceof IData[]) ? (IData[]) options : null;
    }

    /**
     * Retrieve fields of this record, synchronized on the field list when configured.
     */
    public NSField[] getFieldNodes() {
    	if(shouldSynchronize) {
	        synchronized(fields) {
	            return getFields();
	        }
    	} else {
            return getFields();
    	}
    }

    /**
     * Retrieve fields of this record. If this is a wrapper for an element, retrieve the fields of this element
     * (rather than the element itself).
     */
    public NSField[] getFields() {
        if (isElementWrapper) {
            // An element wrapper holds exactly one field, the wrapped record at index 0, and
            // forwards to it. That field must be an NSRecord.
            final NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.getFields();
        }
        return (fields == null) ? null : fields.toArray(new NSField[fields.size()]);
    }

    /**
     * Get actual fields, don't look inside element wrappers.  
     */
	public NSField[] getActualFields() {
        return (fields == null) ? null : fields.toArray(new NSField[fields.size()]);
	}

    public int getFieldCount() {
    	if(shouldSynchronize) {
	        synchronized(fields) {
	            return getFieldCountUnsychronized();
	        }
    	} else {
            return getFieldCountUnsychronized();
    	}
    }

    private int getFieldCountUnsychronized() {
        if (isElementWrapper) {
            return ((NSRecord) fields.get(0)).getFieldCount(); // there's only one actually
        }
        return (fields == null) ? 0 : fields.size();
    }

    /**
     * Like getFieldCount, but do not cross into an element wrapper.  
     */
    public int getActualFieldCount() {
    	if(shouldSynchronize) {
	        synchronized(fields) {
	        	return getActualFieldCountUnsychronized();
	        }
    	} else {
    		return getActualFieldCountUnsychronized();
    	}
    }
    

    private int getActualFieldCountUnsychronized() {
        return (fields == null) ? 0 : fields.size();
    }




    /**
     * Get a field by name.
     */
    public NSField getFieldByName(String name) {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.getFieldByName(name);
        }
        // The wrapper redirect happens before any lock is taken, so the lock that is used belongs
        // to the wrapped record.
        if(shouldSynchronize) {
	        synchronized(fields) { 
	            return getFieldByNameUnsynchronized(name); 
	        }
        } else {
        	// Without the lock the lazily built name map is used. With the lock the list is
        	// scanned directly. Both paths return the first field of the name.
        	return getFieldByNameHash(name);
        }

    }
    
    public Annotation[] getAnnotations() {
        // A new pair of annotations is built on every call.
        return new Annotation[]{new Annotation(this, "EventId"), new Annotation(this, "EventTime")};
    }

    
    /**
     * The cached event is transient, so it is not kept when the record is serialized.
     */
    public Object getCachedDESEvent() {
		return desEvent;
	}

	public void setCachedDESEvent(Object des) {
		desEvent = des;
	}

    private NSField getFieldByNameUnsynchronized(String name) {
        if(fields == null) return null;
		final int iSize = fields.size();
        for (int i =0; i <iSize; i++) {
            final NSField nsf = fields.get(i);
            final String nm = nsf.getName();
            if ((nm != null) && nm.equals(name)) {
                return nsf;
            }
        }
        return null;
    }

    private NSField getFieldByNameHash(String name) {
        TreeMap hash = fieldHash;
        while(hash == null) {
        	createFieldHash();
        	hash = fieldHash;
        }
		return (NSField) hash.get(name);
    }

    /**
     * Return all fields with matching names. 
     */
    
    public NSField[] getFieldsByName(String name) {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.getFieldsByName(name);
        }
        final ArrayList v;
    	if(shouldSynchronize) {
	        synchronized(fields) {
	            v = getFieldsByNameUnsynchronized(name);
	        }
    	} else {
            v = getFieldsByNameUnsynchronized(name);    		
    	}
    	// No match gives null, never an empty array.
    	return (v == null || v.isEmpty()) ? null : (NSField[])v.toArray(new NSField[v.size()]);
    }

    private ArrayList getFieldsByNameUnsynchronized(String name) {
        if (fields == null || fields.isEmpty()) return null;
        if (isElementWrapper) {
            return ((NSRecord) fields.get(0)).getFieldsByNameUnsynchronized(name);
        }
		final ArrayList v = new ArrayList(fields.size());
		final int iSize = fields.size();
        for (int i =0; i <iSize; i++) {
           final  NSField nsf = fields.get(i);
            final String nm = nsf.getName();
            if ((nm != null) && nm.equals(name)) {
            	v.add(nsf);
            }
        }
        return v;
    }

    /**
     * Return TRUE if this record is closed.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Return TRUE if this record is synced to DES.
     */
    public boolean isSyncToDES() {
        return syncToDES;
    }

    /**
     * Whether instances of type must be schema compliant.
     */
    public boolean isSchemaCompliant() {
        return schemaCompliant;
    }

    /**
     * Whether any text between elements should be preserved.
     */
    public boolean isPreserveText() {
        return preserveText;
    }

    /**
     * Whether non-white space text is allowed. 
     * Different than isPreserveText for elements if we are holding on to the "special" record. 
     * In that case, use the underlying record's setting. 
     */
    public boolean isMixedText() {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.isPreserveText();
        } 
        return isPreserveText();
    }    

    /**
     * Whether this element or type is abstract. 
     * Different than isNamedText for elements if we are holding on to the "special" record. 
     * In that case, use the underlying record's setting. 
     */
    public boolean isAbstract() {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            // Abstractness is stored in namedText. setAbstract and setNamedText write the same
            // flag, so isAbstract and isNamedText always agree on one record.
            return r.isNamedText();
        } 
        return isNamedText();
    }    

    /**
     * Whether named text should be collected for a wrapped value.
     */
    public boolean isNamedText() {
        return namedText;
    }

    public boolean isLeadingText() {
        return leadingText;
    }
    
    
    /**
     * Different than getModelType for elements if we are holding on to the "special" record. 
     * In that case, use the underlying record's setting. 
     */
    public byte modelType() {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            if (r instanceof NSRecordRef) {
                // Reading the stored modelType field of a reference would bypass its forwarding,
                // so the method is called instead.
                return r.modelType(); //ref is proxy to this
            }
            return r.modelType;
        }
        return modelType;
    }
    
    /**
     * Return the role of this record.
     */
    public byte role() {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.role();
        }
        return super.role();
    }

    public String modelTypeName() {
        // modelType() must be in 0..9. Any other stored byte makes this index throw
        // ArrayIndexOutOfBoundsException.
        return modelNames[modelType()];
    }

    /**
     * Returns the position of name in modelNames, which equals the matching MODEL_ constant.
     * "choice" gives 2, and an unknown or null name gives -1.
     */
    public static int getModelType(String name) {
        int mod = -1;
        for (final String s:modelNames) {
            mod++;
            if (s.equals(name)) return mod;
        }
        return -1;
    }

    public boolean isCanonicalModelType() {
        final String modelTypeName = modelTypeName();
        // Every model except unordered counts as canonical. A wrapper answers for its wrapped
        // record.
        return (modelTypeName != null) && !modelTypeName.equals("unordered"); //$NON-NLS-1$
    }

    public NSField getSelectedField() {

        return currentField;
    }
    /**
     * Built once per record, under the instance lock.
     */
    public synchronized EnhancedRecordMap getEnhancedRecordMap() {
        if (enhMap == null) {
            enhMap = new EnhancedRecordMap(this);
        }
        return enhMap;
    }

    public synchronized HashMap<String, Integer> getFieldOrderMap() {
        if(orderMap != null) {
        	return orderMap;
        }
        // The map is cached on the first call, and the add, insert, remove and reorder methods
        // here do not clear it. Non-XML records get null and nothing is cached. If two fields
        // share a name, the later position wins.
        if(!isXml()) return null;
        orderMap = new HashMap<String, Integer>();
        int index = 0;
        for(final NSField f:getFields()) {
        	orderMap.put(f.getName(), index++);
        }
        return orderMap;
    }
    /**
     * Set options for this Type.
     */
    public void setValueOptions(IData[] val) {
        options = val;
    }
    // ---------------------------------------------
    // Field Methods
    // ---------------------------------------------

    /**
     * Add a field to this record.
     */
    public NSField addField(String name, int type, int dim) {
        return addField(name, type, dim, null);
    }

    /**
     * Add a field to this record.
     */
    public NSField addField(String name, int type, int dim, String nsname) {
        NSField field = createField(name, type, dim, nsname);
		return addField(field);
    }

	public NSField createField(String name, int type, int dim, String nsname) {
		return NSRecordUtil.createField(name, type, dim, getNamespace(),nsname);
	}

	public NSField addField(NSField field) {
        synchronized (fields) {
        	if(field == null) return null;
        	// New fields take on the enhanced state of the record they join.
        	if(enhanced) {
        		field.setEnhanced(true);
        	}
        	field.setParent(this);
            if (fields == null) {
                fields = new ArrayList<NSField>();
            }
            fields.add(field);
            // Dropping the cached name map makes the next unsynchronized lookup rebuild it with
            // the new field included.
            fieldHash = null;
			return field;
        }
	}

    public NSField insertFieldAt(NSField field, int index) {
        synchronized (fields) {
        	if(field == null) return null;
        	field.setParent(this);
            if (fields == null) {
                fields = new ArrayList<NSField>();
            }
            fields.add(index, field);
            fieldHash = null;
			return field;
        }
    }


    /**
     * Remove a field from this record.
     */
    public void removeField(NSField field) {
    	if(fields == null) return;
        synchronized (fields) {
            // Removes the first element equal to field. Nothing happens if it is absent.
            fields.remove(field);
            fieldHash = null;
        }
    }

	/**
	 * Remove all fields from this record.
	 */
	public void removeAllFields() {
		if(fields == null) return;
		synchronized (fields) {
			fields.clear();
			fieldHash = null;
		}
	}
    
	public void orderField(NSField field, int index)
	{
		if(fields == null) return;
		synchronized (fields)
		{
			// An offset that falls outside the list makes add throw before anything has changed.
			// The exception is swallowed and the order stays as it was.
			try
			{
				int idx = fields.indexOf(field);
				if(idx >= 0)
				{
					// Here index is an offset from the field's current position, not a target
					// slot. Moving forward, the insert lands after the old slot, so the old slot
					// can be removed unchanged. For [a, b, c, d], moving b by 2 inserts at 3 to
					// give [a, b, c, b, d], and removing slot 1 leaves [a, c, b, d].
					int newIdx = idx+index;				
					if(newIdx > idx)
					{				
						fields.add(newIdx, field);
						fields.remove(idx);
					}
					else if(newIdx < idx)
					{
						// Inserting before the old slot pushes it one place right, hence idx + 1.
						// For [a, b, c, d], moving d by -2 gives [a, d, b, c, d] and then [a, d,
						// b, c].
						fields.add(newIdx, field);	
						fields.remove(idx+1);
					}
				}
			}
			catch(Exception e)
			{
				// nothing to do
			}
		}
	}
    /**
     * Modify whether this record is closed.
     */
    public void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    /**
     * Modify whether this record is synced to DES.
     */
    public void setSyncToDES(boolean isSync) {
        syncToDES = isSync;
    }
    /**
     * Whether instances of type must be schema compliant.
     */
    public void setSchemaCompliant(boolean b) {
        schemaCompliant = b;
    }

    /**
     * Whether any text between elements should be preserved.
     */
    public void setPreserveText(boolean b) {
        preserveText = b;
    }

    /**
     * Whether non-white space text is allowed.
     */
    public void setMixedText(boolean b) {
        // setMixedText and setPreserveText write the same flag.
        preserveText = b;
    }
    /**
     * Whether this element or type is abstract. 
     */
    public void setAbstract(boolean b) {
        namedText = b;
    }
    /**
     * Whether named text should be collected for a wrapped value.
     */
    public void setNamedText(boolean b) {
        namedText = b;
    }

    public void setLeadingText(boolean b) {
        leadingText = b;
    }

    /**
     * Set the model type. For non-XML records a change of model type clears the fields.
     */
    public void setModelType(int i) {
        // For a non-XML record that has fields, actually changing the model type discards those
        // fields. Setting the same type, or any change on an XML record, keeps them.
        if (!isXml() && (modelType != i) && (fields != null) && (!fields.isEmpty())) {
            fields = new ArrayList<NSField>();
        }
        modelType = (byte)i;
        // Any model other than unordered marks the record enhanced. That decides whether getValues
        // and getAsData write the model and text settings, and whether addField marks new fields
        // enhanced.
        enhanced = (modelType != MODEL_UNORDERED);
    }
    
    public void setWrapper(boolean b) {
        isElementWrapper = b;
    }
    
    public void setWrapped(boolean b) {
        isWrappedElement = b;
    }

    public void setSelectedField(NSField field) {

        currentField = field;
    }

    // ---------------------------------------------
    // Static Methods
    // ---------------------------------------------
  
    public static NSField createFromSample(Object value) {
        return NSRecordUtil.createFromSample(null, value, null);
    }
    public static NSField createFromSample(Object o, String name) {
        return NSRecordUtil.createFromSample(null, o, name);
    }
    public static NSField createFromSample(Namespace ns, Object o, String name) {
        return NSRecordUtil.createFromSample(ns, o, name);
    }

    // ---------------------------------------------
    // Object Methods
    // ---------------------------------------------
	
	public void reorderField(NSField field, int index)
	{
		if(fields == null) return;
		synchronized (fields)
		{
			try
			{	
					int idx = fields.indexOf(field);
					// Here index is the absolute target slot, and it must be below the current
					// size, otherwise nothing happens. Because the field is removed first and then
					// inserted, it ends exactly at index: [a, b, c, d] with b moved to 3 gives [a,
					// c, d, b].
					if (idx > -1 && idx!=index)
					{
						if(index < fields.size()) {
							fields.remove(idx);
							fields.add(index, field);
						}
					}			
			}
			catch(Exception e)
			{
				
			}
		}		
	}
	
	/**
	 * Find the field at the given path in this record.
	 */
	public NSField findFromPath(String path){
		return NSRecordWmPathProcessor.get(this, path);
	}
	
	/**
	 * Merge another record into this record.
	 */
	public void mergeRecord(NSRecord record){
		NSRecordUtil.mergeRecord(record,this);
	}
    
	/**
	 * Create the fields along the given path in this record.
	 */
	public void mergePath(String fieldPath, Namespace ns){
		NSRecord.mergePath(this, fieldPath, ns);
	}

	/**
	 * Return the field that matches the criteria in this record. Do not check the content field.
	 */
	public NSField getField(String name, int type, int dim) {
	    if(shouldSynchronize) {
	        synchronized(fields) {
	            return getFieldUnsychronized(name, type, dim);
	        }
	    } else {
	    	return getFieldHash(name, type, dim);
	    }
	}

    private NSField getFieldUnsychronized(String name, int type, int dim) {
        if(fields == null) return null;
        final int iSize =fields.size();
        for (int i = 0; i<iSize; i++) {
            final NSField field = fields.get(i);
            final String nm = field.getName();
            if ((nm != null) && nm.equals(name) && (type == field.getType()) && (dim == field.getDimensions())) {
                return field;
            }

        }
        return null;
    }

    private NSField getFieldHash(String name, int type, int dim) {
        if(fields == null) return null;
        final NSField field = getFieldByNameHash(name);
        if (field == null) return null;
        if (type == field.getType() && dim == field.getDimensions()) {
            return field;
        }
        // The name map holds only the first field of each name. When that field has the wrong type
        // or dimensions, a later field with the same name may still match, so the full scan runs
        // as a fallback.
        return getFieldUnsychronized(name, type, dim);
    }
    
    /**
     * Get a field by index.
     */
    public NSField getField(int index) {
        if (isElementWrapper) {
            NSRecord r = (NSRecord) fields.get(0); // should only be one field here
            return r.getField(index);
        }
        
        // Out-of-range indexes give null.
        return (fields == null || index< 0 || index >=fields.size()) ? null : fields.get(index);
    }

    /**
     * getField without redirecting to the underlying field of an element.  
     */
    public NSField getActualField(int index) {
    	return (fields == null || index< 0 || index >= fields.size()) ? null : fields.get(index);
    }

    /**
     * Remove a field by index.
     */    
    public void removeField(int index) {
    	if(fields == null) return;
        synchronized (fields) {
        	// Out-of-range indexes are ignored, not thrown.
        	if(index < 0 || index >= fields.size()) return;
            fields.remove(index);
            fieldHash = null;
        }
    }

    /**
     * Merge a field into the given record.
     */
    
	public static void mergeField(NSRecord record, NSField field) {
		// The record serves as its own recursion guard.
		mergeField(record, field, record);
	}
	private static void mergeField(NSRecord record, final NSField field, 
			NSRecord possibleRecursiveRecord) {
		NSRecordUtil.mergeField(field, record, possibleRecursiveRecord);
	}
	
    public static void deletePath(NSRecord record, String path){
    	NSRecordWmPathProcessor.delete(record, path);
    }

	public static void mergePath(NSRecord record, String path, Namespace ns) {
		NSRecordWmPathProcessor.create(record, path);
	}
	
	
	public static NSField findFromPath(NSRecord record, String path) {
		return NSRecordWmPathProcessor.get(record, path);
	}

	public NSField findFromPathName(String path) {
		return NSRecordWmPathProcessor.getByPathName(this,path);
	}

    // ---------------------------------------------
    // Object Methods
    // ---------------------------------------------

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append(super.toString());
        sb.append("}[M=");
        // Uses the stored modelType directly, not the wrapper-aware modelType().
        sb.append(modelNames[modelType]);
        sb.append(']');        
        sb.append(fields);
        return sb.toString();
    }

    // ---------------------------------------------
    // Clone Methods
    // ---------------------------------------------

    /**
     * Clone this object
     */
    public Object clone() {
    	NSRecord clone = (NSRecord)super.clone();

    	if(fields != null) {
    		if(shouldSynchronize) {
		        synchronized(fields) {
		        	// Only the list is copied, and the clone shares the NSField objects with this
		        	// record. When synchronization is on, the copy is taken under the list's lock,
		        	// so a concurrent addField or removeField cannot change the list during the
		        	// copy.
		        	clone.fields = (ArrayList)fields.clone();
		        }
    		} else {
	        	clone.fields = (ArrayList)fields.clone();
    		}
    	}

    	if(eventDescription != null) {
    		// The event description is cloned so that publish and protobuf settings changed on the
    		// clone do not reach this record.
    		clone.eventDescription = (EventDescription)eventDescription.clone();
    	}

    	return clone;
    }
    
    /**
     * Fast clone this object; the field list is copied, not the fields.  
     */
    public Object fastClone() {
    	NSRecord clone = (NSRecord)super.fastClone();

    	if(fields != null) {
    		if(shouldSynchronize) {
		        synchronized(fields) {
		        	clone.fields = (ArrayList)fields.clone();
		        }
    		} else {
	        	clone.fields = (ArrayList)fields.clone();
    		}
    	}

    	if(eventDescription != null) {
    		clone.eventDescription = (EventDescription)eventDescription.clone();
    	}

    	return clone;
    }

    
    /**
     * Deep clone this object.  
     */
    public Object deepClone() {
		return deepClone(new HashMap<NSName, NSRecord>(), false);
	}
    
    /**
     * Deep clone this object.  
     */
    public Object deepClone(boolean cloneContentType) {
		return deepClone(new HashMap<NSName, NSRecord>(), cloneContentType);
	}
    
	protected NSRecord deepClone(HashMap<NSName, NSRecord> stack, boolean cloneContentType) {
		final NSName nsname = getNSName();
		NSRecord clone;
		NSRecord clone2;
		if(cloneContentType) {
			clone = (NSRecord)clone();
			clone2 = (NSRecord)clone();
		} else {
			clone = (NSRecord)fastClone();
			clone2 = (NSRecord)fastClone();
		}
		if(nsname != null) {
			// A second, separate clone is stored under this record's name before the children are
			// cloned. The map is passed down to every nested record's deepClone, so nested records
			// can see which named records have already been entered.
			stack.put(nsname, clone2);
		}
		
		// Uses the actual count, so an element wrapper clones its own single field and not the
		// wrapped record's fields.
		final int count = getActualFieldCount();
		if(count == 0) return clone;
		// fastClone and clone copy only the field list, so at this point the clone still holds
		// this record's field objects. Clearing the list and adding fresh copies stops the two
		// records from sharing fields. addField also re-parents each copy to the clone.
		clone.removeAllFields();
        for (int i = 0; i < count; i++) {
        	NSField field = getActualField(i);
        	if(field instanceof NSRecord) {
        		field = ((NSRecord)field).deepClone(stack, cloneContentType);
        	} else {
        		if(cloneContentType) {
        			field = (NSField)field.deepClone();
        		} else {
        			field = (NSField)field.fastDeepClone();
        		}
        	}
        	clone.addField(field);
        }
		return clone;
	}

    /**
     * Deep clone this object.  Content type is a shallow copy.
     */
	public NSRecord deepCloneForDeveloper() {
		NSRecord clone = (NSRecord)clone();
		final int count = getActualFieldCount();
		if(count == 0) return clone;
		clone.removeAllFields();
        for (int i = 0; i < count; i++) {
        	NSField field = getActualField(i);
        	if(field instanceof NSRecord) {
        		field = ((NSRecord)field).deepCloneForDeveloper();
        	} else {
        		field = (NSField) field.fastClone();
        	}
        	clone.addField(field);
        }
		return clone;
	}

	public boolean isIdenticalTo(NSRecord anotherRecord) {
		if(anotherRecord == null) return false;
		// Identity means the same NSName instance, compared by reference. An unnamed record is
		// never identical to anything, itself included.
		return (this.getNSName() != null && this.getNSName() == anotherRecord.getNSName());
	}


    /**
     * QName setter for the schemaTypeName.
     */
    public void setSchemaTypeName(QName schemaTypeName) {
        this.schemaTypeName = schemaTypeName;
    }

    /**
     * QName getter for the schemaTypeName.
     */
    public QName getSchemaTypeName() {
        return schemaTypeName;
    }

    /**
     * Setter for the schemaRegistered property.
     */
    public void setSchemaRegistered(boolean b) {
        schemaRegistered = b;
    }
    
    /**
     * Getter for the schemaRegistered property.
     */
    public boolean isSchemaRegistered() {
        return schemaRegistered;
    }
    
    /**
     * Wrapper refers to the NSRecord of an Element. 
     * 
     * @return boolean
     */
    public boolean isWrapper() {
        return isElementWrapper;
    }
    
    /**
     * Wrapped refers to the NSRecord within an Element. 
     * 
     * @return boolean
     */
    public boolean isWrapped() {
        return isWrappedElement;
    }

    public HashMap<String, NSField> getLocalElements() {
        if (isElementWrapper) {
            return  ((NSRecord) fields.get(0)).getLocalElements(); // should only be one field here
        }
	    if (localElements != null) {
	        return localElements;
	    }
        // Once built, the map is cached. Records without XML content get null and nothing is
        // cached.
        if (!isXmlContent) {
            return null;
        }

        //build the map
        localElements = new HashMap<String, NSField>();
        addLocalElements(this);
        return localElements;
    }
    
    /**
     * Collect element instances of the record, descending into content records.
     */
    private void addLocalElements(NSRecord r) {
        // Uses getFields, so a wrapper contributes its wrapped record's fields. Fields with role 1
        // are stored under their partial name, a later one replacing an earlier one with the same
        // name. Fields with role 7 are descended into, and all others are skipped.
        final NSField[] fields = r.getFields();
        for (final NSField f:fields) {
            if (f.role() == ROLE_ELEMENT) {
                localElements.put(f.getPartialName(), f);
            } else  if (f.role() == ROLE_GROUP) {
                addLocalElements((NSRecord)f);
            }
        }
        
    }
    
    /**
     * @return the origin URI.
     */
    public String getOriginURI() {
        return originURI;
    }

    /**
     * Sets the origin URI.
     */
    public void setOriginURI(String originURI) {
        this.originURI = originURI;
    }
    
    public boolean isModifiable() {
    	// Only null or exactly "true" count as modifiable. "false", "TRUE" or any other text does
    	// not.
    	return modifiable == null || modifiable.equals("true"); //$NON-NLS-1$
    }
    public void setModifiable(boolean modifiable) {
    	this.modifiable = Boolean.toString(modifiable);
    }

    /** Whether the document type may be used outside the assets it was made with; true unless set. */
    public boolean isPublic() {
    	return isPublic;
    }

    public void setPublic(boolean isPublic) {
    	this.isPublic = isPublic;
    }
    
  /**
   * Each search restarts from the previous hit. The result is null when nothing matches.
   */
  public NSField[] findAll(String test, boolean isCase, boolean isWholeWord, boolean includeStart) {
    	final ArrayList nodes = new ArrayList();
    	NSField found = find(test, null, isCase, isWholeWord, includeStart);
    	while(found != null) {
    		nodes.add(found);
    		found = find(test, found, isCase, isWholeWord, false);
    	}
     	return (nodes.isEmpty()) ? null : (NSField[])nodes.toArray(new NSField[nodes.size()]);
    }

    public NSField find(String test, NSField start, boolean isCase, boolean isWholeWord, boolean includeStart) {
       	if(test == null) return null;
      	if (!isCase) {
       		// In a case-insensitive search, both the pattern and each candidate name are
       		// upper-cased in the default locale before comparing.
       		test = test.toUpperCase(Locale.getDefault());
    	}
       	// The pattern is split on "/". The last token names the field, and earlier tokens must
       	// name its ancestors, nearest last: "order/item" finds fields named item whose parent is
       	// named order. A pattern of just "/" stays as one token, and StringTokenizer drops the
       	// empty segment in "a//b".
       	final String tokens[] = getTokens(test);
       	if(tokens.length == 0) return null;
    	test = tokens[tokens.length-1];
    	if(start == null) {
    		start = this;
    	}
    	// With includeStart the starting field is itself a candidate. Otherwise the search begins
    	// after it.
    	if(includeStart && test(start.getName(), test, isCase, isWholeWord)) {
    		if(tokens.length == 1) {
    			return start;
    		}
    		if(checkPath(start, tokens, isCase, isWholeWord)) {
    			return start;
    		}
    	}
    	NSField fndField;
    	// A hit whose ancestors do not match becomes the new start, so traversal resumes after it
    	// until a full match is found or the tree ends.
    	while(true) {
    		fndField = find(test, start, isCase, isWholeWord);
	        if(fndField == null) return null;
    		if(tokens.length == 1) {
    			return fndField;
    		}
    		start = fndField;
    		if(checkPath(fndField, tokens, isCase, isWholeWord)) {
    			return fndField;
    		}
    	}
    }

    boolean checkPath(NSField fndField, String[] tokens, boolean isCase, boolean isWholeWord) {
    	// Climbs one parent per remaining token, from the last-but-one token toward the first.
    	// Only that many ancestors are checked, so "order/item" also matches inside an order that
    	// is nested deeper.
    	for(int i=tokens.length-2; i>=0; i--) {
    		NSRecord rec = fndField.getParentRecord();
    		if(rec == null) {
    			return false;
    		}
    		String testName = rec.getName();
    	    // An unnamed record whose parent is a reference takes the reference's name for
    	    // matching.
    	    if(testName == null && (rec.getParentRecord() instanceof NSRecordRef)) {
    	        testName = rec.getParentRecord().getName();
    	    }
    		if(!test(testName, tokens[i], isCase, isWholeWord)) {
    			return false;
    		}
    		fndField = rec;
    	}
    	return true;
    }
    String[] getTokens(String str) {
    	if(str.equals("/")) { //$NON-NLS-1$
    		final String[] tokens = { str };
    		return tokens;
    	}
      	final StringTokenizer tknzr = new StringTokenizer(str, "/"); //$NON-NLS-1$
       	final String[] tokens = new String[tknzr.countTokens()];
       	int i = 0;
       	while(tknzr.hasMoreTokens()) {
      		tokens[i] = tknzr.nextToken();
       		i++;
       	}
    	return tokens;
    }
    
    NSField find(String test, NSField start, boolean isCase, boolean isWholeWord) {
       	HashMap recurs = null;
    	// The map of visited references is needed only when references can lead back into
    	// themselves. Otherwise it stays null and nothing is tracked.
    	if(this.isRecursive()) {
	       	recurs = new HashMap();
    	}
    	while(true) {
	       	start = getNextField(start, recurs);
	    	if(start == null) return null;
    		final String compare = start.getName();
    		if(test(compare, test, isCase, isWholeWord)) {
    			return start;
    		}
    	}
    }
    /**
     * Depth-first pre-order: a record's first field comes next, then its siblings, then the
     * siblings of its ancestors.
     */
    private NSField getNextField(NSField current, HashMap recurs) {
    	NSField next;
		// A reference's target is parented to the reference, so climbing back up from the target's
		// fields passes through it. When tracking is on, a reference already on the current path
		// is not entered again, and its children are skipped.
		if(current instanceof NSRecordRef) {
    		((NSRecordRef)current).getNSRecord().setParent((NSRecord)current);
	        if(recurs != null) {
	        	final String refName = ((NSRecordRef)current).getTargetName().getFullName();
	        	if(recurs.containsKey(refName)) {
	        		return getNextRecurs(current, recurs);
	        	} else {
	    	       	recurs.put(refName, current.getPath());
	        	}
	        }
        }
		if(current instanceof NSRecord) {
        	final NSRecord currentRec = (NSRecord)current;
            next = currentRec.getActualField(0);
            if(next != null) return next;
        }
    	return getNextRecurs(current, recurs);
    }

    private NSField getNextRecurs(NSField current, HashMap recurs) {
    	final NSRecord parent = current.getParentRecord();
    	if(parent == null) {
    		return null;
    	}
    	// Leaving a reference removes it from the tracking map, so the same target can be entered
    	// again on another branch.
    	if(parent instanceof NSRecordRef) {
    		if(recurs != null) {
    			final String refName = ((NSRecordRef)parent).getTargetName().getFullName();
    			recurs.remove(refName);
    		}
    		return getNextRecurs(parent, recurs);
    	}
		// The next sibling is the field after current in its parent. Past the last field
		// getActualField gives null and the climb continues, and passing the root ends the search.
		final int count = parent.indexOfField(current)+1;
    	final NSField next = parent.getActualField(count);
    	if(next != null) {
    		return next;
    	}
    	return getNextRecurs(parent, recurs);
    }

    boolean test(String compare, String test, boolean isCase, boolean isWholeWord) {
       	if(compare == null) return false;
    	if (!isCase) {
      		compare = compare.toUpperCase(Locale.getDefault());
    	}
    	if(!isWholeWord) {
    		// Substring match unless whole-word is set, which requires equality. When case is
    		// ignored, the pattern has already been upper-cased by find.
    		return compare.indexOf(test) >= 0;
    	}
    	return test.equals(compare);
    }

    public int indexOfField(NSField field) {
    	return fields.indexOf(field);
    }
    
    public boolean isRecursive() {
    	final HashSet<String> found = new HashSet<String>();
    	final HashSet<String> alreadyChecked = new HashSet<String>();
    	final NSName thisName = this.getNSName();
    	// This record's own name is added to the path set, so a reference back to it counts as
    	// recursion.
    	if(thisName != null) {
    		found.add(thisName.getFullName());
    	}
    	return checkRecur(found, alreadyChecked, this);
    }
		
    /**
     * found holds the reference targets on the current descent path. alreadyChecked holds targets
     * fully explored without a cycle, so each is searched once. The same target on two separate
     * branches is not recursion; only a target already on the path is.
     */
    static boolean checkRecur(HashSet<String> found, HashSet<String> alreadyChecked, NSRecord rec) {
    	final NSField[] fields = rec.getActualFields();
    	for(final NSField f:fields) {
    		if(!(f instanceof NSRecordRef)) {
    			if((f instanceof NSRecord)) {
					if(checkRecur(found, alreadyChecked, (NSRecord)f)) {
						return true;
					}
    			}
    		} else {
	    		final NSRecordRef rr =(NSRecordRef)f;
	    		final String n = rr.getTargetName().getFullName();
	    		if(found.contains(n)) {
	    			return true;
	    		}
	    		if(alreadyChecked.contains(n)) {
	    			continue;
	    		}
	    		found.add(n);
				if(checkRecur(found, alreadyChecked, rr)) {
					return true;
				}
				// Backtrack: the target leaves the path and is remembered as cycle-free.
				found.remove(n);
			    alreadyChecked.add(n);
			}
    	}
    	return false;
    }	

    /**
     * DocType.isPublishable
     */
    public boolean isPublishable() {
        // A record is publishable exactly when it has an event description.
        return eventDescription != null;
    }

    public EventDescription getEventDescription() { return eventDescription; }
    public boolean isClientValidation() { return eventDescription.isClientValidation(); }

    public void setExpanded(boolean expand) {
        this.expand = expand;
    }

    public boolean isExpanded() {
        return expand;
    }

    /**
     * <b>Public:</b> Register this node with the name registry and perform
     * other registrations as needed, such as document type registration.
     * 
     * @return A boolean indicating whether registration succeeded. True means
     * that the namespace may safely persist, false means that it should be rolled
     * back on subsequent namespace updates.
     */
    public boolean register() {
        EventTypeRegistry.current().register(this);
        if (isSchemaRegistered()) {
            SchemaDoctypeRegistry.register(this);
        }
        // Records with a non-zero role are also registered with the schema registry, independent
        // of schemaRegistered.
        if (role != 0) {
            SchemaDoctypeRegistry.register(this);
        }
        // Only the universal-name registration decides the result. The event type and schema
        // registrations above do not.
        return registerUUID();
    }

    /**
     * Register the universal name for this node in the registry.
     * 
     * @return A boolean indicating whether registration succeeded. True means
     * that the namespace may safely persist, false means that it should be rolled
     * back on subsequent namespace updates.
     */
    public boolean registerUUID() {
        boolean result;
        
        try {
            // Any exception from the registry counts as failure.
            result = UIDRegistry.register(getUniversalName(), getNSName());
        } catch (Exception unused) {
            result = false;
        }
        return result;
    }

    /**
     * <b>Public:</b> Remote this node from the name registry and its client
     * bindings.
     * 
     * @return True if successful; false if not.
     */
    public boolean unregister() {
        EventTypeRegistry.current().unregister(this);
        if (isSchemaRegistered()) {
            SchemaDoctypeRegistry.unregister(this);
        }
        if (role != 0) {
            SchemaDoctypeRegistry.unregister(this);
        }
        return unregisterUUID();
    }

    /**
     * Attempt to unregister the universal name for this node.
     * 
     * @return True if successfull; false if not.
     */
    public boolean unregisterUUID() {
        final QName uid = getUniversalName();
        if(uid != null) {
            final NSName other = UIDRegistry.find(uid);
			if (other != null) {
                // The registry entry is removed only if it points at this record's name. Another
                // record holding the same universal name is left in place and reported, at error
                // level by default or at debug level when
                // watt.server.ns.logErrorsOnRegisteringMultipleDocTypesForAUniversalName is false.
                if (other.equals(getNSName())) {
                    return UIDRegistry.unregister(uid);
                } else {
                    if(Config.getBooleanProperty(true,"watt.server.ns.logErrorsOnRegisteringMultipleDocTypesForAUniversalName")) { //$NON-NLS-1$
                        JournalLogger.logError(4, 81, new Object[] { uid.toString(), other.toString(), getNSName().toString() });
                     }else {
                         JournalLogger.logDebugPlus(3, 4, 81, new Object[] { uid.toString(), other.toString(), getNSName().toString() });
                     }
					return false;
				}
			}
        }
        // No universal name, or one absent from the registry, counts as success.
        return true;
    }

    /**
     * Returns the Universal Name (UUID of this Doc Type).
     *
     * @return UUID the service's universal Name
     */
    public QName getUniversalName() {
        return universalName;
    }


    /**
     * Sets the Universal Name (UUID of this Doc Type).
     *
     * @param qname the UUID to be set
     */
    public void setUniversalName(QName qname) {
        universalName = qname;
    }

    /**
     * Validate whether the universalName is unique in the UIDRegistry and in the NameSpace
     * 
     * @return true if there is no existing Doc Type with this universalName
     */
    public boolean validateUniversalName() {
        boolean valid = true;
        QName universalName = this.getUniversalName();
        if (universalName != null) {
            // Any registry entry makes the name invalid, even one belonging to this record.
            // Otherwise, a universal name with a namespace is also checked against an existing
            // node named by that namespace and NCName.
            if (UIDRegistry.find(universalName) != null) {
                valid = false;
            } else if (universalName.getNamespace() != null) {
                final NSName name = NSName.create(universalName.getNamespace(), universalName.getNCName());
                if (this.getNamespace().nodeExists(name)) {
                    valid = false;
                }
            }
        }
        return valid;
    }

	@Override
	public SearchResult search(SearchCondition searchCondition) {

		// Initialize variables and buffers
		final SearchResult result = buildSearchResult();

		result.setPublishable(isPublishable());

		// notification documents carry the "NotificationDocument" hint
		if (hints != null) {
			String hint = IDataUtil.getString(this.hints.getCursor(),
					"NotificationDocument");
			// Only the presence of the hint counts, not its value.
			result.setNotification(hint != null);
		}

		result.setXmlRecord(isXml());
		result.setJsonSchemaRecord(isJson());

		// apply the search string
		String searchString = searchCondition.getSearchString();

		SearchCondition.SearchStringType searchStringType = searchCondition
				.getSearchStringType();
		// NODE matches the document's own name, FIELD matches field paths at any depth, and BOTH
		// does both. Other types add nothing.
		switch (searchStringType) {
        case NODE:
			result.addResult(this.searchNodeName(searchString));
			break;
        case FIELD:
			for (final String path : this.searchField(searchString)) {
				result.addResult(new Item(new DocBody(), path));
			}
			break;
        case BOTH:
			result.addResult(this.searchNodeName(searchString));
			for (final String path : this.searchField(searchString)) {
				result.addResult(new Item(new DocBody(), path));
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public SearchResult searchForPath(SearchCondition searchCondition,
			Namespace ns) {
		SearchResult result = buildSearchResult();
		String searchString = searchCondition.getSearchString();

		String parentRef = null; // parent reference name
		String wmPath = searchString;
		// The first path item carries the root document name. The remaining items form the path
		// searched inside this record.
		WmPathItem pathItems[] = WmPathInfo.parsePath(wmPath);
		if(pathItems[0].getNSName()!= null && pathItems[0].getNSName().length() > 0) {
		    parentRef = pathItems[0].getNSName();
		}
		StringBuilder newWmPath = new StringBuilder();
		for(int i = 1; i < pathItems.length; i++) {
		    newWmPath.append(pathItems[i].toString());
        }

		Collection<String> matches = this.searchPath(newWmPath.toString(), null, parentRef);
		for (final String s : matches) {
			Item item = new Item(new DocBody(), s);
			result.addResult(item);
		}

		// No match gives null, not an empty result.
		if(result.getItems().isEmpty()) return null;
    
		return result;
	}

    public Collection<String> searchField(String searchString) {
        Collection<String> items = new LinkedList<String>();
        if(null == fields) { return items; }
                     
                
		for (final NSField field : fields) {
			if (SearchUtil.simpleMatches(searchString, field.getName())) {
			    items.add(field.getPath());
			}
														        												 		
			// When a field is a record, keep the same search string, and go deeper
			if (field.getType() == FIELD_RECORD) {
				items.addAll(((NSRecord)field).searchField(searchString));
			}
		}

    return items;                                    
	}
	
   @SuppressWarnings("null")
    public Collection<String> searchPath(String wmPath, String parentPath, String rootRef)  {
        Collection<String> items = new LinkedList<String>();
        NSField foundField = NSRecordWmPathProcessor.get(this, wmPath);

        if(foundField != null) {        
            NSRecord rootRecord = foundField.getRootRecord();        
            // A match counts when its root record is unnamed, no root was requested, or the root's
            // full name equals rootRef.
            if(rootRecord != null && (rootRecord.getNSName() == null || rootRef == null || rootRecord.getNSName().getFullName().equals(rootRef))) {
                String localPath = WmPathInfo.createPath(foundField);
                if(parentPath != null && !parentPath.isEmpty()) {
                    localPath = parentPath + localPath;
                }  
                items.add(localPath);
            }
        }
        return items;
    }

    public Collection<String> searchFieldInRecordRef(String wmPath, NSRecordRef nsRecordRef, String parentPath, String rootRef)  {
        Collection<String> items = new LinkedList<String>();
        nsRecordRef.getFields();

        items.addAll(nsRecordRef.getNSRecord().searchPath(wmPath, parentPath, rootRef));

        return items;
	     
    }

    @Override
    public String createSubPath(String absolutePath)  {
      // Prefixes absolutePath with a path item for this document.
      WmPathItem thisItem = new WmPathItem("DummyDoc", nsName == null ? null : nsName.fullName, WmPathItem.NO_INDEX, WmPathItem.NO_INDEX, WmPathItem.NO_INDEX, FIELD_RECORDREF, DIM_SCALAR);
		  return thisItem.toString()+absolutePath;
    }
}
