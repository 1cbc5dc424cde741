package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowExit;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Computes the pipeline signature available at a selected element of a Flow root, starting from
 * the service input.
 */
public class SignatureState
{
  FlowRoot root;
  Namespace namespace;
  NSSignature serviceSig;
  FlowElement lastNode; // store the last node to facilitate multiple calls

  public SignatureState (FlowRoot root, Namespace namespace, NSSignature serviceSig)
  {
    this.root = root;
    this.namespace = namespace;
    this.serviceSig = serviceSig;
  }


  public NSSignature getPipelineSignature (FlowElement selected)
  {
    return getPipelineSignature (selected, false);
  }


  /**
   * The service input is deep-cloned and marked not editable before merging, so the service
   * signature itself is never changed.
   */
  public NSSignature getPipelineSignature (FlowElement selected, boolean ignoreScope)
  {
    NSRecord in = new NSRecord (namespace);
    NSRecord out = new NSRecord (namespace);
    if (serviceSig != null && serviceSig.getInput () != null) {
      NSRecord input = (NSRecord) serviceSig.getInput ().deepClone ();
      Signature.markNode (input, false);
      NSRecordUtil.merge (input, in);
    }
    NSSignature sig = new NSSignature (in, out);

    FlowElement nodes[] = root.getNodes ();
    if (nodes == null || nodes.length == 0) return sig;

    for (int i=0; i<nodes.length; i++) {
      // in a loop, there is an implied input parameter that is loop variable that should be visible inside the loop before any map sequence
      if (nodes[i] instanceof FlowLoop && serviceSig != null && serviceSig.getOutput () != null) { // feed the input from the loop
        NSRecord output = (NSRecord) serviceSig.getOutput ().deepClone ();
        Signature.markNode (output, false);
        NSRecordUtil.merge (output, sig.getOutput (), false);
      }

      if (SignatureState.collectSignature (sig, nodes[i], selected, namespace, ignoreScope)) break; // this is the last node to process
    }

      // Only at the last element, or a child of it, is the service output merged in, then array
      // dimensions are reduced for enclosing loops.
      if (serviceSig!=null && serviceSig.getOutput ()!=null && isLastNode (selected)) {
        NSRecord serviceOutput = (NSRecord)serviceSig.getOutput().deepClone();
        Signature.markNode (serviceOutput, false);
        customMerge(serviceOutput, sig.getOutput(), selected);
        adjustLastMapOrInvokeInALoop(selected, sig.getOutput());
      }
    return sig;
  }


  /**
   * Merge 'service_output' children 'into' to 'destination' children.
   * 
   * Rules:
   *   The top level fields that are unique from service_output will be added to the destination.
   *   The top level fields that match will be replaced by service_output fields.
   *   The common match criteria will be determined using the fields name,type, and dimensions.
   *   However, for the fields of type REFERENCE , the match criteria will be the name of the field in -->
   *   service_output and the name of the record it refers to in destination.
   *   
   * @param source the service output.
   * @param destination the record receiving the service output.
   * @param selected the specific node whose children are requested.
   */
  public static void customMerge(NSRecord source, NSRecord destination, FlowElement selected) {
    // Top-level loop over destination fields; each matched source field is removed from the clone
    // so that, at the end, only unmatched source fields remain to be appended.
    if (destination == null || source == null) {
      return;
    }
    if(source.getFieldCount() < 1){
      return;
    }
    NSRecord cloneOfSource = (NSRecord) source.clone();
    NSField [] destinationFields = destination.getFieldNodes();
    for (int i = 0; i < destinationFields.length; i++) {
      //Searching for existing field in source
      NSField sourceField = cloneOfSource.getFieldByName(destinationFields[i].getName());
      if(!sourceFieldExists(sourceField)){
        continue;
      }
      // a type 2 source field against a type 4 destination field is left unchanged
      if(sourceField.getType() == 2 && destinationFields[i].getType() == 4){
        cloneOfSource.removeField(sourceField);
        continue;
      }
      
      if (eitherTypeOrDimensionDoNotMatch(sourceField, destinationFields[i], selected)) {
        NSField[] fs = destination.getFieldsByName(destinationFields[i].getName());
        // With a single destination field of that name the mismatched source field is added
        // alongside it; with several, it is added only if no later same-named field matches.
        if (fs.length == 1) {
          destination.addField(sourceField);
        } else {
          boolean foundSameField = false;
          int start = 0;
          while (start < fs.length && !fs[start].equals(destinationFields[i])) start++;
          for (int j = start + 1; j < fs.length; j++) {
            if (fs[j].equals(destinationFields[i])) {
              foundSameField = true;
            } 
            else if (!eitherTypeOrDimensionDoNotMatch(fs[j], sourceField, selected)) {
              foundSameField = true;
            }
          }
          if (!foundSameField) {
            destination.addField(sourceField);
          }
        }
      }else{
        // On a match, records are merged recursively, record references are kept, and other fields
        // are replaced at the same index to keep field order.
        if(!(destinationFields[i] instanceof  NSRecordRef)){
          if((destinationFields[i] instanceof NSRecord)){
            customMerge((NSRecord)sourceField, (NSRecord)destinationFields[i], selected);
          }
          else{
            destination.removeField(destinationFields[i]);
            destination.insertFieldAt(sourceField, i);
          }
        }
      }
      cloneOfSource.removeField(sourceField);
    }
    //Remaining fields in source means it's not a match: add them to destination
    if(cloneOfSource.getFieldCount() < 1){
      return;
    }
    destinationFields = cloneOfSource.getFieldNodes();
    for (int i = 0; i < destinationFields.length; i++) {
      destination.addField(destinationFields[i]);
    }
  }


