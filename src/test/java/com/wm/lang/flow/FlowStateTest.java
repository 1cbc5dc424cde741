/*
 * Runs flows over real pipelines through FlowState and checks the pipeline and error each run
 * leaves. A flow can run whole or step by step, try/catch sequences catch errors, and exit or
 * unknown services end a run. A scope narrows what a step sees, nested flow services can be
 * invoked, and spawn, notify and wait steps finish. pipe, get, namespace and sample are shared
 * with the other flow tests. namespace registers the lambda services test:upper and test:fail that
 * the flows call by name.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import static com.wm.lang.flow.FlowTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** F1: running a flow over a pipeline, whole and step by step. */
class FlowStateTest
{
    /**
     * Takes alternating key/value arguments; each key must be a String, and the cursor is
     * destroyed once all pairs are put.
     */
    static IData pipe(Object... kv)
    {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        for (int i = 0; i < kv.length; i += 2)
            IDataUtil.put(c, (String) kv[i], kv[i + 1]);
        c.destroy();
        return d;
    }

    /**
     * Reads one key through a short-lived cursor; the tests rely on an absent key giving null.
     */
    static Object get(IData d, String key)
    {
        IDataCursor c = d.getCursor();
        Object o = IDataUtil.get(c, key);
        c.destroy();
        return o;
    }

    static TestNamespace namespace()
    {
        TestNamespace ns = new TestNamespace();
        // Reads in and writes its upper-cased copy to out in the same pipeline, which it returns.
        ns.add("test:upper", p -> {
            IDataCursor c = p.getCursor();
            IDataUtil.put(c, "out", IDataUtil.getString(c, "in").toUpperCase());
            c.destroy();
            return p;
        }, new String[] {"in"}, new String[] {"out"});
        // Always throws, so a flow can exercise its error paths; this service has no signature
        // fields.
        ns.add("test:fail", p -> { throw new IllegalStateException("boom"); }, null, null);
        return ns;
    }

    /** map, invoke with input/output maps, branch on a value, loop collecting an out-array. */
    static FlowRoot sample()
    {
        // greeting is set from %name%; the invoke copies it into in and copies out back to shout,
        // deleting out afterwards; the branch switches on /name, with an Ann label and $default;
        // the loop sets one results element per items element.
        return root(
            map("STANDALONE", set("/greeting;1;0", "hello %name%")),
            v("type", "INVOKE", "service", "test:upper", "nodes", nodes(
                map("INPUT", copy("/greeting;1;0", "/in;1;0")),
                map("OUTPUT", copy("/out;1;0", "/shout;1;0"), v("type", "MAPDELETE", "field", "/out;1;0")))),
            v("type", "BRANCH", "switch", "/name", "nodes", nodes(
                v("type", "MAP", "label", "Ann", "nodes", nodes(set("/who;1;0", "known"))),
                v("type", "MAP", "label", "$default", "nodes", nodes(set("/who;1;0", "stranger"))))),
            v("type", "LOOP", "in-array", "/items;1;1", "out-array", "/results;1;1", "nodes", nodes(
                map("STANDALONE", set("/results;1;0", "<%items%>")))));
    }

    @Test
    void runsWholeFlow() throws Exception
    {
        // Traced for name Ann: greeting "hello Ann", shout "HELLO ANN", who "known"; items a and b
        // give results "<a>" and "<b>".
        IData p = pipe("name", "Ann", "items", new String[] {"a", "b"});
        FlowState state = new FlowState(sample(), namespace(), p);
        state.invoke();
        assertNull(state.getError());
        IData out = state.getPipeline();
        assertEquals("hello Ann", get(out, "greeting"));
        assertEquals("HELLO ANN", get(out, "shout"));
        assertNull(get(out, "out"), "dropped in the output map");
        assertEquals("known", get(out, "who"));
        assertArrayEquals(new String[] {"<a>", "<b>"}, (String[]) get(out, "results"));
        assertArrayEquals(new String[] {"a", "b"}, (String[]) get(out, "items"));
        // The loop counter must not be left in the pipeline once the loop ends.
        assertNull(get(out, "$iteration"));
    }

    @Test
    void loopCollectsADocumentFollowedByAString()
    {
        IData doc = pipe("k", "v");
        // Both arrays use the ;3 form, and the loop has to keep a document element and a string
        // element in their original order.
        FlowRoot flow = root(v("type", "LOOP", "in-array", "/items;3;1", "out-array", "/results;3;1", "nodes", nodes(
            map("STANDALONE", copy("/items;3;0", "/results;3;0")))));
        FlowState state = new FlowState(flow, namespace(), pipe("items", new Object[] {doc, "x"}));
        state.invoke();
        assertNull(state.getError());
        assertArrayEquals(new Object[] {doc, "x"}, (Object[]) get(state.getPipeline(), "results"));
    }

