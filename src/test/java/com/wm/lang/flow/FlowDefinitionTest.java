/*
 * Exercises flow definitions outside a plain run. A flow survives a round trip through both XML
 * coders and can be deep-cloned without sharing nodes. Given a service signature, the pipeline
 * signature can be computed at any step. Map fields can be addressed and rewritten through path
 * strings, and a flow can be searched by regex or by exact field. Map steps are validated while
 * being edited, and two flow services can be compared. Most cases start from
 * FlowStateTest.sample() and run through run(), which fails the test if the flow ends with an
 * error.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.XMLCoder;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.wm.lang.flow.FlowStateTest.get;
import static com.wm.lang.flow.FlowStateTest.pipe;
import static com.wm.lang.flow.FlowTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** F4 to F9: flow definitions at design time. */
class FlowDefinitionTest
{
    /**
     * Runs the whole flow in one invoke against the lambda namespace and asserts that no error was
     * recorded, so a caller only sees pipelines from successful runs.
     */
    static IData run(FlowRoot flow, IData p)
    {
        FlowState state = new FlowState(flow, FlowStateTest.namespace(), p);
        state.invoke();
        assertNull(state.getError());
        return state.getPipeline();
    }

    @Test
    void savesLoadsAndClones() throws Exception
    {
        FlowRoot flow = FlowStateTest.sample();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The first copy goes through the flow's Values form with XMLCoder; the second, after the
        // buffer is reset, goes through its IData form with IDataXMLCoder.
        new XMLCoder(true).encode(bytes, flow.getValues());
        FlowRoot loaded = new FlowRoot(new XMLCoder(true).decode(new ByteArrayInputStream(bytes.toByteArray())));

        bytes.reset();
        new IDataXMLCoder().encode(bytes, flow.getAsData());
        FlowRoot fromData = new FlowRoot(new IDataXMLCoder().decode(new ByteArrayInputStream(bytes.toByteArray())));

        // Both read-back flows must keep the sample's four top-level steps (map, invoke, branch,
        // loop) and must still run: "hello Ann" is upper-cased by test:upper into shout.
        for (FlowRoot f : new FlowRoot[] {loaded, fromData})
        {
            assertEquals(4, f.getNodeCount());
            assertTrue(f.getNodeAt(1) instanceof FlowInvoke);
            assertNotNull(f.getNodeAt(1).getInputMap(), "invoke maps are read back as maps of the invoke");
            IData out = run(f, pipe("name", "Ann", "items", new String[] {"a"}));
            assertEquals("HELLO ANN", get(out, "shout"));
        }

        // Retargeting a copy inside the clone must leave the original's target at "/in;1;0", and
        // the clone's children must point to the clone as their parent.
        FlowRoot copy = (FlowRoot) flow.deepClone();
        ((FlowMapCopy) copy.getNodeAt(1).getInputMap().getNodeAt(0)).setMapTo("/other;1;0");
        assertEquals("/in;1;0", ((FlowMapCopy) flow.getNodeAt(1).getInputMap().getNodeAt(0)).getMapTo());
        assertSame(copy, copy.getNodeAt(0).getParent());
        // create picks the step class from the type key; an unknown type gives null instead of
        // throwing.
        assertTrue(FlowElement.create(v("type", "MAPFOREACH")) instanceof FlowMapForEach);
        assertNull(FlowElement.create(v("type", "UNKNOWN")));
    }

    @Test
    void pipelineSignatureAtAStep()
    {
        TestNamespace ns = FlowStateTest.namespace();
        FlowRoot flow = FlowStateTest.sample();
        NSSignature svcSig = new NSSignature(ns.record(new String[] {"name"}), ns.record(new String[] {"who"}));
        // The service signature takes name as input and returns who; the state is then asked for
        // the pipeline as each step sees it.
        SignatureState sigs = flow.getSignatureState(ns, svcSig);

        // At the invoke (step 1) the pipeline holds name from the service input and greeting from
        // the earlier map, but not yet shout.
        NSRecord atInvoke = sigs.getPipelineSignature(flow.getNodeAt(1)).getInput();
        assertNotNull(atInvoke.getFieldByName("name"));
        assertNotNull(atInvoke.getFieldByName("greeting"), "written by the map before");
        assertNull(atInvoke.getFieldByName("shout"));

        NSRecord atBranch = sigs.getPipelineSignature(flow.getNodeAt(2)).getInput();
        assertNotNull(atBranch.getFieldByName("shout"), "copied from the service output");
        assertNull(atBranch.getFieldByName("out"), "dropped by the output map");

        // Step 3 is the loop; its first child additionally sees the $iteration counter.
        NSRecord inLoop = sigs.getPipelineSignature(flow.getNodeAt(3).getNodeAt(0)).getInput();
        assertNotNull(inLoop.getFieldByName("$iteration"));
    }

    @Test
    void addressesAndRefactorsStepsByPath()
    {
        FlowRoot flow = FlowStateTest.sample();
        FlowMapCopy in = (FlowMapCopy) flow.getNodeAt(1).getInputMap().getNodeAt(0);
        FlowPathInfo paths = (FlowPathInfo) FlowPathInfo.current();
        // A path to the copy's target field resolves back to that field's value, and element 1 of
        // the path's node chain is the invoke's input map.
        String path = paths.createPath(in, FlowMapCopy.TO_FIELD, null);
        assertEquals("/in;1;0", paths.get(flow, path));
        assertSame(flow.getNodeAt(1).getInputMap(), paths.getPathNodes(flow, path)[1]);

        List<Item> items = new ArrayList<>();
        // set returns the previous value, rewrites the copy's target and records one item coded
        // REFACTORED_OK.
        assertEquals("/in;1;0", paths.set(flow, "/input;1;0", path, items));
        assertEquals("/input;1;0", in.getMapTo());
        assertEquals(Info.InfoCode.REFACTORED_OK, items.get(0).getInfo().iterator().next().getCode());
        assertNull(paths.get(flow, "not a flow path"));
    }

