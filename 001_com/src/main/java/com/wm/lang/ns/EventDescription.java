package com.wm.lang.ns;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ProtobufUtil;
import com.wm.util.coder.ValuesCodable;

/**
 * Holds the properties necessary for broadcasting an event of a given type to
 * the event broker.
 */
public final class EventDescription implements ValuesCodable, IDataPortable, Cloneable {
	/**
	 * Time-to-live value meaning the event is kept indefinitely. It is also the fallback when a
	 * stored time to live is missing or not a number.
	 */
	public static final int FOREVER = 0; 

	/**
	 * VOLATILE is also the fallback for an unknown storage name on read and the default of
	 * storageEnum.
	 */
	public static final int VOLATILE = 0; 
	public static final int GUARANTEED = 1; 

	/**
	 * Enum used to hold the map between the storage type values and descriptions.
	 */
	private static final IntEnum storageEnum = new IntEnum(VOLATILE); 
	static {
		// These names are what getAsData and getValues write and what setFromData and setValues
		// read back. An unknown name reads as VOLATILE, and an unknown int is written as
		// "volatile".
		storageEnum.addInt("volatile", VOLATILE);
		storageEnum.addInt("guaranteed", GUARANTEED);
	}

	/** 
	 * The Broker Event Type Name */
	private Name _brokerEventTypeName;	// fqn of publishable record

	/**
	 * The time to live of the event 
	 */
	private int _timeToLive = FOREVER;

	/**
	 * Whether or not the event is guaranteed or not 
	 */
	private int _storageType;

	/**
	 * Whether client side validation is on or not 
	 */
	private boolean _clientValidation;

	/**
	 * containing the properties for broadcasting an event of this type 
	 */
	private IData _properties;

	/**
	 * The event broker connection alias name 
	 */
	private String _aliasName;

	/**
	 * Enable Google protocol buffers encoding for this event type.
	 */
	private boolean _useProtoBuf;	

	/**
	 * The Google protocol descriptor.
	 */
	private byte[] _protoBufDescriptor;

	/**
	 * This property indicates the UUID of the Event.
	 */
	private String _eventId;

	/**
	 * This property indicates the time the event was created.
	 */
	private String _eventTime;

	/**
	 * Hide constructor 
	 */
	private EventDescription() {
		// Used only by the decoding factories. Protobuf stays off here until setFromData or
		// setValues sets it from the input.
		_timeToLive = FOREVER;		
	}


	/**
	 * Create an EventDescription given the needed properties
	 *
	 * @param	timeToLive			
	 * 		The time the event lives in the queue on the server. Specify FOREVER to keep an event indefinitely
	 * @param	storageType			
	 * 		Whether or not the event is or not guaranteed 
	 * @param	clientValidation	
	 * 		True to perform client validation 
	 */
	private EventDescription(String aliasName, Name brokerEventTypeName, int timeToLive, int storageType,
			boolean clientValidation) {
		_brokerEventTypeName = brokerEventTypeName;
		_timeToLive = timeToLive;
		_storageType = storageType;
		_clientValidation = clientValidation;
		_aliasName = aliasName;

		// Descriptions built through the factory methods start with protobuf enabled. Decoding
		// input that lacks the enableProtoBuf key disables it instead.
		_useProtoBuf = true;	
	}

	/**
	 * Create a EventDescription without a connection alias name
	 *
	 * @param	brokerEventTypeName - The Broker Event Type Name
	 * @param	timeToLive - The time to live of the event
	 * @param	storageType - Whether or not the event is guaranteed or not
	 * @return a new EventDescription or null if brokerEventTypeName is null
	 */
	public static EventDescription create(Name brokerEventTypeName, int timeToLive,
			int storageType) {
		// With no alias, this goes through the overload that always turns client validation on.
		return create((String)null, brokerEventTypeName, timeToLive, storageType);
	}


	/**
	 * Create a EventDescription for the given connection alias
	 *
	 * @param   aliasName - The connection alias name
	 * @param	brokerEventTypeName - The Broker Event Type Name
	 * @param	timeToLive - The time to live of the event
	 * @param	storageType - Whether or not the event is guaranteed or not
	 * @param	clientValidation - True to perform client validation
	 * @return a new EventDescription or null if brokerEventTypeName is null
	 */
	public static EventDescription create(String aliasName, Name brokerEventTypeName, int timeToLive,
			int storageType, boolean clientValidation) {

		// A null name gives null rather than an instance, because getAsData and getValues call
		// toString on the name.
		if (brokerEventTypeName == null)
			return null;

		return new EventDescription(aliasName, brokerEventTypeName, timeToLive, storageType, clientValidation);
	}