  private static boolean sourceFieldExists(NSField sourceField) {
    return sourceField != null;
  }


  /**
   * Returns true on any type or dimension mismatch; references of type 4 also mismatch when their
   * target names differ.
   */
  private static boolean eitherTypeOrDimensionDoNotMatch(NSField sourceField, NSField destinationField, FlowElement selected) {
    List inArrayPaths = getInArrayPathsOfLoopAncestors(selected);
    List outArrayPaths = getOutArrayPathsOfLoopAncestors(selected);
    String sourcePath = getSourcePath(sourceField);
    // If either inArray or outArray is the source path
    // then the dimensions will be deleted by the run time:
    int sourceFieldDimensions = sourceField.getDimensions();
    // A source path named as an in-array or out-array of an enclosing loop counts one dimension
    // less, since inside the loop it is a single element.
    if(inArrayPaths.contains(sourcePath) || outArrayPaths.contains(sourcePath)){
      sourceFieldDimensions--;
    }
    
    // First checking NSRecordRef:
    if(sourceField.getType() == 4 && destinationField.getType() == 4){
      String sourceRecName = ((NSRecordRef)sourceField).getTargetName().toString();
      String destRecName = ((NSRecordRef)destinationField).getTargetName().toString();
      if(!sourceRecName.equals(destRecName)){
        return true;
      }
    }
    // Then, checking other types:
    return (sourceField.getType() != destinationField.getType() || sourceFieldDimensions != destinationField.getDimensions());
  }


  /**
   * Builds a slash-separated path of names only, e.g. "/a/b", dropping any index or type details
   * of the parsed path items.
   */
  private static String getSourcePath(NSField sourceField) {
    String sourceVerbosePath = sourceField.getPath();
    WmPathItem[] wmPathItems =  WmPathInfo.parsePath(sourceVerbosePath);
    StringBuffer buffer = new StringBuffer();
    for (int j = 0; j < wmPathItems.length; j++) {
      WmPathItem wmPathItem = wmPathItems[j];
      buffer.append("/");
      buffer.append(wmPathItem.getName());
    }
    
    String sourcePath = buffer.toString();
    return sourcePath;
  }


  /**
   * Only maps and invokes look at enclosing loops; the walk stops at the element with no parent,
   * so the root itself is never checked.
   */
  private static List getInArrayPathsOfLoopAncestors(FlowElement selected) {
    if (notAMapOrAnInvoke(selected)){
      return Collections.EMPTY_LIST;
    }
    
    List inArrayPaths = new ArrayList();
    FlowElement currentElement = selected;
    while (currentElement.getParent() != null){
      if (currentElement instanceof FlowLoop){
        String inArrayPath = ((FlowLoop)currentElement).getInArray();
        inArrayPaths.add(inArrayPath);
      }
      currentElement = currentElement.getParent();
    }
    return inArrayPaths;
  }


  private static List getOutArrayPathsOfLoopAncestors(FlowElement selected) {
    if (notAMapOrAnInvoke(selected)){
      return Collections.EMPTY_LIST;
    }
    List outArrayPaths = new ArrayList();
    FlowElement currentElement = selected;
    while (currentElement.getParent() != null){
      if (currentElement instanceof FlowLoop){
        String outArrayPath = ((FlowLoop)currentElement).getOutArray();
        outArrayPaths.add(outArrayPath);
      }
      currentElement = currentElement.getParent();
    }
    return outArrayPaths;
  }
  
