/*
 * Holds a service's name, full name, Java and proto packages, and a map from each method name to
 * the namespace service name behind it. The public constructor fills the map from the descriptor's
 * methods through ProtobufConverter. The protected constructor plus create rebuild the state from
 * IData in the layout getIData writes. getMethods resolves each entry through the namespace of the
 * NSGRPCDescriptor, so one must be set through create or setDescriptor first. Both Values and
 * IData conversion go through the same five keys.
 */
package com.wm.lang.grpc;

import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSGRPCDescriptor;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ProtobufConverter;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class GRPCService implements ValuesCodable, IDataCodable {
  
  private String             _serviceName;
  private String             _fullName;
  private String             _javaPackage;
  private String             _protoPackage;
  /**
   * Hashtable iteration order is not fixed, so the arrays from getMethods and getMethodNames come
   * in no set order; null keys or values make put throw NullPointerException.
   */
  private Hashtable<String, NSName> _methodNSNameMap = new Hashtable<String, NSName>();
  private volatile Descriptors.ServiceDescriptor _descriptor;
  private volatile boolean _active;
  private volatile NSGRPCDescriptor  _grpcDesc;
  
  public static final String KEY_GRPCS_NAME         = "serviceName";
  public static final String KEY_GRPCS_FULL_NAME    = "fullSvcName";
  public static final String KEY_GRPCS_JAVA_PACKAGE = "javaPackage";
  public static final String KEY_GRPCS_PROTO_PACKAGE = "protoPackage";
  public static final String KEY_GRPCS_METHOD_MAP   = "methodMap";

  public GRPCService(Descriptors.ServiceDescriptor sDesc, String javaPackage, String protoPackage, NSName baseIfc) {
    _descriptor = sDesc;
    _serviceName = sDesc.getName();
    _fullName = sDesc.getFullName();
    _active = false;
    _javaPackage = javaPackage;
    _protoPackage = protoPackage;
    List<Descriptors.MethodDescriptor> methodDesc = sDesc.getMethods();
    for (Descriptors.MethodDescriptor md : methodDesc) {
      String methodName = ProtobufConverter.getMethodName(md);
      // If two methods convert to the same method name, put keeps only the later one.
      String methodNSNameStr = ProtobufConverter.getMethodNSNameString(baseIfc, protoPackage, _serviceName, md);
      NSName methodNSName = NSName.create(methodNSNameStr);
      _methodNSNameMap.put(methodName, methodNSName);
    }
  }

  /**
   * Leaves names, packages and the protobuf descriptor null, so callers go through create, whose
   * setIData call fills them.
   */
  protected GRPCService(NSGRPCDescriptor grpcd) {
    _active = false;
    _grpcDesc = grpcd;
  }
  
  public static GRPCService create(com.wm.lang.ns.NSGRPCDescriptor grpcd, IData data) {
    GRPCService service = new GRPCService(grpcd);
    service.setIData(data);
    return service;
  }
  
  public void setDescriptor(NSGRPCDescriptor grpcd) {
    _grpcDesc = grpcd;
  }

  public String getServiceName(){
    return _serviceName;
  }

  public String getServiceFullName(){
    return _fullName;
  }

  /**
   * Example: package "com.example" and service "Greeter" give "com.example.Greeter"; an empty
   * package gives just "Greeter".
   */
  public String getServiceClassName(){
    if(_javaPackage.isEmpty()){
      return _serviceName;
    }
    else{
      return _javaPackage + "." + _serviceName;
    }
  } 
  
  public String getJavaPackage(){
    return _javaPackage;
  }
  
  public String getProtoPackage(){
    return _protoPackage;
  }
  
  public boolean isActive() {
    return _active;
  }
  
  /**
   * Builds a new GRPCMethod for each entry on every call, so each call looks the services up again
   * in the namespace of _grpcDesc.
   */
  public GRPCMethod[] getMethods(){
    Set<String> keys = _methodNSNameMap.keySet();
    GRPCMethod[] methodArr = new GRPCMethod[keys.size()];
    int i=0;
    for (String key: keys)
    {
        methodArr[i++] = new GRPCMethod(_grpcDesc.getNamespace(), key, _methodNSNameMap.get(key).toString());
    }
    return methodArr;
  }
  
  public String[] getMethodNames() {
    Enumeration<String> keys = _methodNSNameMap.keys();
    ArrayList<String> keyList = Collections.list(keys);
    String[] keyArr = new String[keyList.size()];
    keyArr = keyList.toArray(keyArr);
    return keyArr;
  }
  
  public NSName getMethodNSService(String method) {
    return _methodNSNameMap.get(method);
  }
  
  public void setMethodNSService(String method, NSName methodNSName) {
    _methodNSNameMap.put(method, methodNSName);
  }
  
  @Override
  public Values getValues() {
    IData data = getIData();
    return Values.use(data);
  }

  @Override
  public void setValues(Values values) {
    if (values == null){
      return;
    }
    IData data = values.getIData();
    setIData( data );
  }

  @Override
  public IData getIData() {
    IData result;
    // The method map goes in as a nested IData whose keys are method names and whose values are
    // namespace names as strings.
    Object [][] o = { { KEY_GRPCS_NAME, _serviceName },
                      { KEY_GRPCS_FULL_NAME, _fullName },
                      { KEY_GRPCS_JAVA_PACKAGE, _javaPackage },
                      { KEY_GRPCS_PROTO_PACKAGE, _protoPackage },
                      { KEY_GRPCS_METHOD_MAP, getMethodMapAsIData() } };
    result = IDataFactory.create(o);
    return result;
  }

  @Override
  public void setIData(IData values) {
    if( values == null ) {
      return;
    }
    IDataCursor ic = values.getCursor();
    // Each key is optional and an absent key keeps the current value; first() finds the key
    // wherever it sits in the input.
    if( ic.first( KEY_GRPCS_NAME )) {
      _serviceName = IDataUtil.getString( ic );
    }
    if( ic.first( KEY_GRPCS_FULL_NAME )) {
      _fullName = IDataUtil.getString( ic );
    }
    if( ic.first( KEY_GRPCS_JAVA_PACKAGE )) {
      _javaPackage = IDataUtil.getString( ic );
    }
    if( ic.first( KEY_GRPCS_PROTO_PACKAGE )) {
      _protoPackage = IDataUtil.getString( ic );
    }
    if( ic.first( KEY_GRPCS_METHOD_MAP )) {
      // Entries are added to the existing map, so methods already present and not in the input
      // stay.
      setIDataToMethodMap (IDataUtil.getIData(ic));
    }
  }

  IData getMethodMapAsIData() {
    // Pairs keys with values by relying on keys() and elements() walking the table in the same
    // order while it is not changed in between.
    Enumeration<String> keys = _methodNSNameMap.keys();
    Enumeration<NSName> nsnames = _methodNSNameMap.elements();
    IData methodMap = IDataFactory.create();
    IDataCursor idc = methodMap.getCursor();
    while( keys.hasMoreElements() ) {
      idc.insertAfter( keys.nextElement(), nsnames.nextElement().toString() ); 
    }
    return methodMap;
  }

  void setIDataToMethodMap( IData methodMap) {
    IDataCursor idc = methodMap.getCursor();
    // hasMoreData is checked before next, so the cursor starts at the first entry and visits each
    // one once; values are cast to String, as getMethodMapAsIData writes them.
    while (idc.hasMoreData()) {
      idc.next();
      String method = idc.getKey(); 
      String svcName = (String)idc.getValue();
      _methodNSNameMap.put(method, NSName.create(svcName));
    }
    idc.destroy();
  }}
