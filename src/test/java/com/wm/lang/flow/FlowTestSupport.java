/*
 * Provides compact builders that turn key/value lists into the Values form of flow steps, plus a
 * namespace whose services are Java lambdas. TestNamespace.add registers a TestService with a
 * string-only signature and stores its lambda by full name. When a flow invokes that service,
 * TestService passes the call back to its namespace, which looks the lambda up and applies it to
 * the pipeline. The step builders (copy, set, map, root) all use v, so every step is just a Values
 * with a type key.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/** Builders for flow definitions and a namespace whose services are Java lambdas. */
class FlowTestSupport
{
    /** The caller's namespace: services are invoked through it. */
    static class TestNamespace extends XmlDataTempNamespace
    {
        /**
         * Service implementations keyed by full service name; add fills it and invoke reads it.
         */
        final Map<String, UnaryOperator<IData>> impls = new HashMap<>();

        /**
         * Adding the same name again replaces the stored lambda and puts a new node.
         */
        TestService add(String name, UnaryOperator<IData> impl, String[] in, String[] out)
        {
            TestService svc = new TestService(this, NSName.create(name));
            svc.setSignature(new NSSignature(record(in), record(out)));
            impls.put(name, impl);
            putNode(svc);
            return svc;
        }

        /**
         * A null array gives an empty record; otherwise every name becomes a scalar string field.
         */
        NSRecord record(String[] names)
        {
            NSRecord r = new NSRecord(this);
            for (int i = 0; names != null && i < names.length; i++)
                r.addField(new NSField(this, names[i], NSField.FIELD_STRING, NSField.DIM_SCALAR));
            return r;
        }

        @Override
        public IData invoke(NSService svc, IData pipeline)
        {
            return impls.get(svc.getNSName().getFullName()).apply(pipeline);
        }

        @Override
        public Values invoke(NSService svc, Values input)
        {
            // The Values form is run through the IData overload and its result wrapped back with
            // Values.use.
            return Values.use(invoke(svc, (IData) input));
        }
    }

    static class TestService extends NSService
    {
        TestService(Namespace ns, NSName name)
        {
            // Typed as a Java service, with no package.
            super(ns, null, name, NSServiceType.create(NSServiceType.SVC_JAVA, null));
        }

        @Override
        public IData invoke(IData data) throws Exception
        {
            // Both invoke forms go back through the owning namespace, which dispatches to the
            // stored lambda.
            return getNamespace().invoke(this, data);
        }

        @Override
        public Values invoke(Values values) throws Exception
        {
            return getNamespace().invoke(this, values);
        }
    }

    /** A step (or any Values) from key/value pairs. */
    static Values v(Object... kv)
    {
        // Keys sit at even positions and values at the next odd position, as in
        // FlowStateTest.pipe.
        Values v = new Values();
        for (int i = 0; i < kv.length; i += 2)
            v.put((String) kv[i], kv[i + 1]);
        return v;
    }

    static Values[] nodes(Values... steps)
    {
        return steps;
    }

    static Values copy(String from, String to)
    {
        return v("type", "MAPCOPY", "from", from, "to", to);
    }

    static Values set(String field, Object input)
    {
        // variables "true" makes the set expand %path% references from the pipeline.
        return v("type", "MAPSET", "field", field, "input", input, "variables", "true");
    }

    static Values map(String mode, Values... steps)
    {
        return v("type", "MAP", "mode", mode, "nodes", steps);
    }

    static FlowRoot root(Values... steps)
    {
        return new FlowRoot(v("type", "ROOT", "nodes", steps));
    }
}