    @Test
    void searchesAFlow()
    {
        FlowRoot flow = FlowStateTest.sample();
        TestNamespace ns = FlowStateTest.namespace();
        // The flow is initialised against the namespace before either search runs.
        flow.init(ns);
        List<Item> found = new ArrayList<>();
        flow.regexSearch("greeting", found);
        assertTrue(found.stream().anyMatch(i -> i.getPath().contains("MAPSET")), "the set that writes it");
        found.clear();
        // The anchored pattern matches only the exact name "items", in this order: the loop's
        // in-array, then the value of the set that reads %items%.
        flow.regexSearch("^items$", found);
        assertEquals(2, found.size(), "the loop's in-array and the set that reads %items%");
        assertTrue(found.get(0).getPath().contains("in-array"));
        assertTrue(found.get(1).getPath().contains("field_value"));

        List<Item> exact = new ArrayList<>();
        // An exact search for the field /shout finds the output-map copy through its to_field.
        flow.exactSearch(new SearchData("/shout;1;0", exact, new NSSignature(ns.record(new String[] {"name"}), ns.record(null)), ns));
        assertFalse(exact.isEmpty());
        assertTrue(exact.get(0).getPath().contains("to_field"));
    }

    @Test
    void validatesMapsAtDesignTime() throws Exception
    {
        // Per the assertion messages, a scalar copy into a list target is accepted, while a string
        // copy into a document target is refused and yields a validation.
        FlowMap fm = new FlowMap(map("STANDALONE", copy("/a;1;0", "/b;1;0")));
        assertTrue(fm.isValidCopy("/a;1;0", "/c;1;1"));
        assertFalse(fm.isValidCopy("/a;1;0", "/c;2;0"), "a string is not copied to a document");
        assertNotNull(fm.getValidation(new FlowMapCopy(copy("/a;1;0", "/c;2;0"))));
        // /b is already written by the existing unconditional copy, so it is not free until that
        // copy is deleted, after which the same copy can be added again.
        assertFalse(fm.isValidAssignedField("/b;1;0"));

        fm.addNode(new FlowMapCopy(copy("/x;1;0", "/b;1;0")));
        assertEquals(1, fm.getNodeCount(), "a second unconditional copy to /b is refused");
        fm.deleteNodeAt(0);
        assertTrue(fm.isValidAssignedField("/b;1;0"));
        fm.addNode(new FlowMapCopy(copy("/x;1;0", "/b;1;0")));
        assertEquals(1, fm.getNodeCount());

        // The transformer's input map copies a list into a scalar, which makes it the one invalid
        // transformer reported.
        FlowMap loops = new FlowMap(map("STANDALONE", v("type", "MAPINVOKE", "service", "t:s", "nodes",
            nodes(map("INVOKEINPUT", copy("/list;1;1", "/one;1;0"))))));
        assertEquals(1, loops.getInvalidTransformers().length);
        // A condition is syntax-checked when set, so a dangling operator throws at once.
        assertThrows(MalformedExpressionException.class, () -> new FlowMapCopy(copy("/a", "/b")).setCondition("%a% =="));
    }

    @Test
    void comparesFlowServices()
    {
        TestNamespace ns = FlowStateTest.namespace();
        FlowService a = service(ns, "t:a", root(map("STANDALONE", set("/x;1;0", "1")), v("type", "INVOKE", "service", "test:upper")));
        FlowService b = service(ns, "t:b", root(map("STANDALONE", set("/x;1;0", "1")), v("type", "INVOKE", "service", "test:upper")));
        // a and b differ only in their names, so the comparison succeeds.
        assertTrue(CompareFlowSvc.compareFlow(a, b).getAsBoolean("success"));

        FlowService c = service(ns, "t:c", root(map("STANDALONE", copy("/a;1;0", "/b;1;0"))));
        FlowService d = service(ns, "t:d", root(map("STANDALONE", copy("/a;1;0", "/z;1;0"))));
        // c and d differ only in the copy target, and the failure message names the differing
        // path.
        assertFalse(CompareFlowSvc.compareFlow(c, d).getAsBoolean("success"));
        assertTrue(CompareFlowSvc.compareFlow(c, d).get("message").toString().contains("/z;1;0"));

        FlowService e = service(ns, "t:e", root(map("STANDALONE", set("/x;1;0", "1")), v("type", "INVOKE", "service", "test:upper")));
        NSField f = e.getSignature().getInput().getFields()[0];   // signature records have no name
        // Changing the field type is reported first; after the wrapper type is changed as well,
        // the message also reports that difference.
        f.setType(NSField.FIELD_OBJECT);
        assertTrue(CompareFlowSvc.compareFlow(a, e).get("message").toString().contains("} type is not equal"));
        f.setJavaWrapperType(f.getJavaWrapperType() + 1);
        assertTrue(CompareFlowSvc.compareFlow(a, e).get("message").toString().contains("wrapper type is not equal"));
    }

    /**
     * Wraps a flow in a FlowService named name, with input signature name and an empty output, so
     * compared services differ only in their flows.
     */
    static FlowService service(TestNamespace ns, String name, FlowRoot flow)
    {
        FlowService svc = new FlowService(ns, null, NSName.create(name), flow);
        svc.setSignature(new NSSignature(ns.record(new String[] {"name"}), ns.record(null)));
        return svc;
    }
}
