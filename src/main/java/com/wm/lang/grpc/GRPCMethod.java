/*
 * Pairs a method name with the name of a namespace service, and at construction reads that
 * service's signature to find which records its input and output refer to. Both record names stay
 * "Unknown" unless the node is an NSService with a signature and the expected field is a record
 * reference.
 */
package com.wm.lang.grpc;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

public class GRPCMethod {
  
  private String _methodName;
  private String _isServiceName;
  /**
   * Replaced only when the input signature has a field named "inputRecord" that is an NSRecordRef;
   * _outputRecord follows the same rule with "outputRecord".
   */
  private String _inputRecord = "Unknown";
  private String _outputRecord = "Unknown";
 
  public GRPCMethod(Namespace ns, String methodName, String isServiceName) {
    _methodName = methodName;
    _isServiceName = isServiceName;
    
    // If the node is not an NSService, including a null result, every lookup below is skipped and
    // both records keep "Unknown".
    NSNode service = ns.getNode(NSName.create(isServiceName));
    if (service instanceof NSService) {
      NSSignature sig = ((NSService) service).getSignature();
      if (sig != null) {
        NSRecord nsr = sig.getInput();
        if (nsr != null) {
          NSField inputRec = nsr.getFieldByName("inputRecord");
          if (inputRec instanceof NSRecordRef) {
            _inputRecord = ((NSRecordRef)inputRec).getTargetName().toString();
          }
        }
        nsr = sig.getOutput();
        if (nsr != null) {
          NSField outputRec = nsr.getFieldByName("outputRecord");
          if (outputRec instanceof NSRecordRef) {
            _outputRecord = ((NSRecordRef)outputRec).getTargetName().toString();
          }
        }
      }
    }
  }
    
  public String getMethodName() {
    return _methodName;
  }
  
   public String getServiceName() {
    return _isServiceName;
  }
  
  public String getInputRecord() {
    return _inputRecord;
  }
  
  public String getOutputRecord() {
    return _outputRecord;
  }
  
  /**
   * Returns "Unary" for every instance, whatever the service signature read in the constructor
   * holds.
   */
  public String getMethodType() {
    return "Unary";
  }
}
