package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;

/**
 * Computes signature for Flow elements.
 * 
 */
public class Signature
{
  FlowElement node; // the Flow element
  Namespace namespace; // this is the namespace where data are used. Sometimes, this is the namespace where the pipeline is created too.
  boolean done=false; // indicates if this element is finished
  NSSignature nodeScope; // FlowScope
  boolean isServer=false; // is this Studio or Server?

  static final String NAMESPACE_CLASS = "com.wm.app.b2b.server.ns.Namespace";

  public Signature (FlowElement node, Namespace ns)
  {
    this.node = node;
    namespace = ns;
    // Server mode is detected by the namespace's concrete class name, so a subclass or a different
    // class with another name leaves isServer false.
    if (namespace != null && NAMESPACE_CLASS.equals (namespace.getClass ().getName ())) isServer = true;
  }


  public boolean isDone ()
  {
    return done;
  }


  public void addSignature (NSSignature pipeline, FlowElement selected)
  {
    addSignature (pipeline, selected, false);
  }


  /**
   * When ignoreScope is true the children work directly on the given pipeline, and the scope is
   * neither created nor put back afterwards.
   */
  public void addSignature (NSSignature pipeline, FlowElement selected, boolean ignoreScope)
  {
    if (pipeline == null) return;

    // Reaching the selected element itself stops collection before its own effect is applied, so
    // the caller sees the pipeline as it stands just before it.
    if (node == selected) {
      done = true; // we have reached the selected node
      return;
    }

    if (!node.isEnabled ()) return; // disabled node, do not process it
    
    NSSignature scope;
    
    if(!ignoreScope)
    	scope = createScope (pipeline); // apply the current scope
    else
    	scope = pipeline;

    FlowElement nodes[] = node.getNodes ();
    if (nodes != null) {
      for (int i=0; i<nodes.length; i++)
        if (SignatureState.collectSignature (scope, nodes[i], selected, namespace)) {
          done = true; // we have reached the selected node
          break;
        }
    }

    // When the selected element was not found, the scoped record is written back under the scope
    // path; when it was found, the scoped signature replaces the pipeline signature wholesale.
    if (!done) {
      if(!ignoreScope)
    	  recoverScope (pipeline.getInput (), scope.getInput ()); // recover the original scope
    } else {
      pipeline.setInput (scope.getInput ()); // copy the signature if the selected node is found
      pipeline.setOutput (scope.getOutput ());
    }
  }


  /**
   * The scope is computed once and cached in nodeScope, so later calls return it even if a
   * different pipeline is passed in.
   */
  public NSSignature createScope (NSSignature pipeline)
  {
    if (nodeScope != null) return nodeScope;

    String scope = node.getScope ();
    if (scope == null || scope.length () == 0) return pipeline;

    MapWmPathInfo path = MapWmPathInfo.create (scope);
    if (path == null) return pipeline;

    NSRecord record = pipeline.getInput ();
    WmPathItem pathInfo[] = path.getPathItems ();

    // Missing or non-record path segments are created as empty records of dimension 0, so the
    // scope path always resolves to a record, even when a non-record field already sits at that
    // name.
    for (int i=0; i<pathInfo.length; i++) {
      NSField field = NSRecordWmPathProcessor.get (record, pathInfo[i]);
      if (field instanceof NSRecord)
        record = (NSRecord) field;
      else {
        NSRecord rec = new NSRecord (namespace, pathInfo[i].getName (), 0); // this element has not been found: create it
        record.addField (rec);
        record = rec;
      }
    }

    // The scope works on a fresh record merged from the one found at the path, and the same record
    // serves as both input and output of the scope signature.
    NSRecord input = new NSRecord (namespace, record.getName (), record.getDimensions ());
    NSRecordUtil.merge (record, input);
    nodeScope = new NSSignature (input, input);

    return nodeScope;
  }


  /**
   * Does nothing when the element has no scope or the scope path cannot be parsed, matching the
   * cases where createScope returned the pipeline unchanged.
   */
  public void recoverScope (NSRecord pipeline, NSRecord scopeRec)
  {
    String scope = node.getScope ();
    if (scope == null || scope.length () == 0) return;

    MapWmPathInfo path = MapWmPathInfo.create (scope);
    if (path == null) return;

    // put back the scope in the original pipeline
    NSRecordWmPathProcessor.put (pipeline, scopeRec, path.getPathItems ()); // put back the scope in the original pipeline
  }


  /**
   * Sets the editable flag on the field and, recursively, on all nested fields; record references
   * are flagged themselves but their targets are not visited.
   */
  static void markNode (NSField field, boolean editable)
  {
    if (field == null) return; // this is a null variable
    field.setUIEditable (editable);
    if (field instanceof NSRecordRef) return; // ignore it

    if (field instanceof NSRecord) {
      NSRecord record = (NSRecord) field;
      NSField fields[] = record.getFieldNodes ();
      if (fields != null) {
        for (int i=0; i<fields.length; i++)
          markNode (fields[i], editable);
      }
    }
  }


  // add missing fields when we have mapped with dynamic paths into the pipeline
  static void addFieldsFromData (NSRecord pipeline, FlowMapSet set)
  {
    if (pipeline == null || set == null) return;

    MapWmPathInfo path = set.getParsedPath ();
    if (path == null) return;

    NSField field = null;
    if (set.getInput () != null) field = NSRecordUtil.createFromSample (set.getInput (), path.getDataName ());
    if (field == null) return;

    WmPathItem items[] = path.getPathItems ();
    NSRecord parent = pipeline;

    // All path items except the last are treated as parent records; the walk aborts if an existing
    // non-record field sits where a parent record is required.
    for (int i=0; i<items.length-1; i++) {
      NSField find = NSRecordWmPathProcessor.get (parent, items[i]);
      if (find instanceof NSRecord)
        parent = (NSRecord) find; // search deeper
      else {
        if (find != null) return; // incompatible pipeline field
        // we do not exist: create a new field in the parent
        find = NSRecordWmPathProcessor.create (parent, items[i]);
        if (!(find instanceof NSRecord)) return; // we cannot create the structure (this should not happen!)
        parent = (NSRecord) find;
      }
    }

    // Leaf rule: an absent field is added; record over record merges the sample into the existing
    // one, and a non-record sample replaces it; a record sample replaces a non-record field, while
    // non-record over non-record is left as is.
    NSField find = NSRecordWmPathProcessor.get (parent, items[items.length-1]);
    if (find == null)
      NSRecordWmPathProcessor.put (parent, field, items[items.length-1]);
    else if (find instanceof NSRecord) {
      if (field instanceof NSRecord)
        NSRecordUtil.merge ((NSRecord)field, (NSRecord)find, false);
      else
        NSRecordWmPathProcessor.put (parent, field, items[items.length-1]);
    }
    else {
      if (field instanceof NSRecord)
        NSRecordWmPathProcessor.put (parent, field, items[items.length-1]);
    }
  }
}