	/**
	 * Create a EventDescription for the given connection alias
	 *
	 * @param   aliasName - The connection alias name
	 * @param	brokerEventTypeName - The Broker Event Type Name
	 * @param	timeToLive - The time to live of the event
	 * @param	storageType - Whether or not the event is guaranteed or not
	 * @return a new EventDescription or null if brokerEventTypeName is null
	 */
	//this version does not have the ClientValidation attribute as it will always be true
	public static EventDescription create(String aliasName, Name brokerEventTypeName, int timeToLive,
			int storageType) {

		if (brokerEventTypeName == null)
			return null;

		return new EventDescription(aliasName, brokerEventTypeName, timeToLive, storageType, true);
	}

	/**
	 * Helper method used to create in one method call an EventDescription given the needed properties
	 */
	public static EventDescription create(Name brokerEventTypeName, int timeToLive,
			int storageType, IData props) {

		// Null is passed on when the name is null. The properties object is stored as given, not
		// copied.
		EventDescription ed = create(brokerEventTypeName, timeToLive, storageType); 
		if (ed == null) return null;

		ed.setProperties(props);

		return ed;
	}

	/**
	 * Static factory method to create an event description from an IData
	 * @param   data - An IData used to initialize an EventDescription 
	 * @return a new EventDescription
	 */
	public static EventDescription create(IData data) {
		// Never returns null. All fields come from the data, with the defaults applied by
		// setFromData.
		EventDescription ed = new EventDescription(); 
		ed.setFromData(data);
		return ed;
	}


	/**
	 * Static factory method to create an event description from a Values
	 * @param   val - A Values used to initialize an EventDescription 
	 * @return a new EventDescription
	 */
	public static EventDescription create(Values val) {
		EventDescription ed = new EventDescription(); 
		ed.setValues(val);
		return ed;
	}

	public Name getBrokerEventTypeName() {return _brokerEventTypeName;}
	
	/**
	 * Get the event id, represents the UUID of an event. 
	 * 
	 * @return Return the Event id or null if not set.
	 */
	public String getEventId() { return _eventId; }
	
	/**
	 * Get the event time, represents the time the event was created.
	 * 
	 * @return Return the Event time or null if not set.
	 */
	public String getEventTime() { return _eventTime; }
	
	public int getTimeToLive() { return _timeToLive; }
	
	public int getStorageType() { return _storageType; }
	

	public IData getProperties() { return _properties; }

	public String getConnectionAliasName() {return _aliasName;}

	public boolean isClientValidation() { return _clientValidation; }


	public void setTimeToLive(int _timeToLive) { this._timeToLive = _timeToLive; }

	public void setStorageType(int _storageType) { this._storageType = _storageType; }

	public void setClientValidation(boolean v) { _clientValidation = v; }

	public void setProperties(IData properties) { _properties = properties; }

	public void setEventId(String eid) { _eventId = eid; }

	public void setEventTime(String eid) { _eventTime = eid; }
	
	public void setConnectionAliasName(String aliasName) { this._aliasName = aliasName; }

	public void setBrokerEventTypeName(Name brokerEventTypeName) {_brokerEventTypeName = brokerEventTypeName;}
	
	/**
	 * Enable Google protocol buffers encoding/decoding for this event
	 *          
	 * @param	val - true to enable Google protocol buffers encoding/decoding.
	 * 
	 */
	public void setUseProtoBuf(boolean val) {
		_useProtoBuf = val;
		// Turning protobuf off also drops the descriptor bytes, and turning it back on does not
		// restore them.
		if (!val) {
			_protoBufDescriptor = null;			
		}		
	}

	/**
	 * Get the state as Google protocol buffers.
	 * 
	 * @return True to use Google protocol buffers encoding/decoding.
	 */
	public boolean isUseProtoBuf() {
		return _useProtoBuf;
	}

	/**
	 * Set the protocol buffers descriptor as compiled bytes.
	 *          
	 * @param	pbd - descriptor bytes to set.
	 * 
	 */
	public void setProtoBufDescriptorBytes(byte[] pbd) {
		_protoBufDescriptor = pbd;
	}

	/**
	 * Get the protocol buffers descriptor as compiled bytes.
	 * 
	 * @return Bytes the descriptor.
	 */
	public byte[] getProtoBufDescriptorBytes() {
		return _protoBufDescriptor;
	}

