/*
 * Models a WebSocket endpoint node that carries a URI, a server or client behaviour and five
 * callback service names. setValues reads these from a Values record, filling in a default name
 * for each callback that is absent, and getValues writes them back in the same shape. That shape
 * is why setFromData, getAsData and deepClone can rebuild an endpoint from its own data.
 * getDependencies reports the five callbacks as references, and register and unregister hand the
 * node to the server endpoint manager only when its behaviour is Server.
 */
package com.wm.lang.ns;

import com.zallador.client.IWebSocketServerEndpointManager;
import com.zallador.client.WebSocketServerEndpointManagerProxy;
import com.wm.data.IData;
import com.wm.util.Values;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NSWebSocketEndpoint extends NSNode {


    public static final String TYPE_KEY = "webMethods/WebSocket";

    /**
     * getValues writes this type and its "unknown" subtype as node_type and node_subtype, and
     * getReferencedServices compares the node's type against TYPE_KEY.
     */
    public static final NSType TYPE = new NSType(TYPE_KEY, "unknown");


    public static final String KEY_URI = "uri";

    public static final String KEY_BEHAVIOUR = "behaviour";

    public static final String KEY_CALLBACK = "callback";

    public static final String KEY_ON_CONNECT = "onConnect";

    public static final String KEY_ON_BINARY = "onBinary";

    public static final String KEY_ON_TEXT = "onText";

    public static final String KEY_ON_CLOSE = "onClose";

    public static final String KEY_ON_ERROR = "onError";


    /**
     * The constant names must match the stored behaviour text exactly, because setValues parses it
     * with valueOf and getValues writes it back with toString.
     */
    public enum Behaviour {
        Server, Client
    }

    /**
     * Each constant name is used both as the default callback service name and, through
     * getGetterMethodName, to pick the matching getter.
     */
    public enum CallbackMethod {
        onConnect, onBinary, onText, onClose, onError
    }

    private String uri;

    private Behaviour behaviour;

    private String onConnect;

    private String onBinary;

    private String onText;

    private String onClose;

    private String onError;

    public NSWebSocketEndpoint(Namespace ns, Values in) {
        super(ns, in);
    }

    @Override
    public void setValues(Values values) {
        super.setValues(values);

        // Set after super.setValues so this node always reports the WebSocket type, whatever the
        // base class assigned.
        nodeType = TYPE;

        uri = values.getNonEmptyString(KEY_URI);

        String behaviourValue = values.getNonEmptyString(KEY_BEHAVIOUR);
        // A missing or empty value gives Server; any other text must be exactly "Server" or
        // "Client", or valueOf throws IllegalArgumentException and setValues stops there.
        behaviour = (behaviourValue == null ? Behaviour.Server : Behaviour.valueOf(behaviourValue));

        // May be null when there is no callback record; each callback then falls back to its
        // default name.
        Values callbackValues = values.getValues(KEY_CALLBACK);

        onConnect = getCallbackValue(callbackValues, KEY_ON_CONNECT, CallbackMethod.onConnect.name());
        onBinary = getCallbackValue(callbackValues, KEY_ON_BINARY, CallbackMethod.onBinary.name());
        onText = getCallbackValue(callbackValues, KEY_ON_TEXT, CallbackMethod.onText.name());
        onClose = getCallbackValue(callbackValues, KEY_ON_CLOSE, CallbackMethod.onClose.name());
        onError = getCallbackValue(callbackValues, KEY_ON_ERROR, CallbackMethod.onError.name());
    }

    private String getCallbackValue(Values callbackValues, String key, String defaultValue) {
        String callbackValue = null;
        if (callbackValues != null) {
            callbackValue = callbackValues.getNonEmptyString(key);
        }
        // For interface name a.b and node name ws, the folder is a.b.ws and the default names the
        // service given by defaultValue, for example onConnect, inside that folder.
        if (callbackValue == null) {
            // create default callback name
            String ifcName = this.getNSName().getInterfaceName().toString();
            String folderName = this.getNSName().getNodeName().toString();
            NSName folder = NSName.create(ifcName + '.' + folderName);

            NSName serviceName = NSName.create(folder.getFullName(), defaultValue);
            callbackValue = serviceName.getValue();
        }
        return callbackValue;
    }

    @Override
    public Values getValues() {
        Values values = super.getValues();

        values.put("node_type", TYPE.getType());
        values.put("node_subtype", TYPE.getSubType());
        values.put(KEY_URI, uri);
        values.put(KEY_BEHAVIOUR, behaviour.toString());

        // Nested under the callback key in the same layout setValues reads, so the output of
        // getValues can be fed back through setValues.
        Values callbackValues = new Values(5);
        callbackValues.put(KEY_ON_CONNECT, onConnect);
        callbackValues.put(KEY_ON_BINARY, onBinary);
        callbackValues.put(KEY_ON_TEXT, onText);
        callbackValues.put(KEY_ON_CLOSE, onClose);
        callbackValues.put(KEY_ON_ERROR, onError);
        values.put(KEY_CALLBACK, callbackValues);

        return values;
    }

    /**
     * Builds the getter name from the enum constant and calls it by reflection. If that getter
     * cannot be found or invoked, or it returns null, the caught exception makes this return null.
     */
    public String getCallbackMethodValue(CallbackMethod callbackMethod) {
        try {
            String getterMethodName = getGetterMethodName(callbackMethod.name());
            Method getterMethod = this.getClass().getDeclaredMethod(getterMethodName);
            return getterMethod.invoke(this).toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean nodeChanged(NSName oldNode, NSName newNode) {
        return super.nodeChanged(oldNode, newNode);
    }

    @Override
    public NSReference[] getDependencies() {
        return getReferencedServices(this);
    }

    /**
     * Client endpoints are not handed to the manager and always report success. A server endpoint
     * returns false only when no manager is available.
     */
    @Override
    public boolean register() {
        if (isServer()) {
            IWebSocketServerEndpointManager iManager = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
            if (iManager == null) {
                return false;
            }
            iManager.register(this);
        }
        return true;
    }

    /**
     * Mirrors register: only server endpoints are passed to the manager, and false means no
     * manager was available.
     */
    @Override
    public boolean unregister() {
        if (isServer()) {
            IWebSocketServerEndpointManager iManager = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
            if (iManager == null) {
                return false;
            }
            iManager.unregister(this);
        }
        return true;
    }

    private boolean isServer() {
        return this.getBehaviour() == Behaviour.Server;
    }

    /**
     * Nodes of another type yield REFERENCE_NONE. For a WebSocket node, one reference is made for
     * each of the five callbacks, with the callback name as its NSName.
     */
    public static NSReference[] getReferencedServices(NSWebSocketEndpoint webSocketEndpoint) {
        if (webSocketEndpoint.getNodeTypeObj().getType().equals(NSWebSocketEndpoint.TYPE_KEY)) {
            List<NSReference> references = new ArrayList<>();

            NSName onConnect = NSName.create(webSocketEndpoint.getOnConnect());
            NSReference onConnectRef = new NSReference(onConnect, webSocketEndpoint.getOnConnect());

            NSName onText = NSName.create(webSocketEndpoint.getOnText());
            NSReference onTextRef = new NSReference(onText, webSocketEndpoint.getOnText());

            NSName onBinary = NSName.create(webSocketEndpoint.getOnBinary());
            NSReference onBinaryRef = new NSReference(onBinary, webSocketEndpoint.getOnBinary());

            NSName onClose = NSName.create(webSocketEndpoint.getOnClose());
            NSReference onCloseRef = new NSReference(onClose, webSocketEndpoint.getOnClose());

            NSName onError = NSName.create(webSocketEndpoint.getOnError());
            NSReference onErrorRef = new NSReference(onError, webSocketEndpoint.getOnError());
            // The array follows this order: connect, text, binary, close, error.
            references.add(onConnectRef);
            references.add(onTextRef);
            references.add(onBinaryRef);
            references.add(onCloseRef);
            references.add(onErrorRef);
            NSReference[] refs = new NSReference[references.size()];
            return references.toArray(refs);

        } else {
            return NSReference.REFERENCE_NONE;
        }
    }

    /**
     * For "onConnect" this returns "getOnConnect". The parameter must be non-empty, because
     * substring(0, 1) throws on an empty string.
     */
    public String getGetterMethodName(String paramName) {
        return "get".concat(paramName.substring(0, 1).toUpperCase().concat(paramName.substring(1)));
    }

    @Override
    public void setFromData(IData iData) {
        this.setValues(Values.use(iData));
    }

    @Override
    public IData getAsData() {
        return this.getValues().getIData();
    }

    /**
     * The shallow clone is repopulated from this node's data. The fields therefore come from a
     * fresh setValues pass rather than being shared with the source.
     */
    @Override
    public Object deepClone() {
        Object obj = super.clone();
        NSWebSocketEndpoint webSocketEndpoint = (NSWebSocketEndpoint) obj;
        if (webSocketEndpoint != null) {
            webSocketEndpoint.setFromData(this.getAsData());
        }
        return webSocketEndpoint;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public NSWebSocketEndpoint setUri(final String uri) {
        this.uri = uri;
        return this;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public NSWebSocketEndpoint setBehaviour(final Behaviour behaviour) {
        this.behaviour = behaviour;
        return this;
    }

    public String getOnConnect() {
        return onConnect;
    }

    public NSWebSocketEndpoint setOnConnect(final String onConnect) {
        this.onConnect = onConnect;
        return this;
    }

    public String getOnBinary() {
        return onBinary;
    }

    public NSWebSocketEndpoint setOnBinary(final String onBinary) {
        this.onBinary = onBinary;
        return this;
    }

    public String getOnText() {
        return onText;
    }

    public NSWebSocketEndpoint setOnText(final String onText) {
        this.onText = onText;
        return this;
    }

    public String getOnClose() {
        return onClose;
    }

    public NSWebSocketEndpoint setOnClose(final String onClose) {
        this.onClose = onClose;
        return this;
    }

    public String getOnError() {
        return onError;
    }

    public NSWebSocketEndpoint setOnError(final String onError) {
        this.onError = onError;
        return this;
    }

}