    @Test
    void stepsIncrementally()
    {
        TestNamespace ns = namespace();
        // an incremental run validates the pipeline against the signature of its service
        FlowService svc = new FlowService(ns, null, com.wm.lang.ns.NSName.create("test:sample"), sample());
        ns.putNode(svc);
        FlowState state = new FlowState(svc.getFlowRoot(), ns, pipe("name", "Bob", "items", new String[0]));
        // In incremental mode each invoke stops after a step; the cap of 50 calls ends the loop if
        // the run never finishes.
        state.setIncremental(true);
        int pauses = 0;
        while (!state.isDone() && pauses < 50)
        {
            state.invoke();
            pauses++;
        }
        assertTrue(state.isDone());
        assertTrue(pauses > 1, "an incremental run pauses between steps");
        // Bob matches no label, so $default sets "stranger"; items is empty, so the loop body
        // never runs.
        assertEquals("stranger", get(state.getPipeline(), "who"));
    }

    @Test
    void serviceFailureIsCaughtByCatchSequence()
    {
        // test:fail throws inside TRY, and the CATCH sequence runs next. The run ends without
        // error, and the caught message "boom" stays readable through getLastErrorInfo.
        FlowRoot flow = root(
            v("type", "SEQUENCE", "form", "TRY", "nodes", nodes(
                v("type", "INVOKE", "service", "test:fail"))),
            v("type", "SEQUENCE", "form", "CATCH", "nodes", nodes(
                map("STANDALONE", set("/caught;1;0", "yes")))));
        FlowState state = new FlowState(flow, namespace(), pipe());
        state.invoke();
        assertNull(state.getError());
        assertEquals("yes", get(state.getPipeline(), "caught"));
        assertEquals("boom", IDataUtil.getString(state.getLastErrorInfo().getCursor(), "error"));
    }

    @Test
    void exitWithFailureAndUnknownServiceEndTheFlow()
    {
        // The exit's failure message is expanded with %name%, and the map after it never runs.
        FlowRoot flow = root(
            v("type", "EXIT", "from", "$flow", "signal", "FAILURE", "failure-message", "bad %name%"),
            map("STANDALONE", set("/after;1;0", "x")));
        FlowState state = new FlowState(flow, namespace(), pipe("name", "Ann"));
        state.invoke();
        assertTrue(state.getError() instanceof FlowException);
        assertEquals("bad Ann", state.getError().getMessage());
        assertNull(get(state.getPipeline(), "after"));

        // Invoking a name the namespace lacks ends the run with a FlowException whose message
        // names the service.
        state = new FlowState(root(v("type", "INVOKE", "service", "test:missing")), namespace(), pipe());
        state.invoke();
        assertTrue(state.getError() instanceof FlowException);
        assertTrue(state.getError().getMessage().contains("test:missing"));
    }

    @Test
    void scopeNarrowsThePipelineOfAStep()
    {
        // scope "doc" makes the document under key doc the step's pipeline, so the copy reads a =
        // "1" there, not the top-level "top".
        FlowRoot flow = root(v("type", "SEQUENCE", "scope", "doc", "nodes", nodes(
            map("STANDALONE", copy("/a;1;0", "/b;1;0")))));
        IData doc = pipe("a", "1");
        FlowState state = new FlowState(flow, namespace(), pipe("doc", doc, "a", "top"));
        state.invoke();
        assertEquals("1", get(doc, "b"), "the step sees the document at the scope path as its pipeline");
        assertNull(get(state.getPipeline(), "b"));
    }

    @Test
    void invokesAFlowService()
    {
        TestNamespace ns = namespace();
        // The inner flow copies a to b and then deletes a, yet the caller still gets a back
        // alongside b.
        ns.putNode(new FlowService(ns, null, com.wm.lang.ns.NSName.create("test:inner"),
            root(map("STANDALONE", copy("/a;1;0", "/b;1;0"), v("type", "MAPDELETE", "field", "/a;1;0")))));
        // An EXIT FAILURE inside the invoked flow service comes out as the caller's error with the
        // same message.
        ns.putNode(new FlowService(ns, null, com.wm.lang.ns.NSName.create("test:failing"),
            root(v("type", "EXIT", "from", "$flow", "signal", "FAILURE", "failure-message", "inner"))));
        FlowState state = new FlowState(root(v("type", "INVOKE", "service", "test:inner")), ns, pipe("a", "1"));
        state.invoke();
        assertNull(state.getError());
        assertEquals("1", get(state.getPipeline(), "b"));
        assertEquals("1", get(state.getPipeline(), "a"), "a key the flow service dropped comes back");

        state = new FlowState(root(v("type", "INVOKE", "service", "test:failing")), ns, pipe());
        state.invoke();
        assertEquals("inner", state.getError().getMessage());
    }

    @Test
    void spawnNotifyAndWaitStepsComplete()
    {
        // The preemptive timeout turns a hang in spawn, notify or wait into a failure; after being
        // set shows that every step before it completed.
        FlowState state = new FlowState(root(v("type", "SPAWN", "service", "test:upper"), v("type", "NOTIFY"),
            v("type", "WAIT", "wait-for", "/ids"), map("STANDALONE", set("/after;1;0", "x"))), namespace(), pipe());
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> state.invoke());
        assertEquals("x", get(state.getPipeline(), "after"));
    }
}