	/**
	 * Get the protocol buffers descriptor. Used to parse to the
	 * bytes as a descriptor used for encoding and decoding. 
	 * 
	 * @return The descriptor object.
	 */
	public Descriptors.Descriptor getProtoBufDescriptor(String descName) {

		// Stays null when there are no descriptor bytes, when no message matches, or when parsing
		// fails. A failure is printed, not thrown.
		Descriptors.Descriptor desc = null;
		
		// Encode protobuf name for IS use
		descName = ProtobufUtil.encodeISName(descName);

		// Convert the descriptor byte which contains a series of
		// descriptors. Each of the descriptor has it own 
		// FileDescriptorProto. We loop thru looking for
		// the fully qualified or simple name of the message.
		if (_protoBufDescriptor != null) {
			try {						
				DescriptorProtos.FileDescriptorSet descriptorSet = DescriptorProtos.FileDescriptorSet.parseFrom(_protoBufDescriptor);
				for (DescriptorProtos.FileDescriptorProto fdp: descriptorSet.getFileList()) {
					// Each file is built with no dependency files.
					Descriptors.FileDescriptor fd = Descriptors.FileDescriptor.buildFrom(fdp, new Descriptors.FileDescriptor[]{});
					// The break leaves only this inner loop, so a matching message in a later file
					// replaces an earlier match.
					for (Descriptors.Descriptor descriptor: fd.getMessageTypes()) {
						// The encoded name may match either the full name with its package or the
						// simple message name.
						if (descName.equals(descriptor.getFullName()) 
								|| descName.equals(descriptor.getName())) {
							desc = descriptor;
							break;
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return desc;
	}


	/**
	 * These keys are shared by the IData and Values forms. Renaming one stops descriptions stored
	 * under the old key from being read back.
	 */
	public static final String KEY_ED_BROKER_EVENT_TYPE_NAME      = "brokerEventTypeName";
	public static final String KEY_ED_TIME_TO_LIVE  			  = "timeToLive";
	public static final String KEY_ED_STORAGE_TYPE                = "storageType";
	public static final String KEY_ED_VALIDATE_ON_IS              = "clientValidation";
	public static final String KEY_ED_PROPERTIES                  = "properties";
	public static final String KEY_ALIAS_NAME                     = "aliasName";
	public static final String KEY_ENABLE_PROTOBUF                = "enableProtoBuf";
	public static final String KEY_PROTOBUF_DESCRIPTOR            = "protoBufDescriptor";
	public static final String KEY_DES_EVENTID                    = "eventId";
	public static final String KEY_DES_EVENTTIME                  = "eventTime";

	/**
	 * Time to live and client validation are written as strings and storage type as its name. The
	 * descriptor array is placed in the result as is.
	 */
	public IData getAsData() {
		Object[][] o = {
				{KEY_ED_BROKER_EVENT_TYPE_NAME, _brokerEventTypeName.toString()},
				{KEY_ED_TIME_TO_LIVE,      		Integer.toString(_timeToLive)},
				{KEY_ED_STORAGE_TYPE,      		storageEnum.getString(_storageType, "volatile")},
				{KEY_ED_VALIDATE_ON_IS,    		Boolean.toString(_clientValidation)}, 
				{KEY_ED_PROPERTIES,        		_properties},
				{KEY_ALIAS_NAME,     			_aliasName},
				{KEY_ENABLE_PROTOBUF,     		_useProtoBuf},
				{KEY_PROTOBUF_DESCRIPTOR,       _protoBufDescriptor},
				{KEY_DES_EVENTID,       		_eventId},  // might be null
				{KEY_DES_EVENTTIME,       		_eventTime}, // might be null
		};
		return IDataFactory.create(o);
	}

	public void setFromData(IData data) {
		IDataCursor cursor = data.getCursor();

		_brokerEventTypeName = Name.create(IDataUtil.getString(cursor, KEY_ED_BROKER_EVENT_TYPE_NAME));

		try {
			// Integer.parseInt throws NumberFormatException on null too, so a missing key also
			// falls back to FOREVER.
			_timeToLive = Integer.parseInt(IDataUtil.getString(cursor, KEY_ED_TIME_TO_LIVE));
		} catch (NumberFormatException nx) { 
			_timeToLive = FOREVER;
		}

		_storageType = storageEnum.getInt(IDataUtil.getString(cursor, KEY_ED_STORAGE_TYPE), VOLATILE);
		_properties = IDataUtil.getIData(cursor, KEY_ED_PROPERTIES);

		String s = IDataUtil.getString(cursor, KEY_ED_VALIDATE_ON_IS);
		// Missing or empty means true. Any value other than exactly "true" means false, for
		// example "TRUE".
		_clientValidation = s == null || s.length() < 1 || s.equals("true");
		_aliasName = IDataUtil.getString(cursor, KEY_ALIAS_NAME);	

		_eventId = IDataUtil.getString(cursor, KEY_DES_EVENTID); 
		_eventTime = IDataUtil.getString(cursor, KEY_DES_EVENTTIME); 

		// Handle protobuf attributes. Protobuf is disabled if the incoming IData
		// doesnt specify whether to use it.
		if (cursor.first(KEY_ENABLE_PROTOBUF)) {				
			_useProtoBuf = IDataUtil.getBoolean(cursor, KEY_ENABLE_PROTOBUF);
		} else {				
			_useProtoBuf = false;
		}
		// Only a byte array is taken as the descriptor; a value of any other type clears it.
		Object pbd = IDataUtil.get(cursor, KEY_PROTOBUF_DESCRIPTOR);
		if (pbd != null && pbd instanceof byte[]) {
			_protoBufDescriptor = (byte[])pbd;
		} else {
			_protoBufDescriptor = null;
		}		

		cursor.destroy();
	}

	/**
	 * Mirrors setFromData for the Values form, so the defaults of the two should be kept the same.
	 */
	public void setValues(Values values) {
		_brokerEventTypeName = Name.create(values.getString(KEY_ED_BROKER_EVENT_TYPE_NAME));

		try {
			_timeToLive = Integer.parseInt(values.getString(KEY_ED_TIME_TO_LIVE));
		} catch (NumberFormatException nx) { 
			_timeToLive = FOREVER;
		}

		String s = values.getString(KEY_ED_VALIDATE_ON_IS);
		_clientValidation = s == null || s.length() < 1 || s.equals("true");
		_storageType = storageEnum.getInt(values.getString(KEY_ED_STORAGE_TYPE), VOLATILE);
		// The cast fails with ClassCastException if the stored properties are not an IData.
		_properties = (IData) values.get(KEY_ED_PROPERTIES);
		_aliasName = values.getString(KEY_ALIAS_NAME);

		_eventId = values.getString(KEY_DES_EVENTID); 
		_eventTime = values.getString(KEY_DES_EVENTTIME); 
		
		if (values.containsKey(KEY_ENABLE_PROTOBUF)) {				
			_useProtoBuf = values.getBoolean(KEY_ENABLE_PROTOBUF);
		} else {				
			_useProtoBuf = false;
		}
		Object pbd = values.get(KEY_PROTOBUF_DESCRIPTOR);
		if (pbd != null && pbd instanceof byte[]) {
			_protoBufDescriptor = (byte[])pbd;
		} else {
			_protoBufDescriptor = null;
		}		
	}

	public Values getValues() {
		Object[][] o = {
				{KEY_ED_BROKER_EVENT_TYPE_NAME, 	_brokerEventTypeName.toString()},
				{KEY_ED_TIME_TO_LIVE,      			Integer.toString(_timeToLive)},
				{KEY_ED_STORAGE_TYPE,      			storageEnum.getString(_storageType, "volatile")},
				{KEY_ED_VALIDATE_ON_IS,    			Boolean.toString(_clientValidation)}, 
				{KEY_ED_PROPERTIES,        			_properties},
				{KEY_ALIAS_NAME,     				_aliasName},
				{KEY_ENABLE_PROTOBUF,     			_useProtoBuf},
				{KEY_PROTOBUF_DESCRIPTOR,       	_protoBufDescriptor},
				{KEY_DES_EVENTID,       			_eventId},    
				{KEY_DES_EVENTTIME,       			_eventTime}, 
		};
		return new Values(o);
	}

	/**
	 * Clone the event description, also deep clone the properties if possible
	 */
	public Object clone() {
		try {
			// This copy is shallow, so the name and descriptor bytes stay shared with the
			// original.
			EventDescription ed = (EventDescription) super.clone();
			if (_properties != null) {
				// If the deep clone fails, the clone keeps sharing the original properties object.
				try {ed.setProperties(IDataUtil.deepClone(_properties));} catch (Exception e){}
			}

			return ed;
		} catch (CloneNotSupportedException ce) {
			// Not expected, since this class implements Cloneable.
			return null;
		}
	}
	/**
	 *  Dump the state of the EventDescription for some sort of debugging
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("aliasName="); sb.append(_aliasName);
		sb.append(", eventTypeName="); sb.append(getBrokerEventTypeName());
		sb.append(", storageType="); sb.append(storageEnum.getString(_storageType, "volatile"));
		sb.append(", clientValidation="); sb.append(Boolean.toString(_clientValidation));
		sb.append(", timeToLive="); sb.append(Integer.toString(_timeToLive));
		sb.append(", useProtoBuf="); sb.append(Boolean.toString(_useProtoBuf));
		// A byte array appends as its identity, not its contents.
		sb.append(", protoBufDescriptor="); sb.append(_protoBufDescriptor);
		sb.append(", eventId="); sb.append(_eventId);
		sb.append(", eventTime="); sb.append(_eventTime);
		return sb.toString();
	}
}
