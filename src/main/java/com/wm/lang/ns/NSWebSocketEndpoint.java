/*
 * Models a WebSocket endpoint as a namespace node: a URI, a Server or Client behaviour and five
 * callback service names. setValues reads these from a Values map and fills each missing callback
 * with a default service in a folder derived from the node's own name. getValues writes them back
 * under the same keys, with the callbacks nested under "callback". register and unregister hand
 * Server endpoints to the endpoint manager obtained from the proxy. getDependencies turns the five
 * callback names into references, and deepClone copies state by round-tripping it through IData.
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
	public static final NSType TYPE = new NSType(TYPE_KEY, "unknown");

	public static final String KEY_URI = "uri";
	public static final String KEY_BEHAVIOUR = "behaviour";
	public static final String KEY_CALLBACK = "callback";
	public static final String KEY_ON_CONNECT = "onConnect";
	public static final String KEY_ON_BINARY = "onBinary";
	public static final String KEY_ON_TEXT = "onText";
	public static final String KEY_ON_CLOSE = "onClose";
	public static final String KEY_ON_ERROR = "onError";

	public enum Behaviour {
		Server,
		Client
	}

	public enum CallbackMethod {
		onConnect,
		onBinary,
		onText,
		onClose,
		onError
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

		nodeType = TYPE;

		uri = values.getNonEmptyString(KEY_URI);
		String behaviourValue = values.getNonEmptyString(KEY_BEHAVIOUR);
		// A null behaviour value defaults to Server; any other value must match a constant name
		// exactly ("Server" or "Client"), or Behaviour.valueOf throws IllegalArgumentException.
		behaviour = (behaviourValue == null) ? Behaviour.Server : Behaviour.valueOf(behaviourValue);

		// get callback values
		Values callbackValues = values.getValues(KEY_CALLBACK);
		// Each default is the callback's own name, so a missing onText entry resolves to a service
		// called onText inside the derived folder.
		onConnect = getCallbackValue(callbackValues, KEY_ON_CONNECT, "onConnect");
		onBinary = getCallbackValue(callbackValues, KEY_ON_BINARY, "onBinary");
		onText = getCallbackValue(callbackValues, KEY_ON_TEXT, "onText");
		onClose = getCallbackValue(callbackValues, KEY_ON_CLOSE, "onClose");
		onError = getCallbackValue(callbackValues, KEY_ON_ERROR, "onError");
	}

	/**
	 * Used when callbackValues is null, when it has no usable entry for key, or when
	 * getNonEmptyString returns null for that key; in every such case the default service name is
	 * built instead.
	 */
	private String getCallbackValue(Values callbackValues, String key, String defaultValue) {
		String callbackValue = null;
		if(callbackValues != null) {
			callbackValue = callbackValues.getNonEmptyString(key);
		}
		if(callbackValue == null) { // if no callback value is set, populate with default folder callbacks
			// The folder name joins the interface name and node name with a dot; e.g. interface
			// a.b and node ws give folder a.b.ws, and the default for onConnect is then a service
			// named onConnect inside that folder.
			String ifcName = getNSName().getInterfaceName().toString();
			String folderName = getNSName().getNodeName().toString();
			NSName folder = NSName.create(ifcName + "." + folderName);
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
		// behaviour must be non-null here; setValues always assigns it, but after
		// setBehaviour(null) this toString call would throw NullPointerException.
		values.put(KEY_BEHAVIOUR, behaviour.toString());

		// Capacity 5 holds one entry per callback, written under the same keys that setValues
		// reads, so getValues output can be fed back into setValues.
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
	 * Finds the getter by name through reflection, e.g. CallbackMethod.onClose maps to getOnClose.
	 * Any failure returns null, including a callback field that is null, because toString on the
	 * invoked result then throws.
	 */
	public String getCallbackMethodValue(CallbackMethod callbackMethod) {
		try {
			String getterMethodName = getGetterMethodName(callbackMethod.name());
			Method getterMethod = this.getClass().getDeclaredMethod(getterMethodName);
			return getterMethod.invoke(this).toString();
		} catch(Exception e) {
			// shouldn't happen, return null
		}
		return null;
	}

	@Override
	public boolean nodeChanged(NSName oldNode, NSName newNode) {
		return super.nodeChanged(oldNode, newNode);
	}

	@Override
	public NSReference[] getDependencies() {
		return getReferencedServices(this);
	}

	@Override
	public boolean register() {
		// Only Server endpoints are registered; a Client endpoint returns true without contacting
		// the manager, and false means the manager was unavailable.
		if(isServer()) {
			// register the node to the websocket service
			IWebSocketServerEndpointManager iManager = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
			if (null == iManager) {
				return false;
			}
			iManager.register(this);
		}
		return true;
	}

	@Override
	public boolean unregister() {
		// Follows the same rules as register: Client endpoints return true untouched, and false
		// means no manager was available.
		if(isServer()) {
			// unregister the node to the websocket service
			IWebSocketServerEndpointManager iManager = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
			if (null == iManager) {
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
	 * Returns five references in the fixed order onConnect, onText, onBinary, onClose, onError,
	 * each built from the stored callback string. If the node's type is not TYPE_KEY, it returns
	 * REFERENCE_NONE instead.
	 */
	public static NSReference[] getReferencedServices(NSWebSocketEndpoint webSocketEndpoint) {
		if (webSocketEndpoint.getNodeTypeObj().getType().equals(TYPE_KEY)) { //double checking

			List<NSReference> references = new ArrayList<NSReference>();

			//Fetch referenced services stored on the WebSocketEndPoint object
			NSName onConnect, onText, onBinary, onClose, onError;
			NSReference onConnectRef, onTextRef, onBinaryRef, onCloseRef, onErrorRef;
			//create references to the services
			onConnect = NSName.create(webSocketEndpoint.getOnConnect());
			onConnectRef = new NSReference (onConnect, webSocketEndpoint.getOnConnect());
			onText = NSName.create(webSocketEndpoint.getOnText());
			onTextRef = new NSReference (onText, webSocketEndpoint.getOnText());
			onBinary = NSName.create(webSocketEndpoint.getOnBinary());
			onBinaryRef = new NSReference (onBinary, webSocketEndpoint.getOnBinary());

			onClose = NSName.create(webSocketEndpoint.getOnClose());
			onCloseRef = new NSReference (onClose, webSocketEndpoint.getOnClose());

			onError = NSName.create(webSocketEndpoint.getOnError());
			onErrorRef = new NSReference (onError, webSocketEndpoint.getOnError());

			references.add(onConnectRef);
			references.add(onTextRef);
			references.add(onBinaryRef);
			references.add(onCloseRef);
			references.add(onErrorRef);

			NSReference [] refs = new NSReference[references.size()];
			return references.toArray(refs);
		}
		return NSReference.REFERENCE_NONE;
	}

	public String getGetterMethodName(String paramName) {
		// Upper-cases only the first character, e.g. "onBinary" becomes "getOnBinary"; an empty
		// paramName makes substring throw StringIndexOutOfBoundsException.
		return "get".concat(paramName.substring(0, 1).toUpperCase().concat(paramName.substring(1)));
	}

	public void setFromData(IData iData){
		// Reruns setValues on the wrapped data, so missing callbacks get their defaults again and
		// the node type is reset to TYPE.
		setValues(Values.use(iData));
	}

	public IData getAsData(){
		return getValues().getIData();
	}

	@Override
	public Object deepClone() {
		// super.clone gives a field-for-field copy, and the copy is then reloaded from this node's
		// own serialized values, so its fields match what getValues produces.
		Object obj = super.clone();
		NSWebSocketEndpoint webSocketEndpoint = (NSWebSocketEndpoint)obj;
		if (webSocketEndpoint != null) {
			webSocketEndpoint.setFromData(getAsData());
		}
		return webSocketEndpoint;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Every setter returns this so that calls can be chained.
	 */
	public NSWebSocketEndpoint setUri(String uri) {
		this.uri = uri;
		return this;
	}

	public Behaviour getBehaviour() {
		return behaviour;
	}

	public NSWebSocketEndpoint setBehaviour(Behaviour behaviour) {
		this.behaviour = behaviour;
		return this;
	}

	public String getOnConnect() {
		return onConnect;
	}

	public NSWebSocketEndpoint setOnConnect(String onConnect) {
		this.onConnect = onConnect;
		return this;
	}

	public String getOnBinary() {
		return onBinary;
	}

	public NSWebSocketEndpoint setOnBinary(String onBinary) {
		this.onBinary = onBinary;
		return this;
	}

	public String getOnText() {
		return onText;
	}

	public NSWebSocketEndpoint setOnText(String onText) {
		this.onText = onText;
		return this;
	}

	public String getOnClose() {
		return onClose;
	}

	public NSWebSocketEndpoint setOnClose(String onClose) {
		this.onClose = onClose;
		return this;
	}

	public String getOnError() {
		return onError;
	}

	public NSWebSocketEndpoint setOnError(String onError) {
		this.onError = onError;
		return this;
	}
}