  /**
   * The first loop found walking upward is the innermost one; its in-array and out-array are each
   * reduced once per enclosing loop.
   */
  private void adjustLastMapOrInvokeInALoop(FlowElement selected, NSRecord outputPipeline) {
    if (notAMapOrAnInvoke(selected)){
      return;
    }
    
    int loopAncestorCount = 0;
    FlowLoop firstLoopAncestor = null;
    FlowElement currentElement = selected;
    while (currentElement.getParent() != null){
      if (currentElement instanceof FlowLoop){
        loopAncestorCount++;
        if(firstLoopAncestor == null){
          firstLoopAncestor = (FlowLoop) currentElement;
        }
      }
      currentElement = currentElement.getParent();
    }
    
    if(loopAncestorCount == 0){
      return;
    }
    
    String inArrayPath = firstLoopAncestor.getInArray();
    reduceArrayPath(outputPipeline, inArrayPath, loopAncestorCount);

    String outArrayPath = firstLoopAncestor.getOutArray();
    reduceArrayPath(outputPipeline, outArrayPath, loopAncestorCount);
  
  }


  private static boolean notAMapOrAnInvoke(FlowElement selected) {
    boolean isAMap = selected instanceof FlowMap;
    boolean isAnInvoke = selected instanceof FlowInvoke;
    return ((!isAMap && !isAnInvoke));
  }


  /**
   * Does nothing when the array path is absent from the output; otherwise the dimension is reduced
   * loopAncestorCount times.
   */
  private void reduceArrayPath(NSRecord outputPipeline, String arrayPath, int loopAncestorCount) {
    NSField arrayField = NSRecordWmPathProcessor.get (outputPipeline, arrayPath);
    if(arrayField == null){
      return;
    }
    for (int i = 0; i < loopAncestorCount; i++) {
      LoopSignature.dimReduction(outputPipeline, arrayPath);
    }
  }


  public static boolean collectSignature (NSSignature sig, FlowElement node, FlowElement selected, Namespace ns)
  {
    return collectSignature(sig, node, selected, ns, false);
  }


  /**
   * Returns true when traversal should stop: either the selected element was reached, or the
   * element is an operator other than exit that does not change the pipeline structure.
   */
  public static boolean collectSignature (NSSignature sig, FlowElement node, FlowElement selected, Namespace ns, boolean ignoreScope)
  {
    if (node instanceof FlowInvoke) {
      InvokeSignature collector = new InvokeSignature ((FlowInvoke) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowMap) {
      MapSignature collector = new MapSignature ((FlowMap) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowBranch) {
      BranchSignature collector = new BranchSignature ((FlowBranch) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowLoop) {
      LoopSignature collector = new LoopSignature ((FlowLoop) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowRetry) {
      RetrySignature collector = new RetrySignature ((FlowRetry) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowSequence) {
      Signature collector = new Signature ((FlowSequence) node, ns);
      collector.addSignature (sig, selected, ignoreScope);
      return collector.isDone ();
    }
    else if (node instanceof FlowExit)
      return false; // Check if we have to go further: we continue in case of a success exit
    else return true; // stop for other operators (that do not change the pipeline structure)
  }


  /**
   * Also stores the found last node in lastNode; a last node inside a branch is replaced by the
   * branch, so any direct child of that branch counts as last.
   */
  boolean isLastNode (FlowElement selected)
  {
    lastNode = findLastNode(root);

    // if the last node is inside a branch, use the branch instead
    if(lastNode.getParent() instanceof FlowBranch) lastNode = lastNode.getParent ();

    return (lastNode == null || lastNode == selected || selected.getParent () == lastNode);
  }

  /**
   * Descends through the last enabled child each time; maps, invokes, disabled elements and
   * elements without children end the descent.
   */
  FlowElement findLastNode(FlowElement element) {
    //if the element is a map or an invoke, return it
    if(element instanceof FlowMap || element instanceof FlowInvoke)
      return element;
    //if it's disabled, return it
    if(!element.isEnabled())
      return element;
    FlowElement [] nodes = element.getNodes ();
    //if it has no children, return it
    if(nodes == null || nodes.length == 0)
      return element;
    //else, iterate through children, return the last one that is enabled.
    //if there's none, return the element itself
    for (int i = nodes.length-1; i >= 0; --i) {
      if(nodes[i].isEnabled()){
        return findLastNode(nodes[i]);
      }
    }
    return element;

  }

}
