/*
 * Runs map steps directly and inside flows, and tests %path% expansion on its own. A standalone
 * map handles nested and indexed copies, conditional copies, sets with variables, and a delete
 * that runs after the other steps. A transformer invokes a service on its own pipeline, and a
 * for-each builds an out-array from an in-array. Sets may keep or overwrite a value, convert it to
 * the target type, and must not share set values between runs. The last case drives MapSet's
 * parse, processPath and substitute stages by hand.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import org.junit.jupiter.api.Test;

import static com.wm.lang.flow.FlowStateTest.get;
import static com.wm.lang.flow.FlowStateTest.pipe;
import static com.wm.lang.flow.FlowTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** F2 and F3: map steps (copy, set, delete, transformer, for-each) and %path% expansion. */
class MapStepTest
{
    /**
     * A one-key document used as an element of line lists.
     */
    static IData line(String sku)
    {
        return pipe("sku", sku);
    }

    static FlowMap standalone(Values... steps)
    {
        // Initialised with no namespace, since these maps invoke no services.
        FlowMap fm = new FlowMap(map("STANDALONE", steps));
        fm.init((com.wm.lang.ns.Namespace) null);
        return fm;
    }

    @Test
    void copiesSetsAndDeletes()
    {
        FlowMap fm = standalone(
            copy("/order;2;0/id;1;0", "/id;1;0"),
            copy("/order;2;0/lines;2;1/sku;1;0", "/items;2;1/code;1;0"),
            copy("/order;2;0/lines[1];2;1/sku;1;0", "/second;1;0"),
            copy("/names;1;1", "/first;1;0"),
            copy("/names[%i%];1;1", "/picked;1;0"),
            v("type", "MAPCOPY", "from", "/order;2;0/id;1;0", "to", "/flagged;1;0", "condition", "%flag% == \"yes\""),
            v("type", "MAPCOPY", "from", "/order;2;0/id;1;0", "to", "/unflagged;1;0", "condition", "%flag% != \"yes\""),
            set("/msg;1;0", "Order %order/id% (%missing%)"),
            v("type", "MAPDELETE", "field", "/order;2;0"));
        // Traced: id is "42", lines are A and B, i = "1" picks names[1] = "y", and flag "yes" lets
        // only the first conditional copy through.
        IData order = pipe("id", "42", "lines", new IData[] {line("A"), line("B")});
        IData p = pipe("order", order, "names", new String[] {"x", "y"}, "i", "1", "flag", "yes");
        fm.invoke(p);

        assertEquals("42", get(p, "id"));
        IData[] items = (IData[]) get(p, "items");
        assertEquals(2, items.length);
        // Copying a field across a document list maps element by element, so items[1].code comes
        // from lines[1].sku.
        assertEquals("B", get(items[1], "code"));
        assertEquals("B", get(p, "second"));
        assertEquals("x", get(p, "first"), "a list copied to a single value gives its first element");
        assertEquals("y", get(p, "picked"), "the index variable is read from the pipeline");
        assertEquals("42", get(p, "flagged"));
        assertNull(get(p, "unflagged"));
        // The unresolved %missing% stays as written in msg.
        assertEquals("Order 42 (%missing%)", get(p, "msg"), "variables are read before the delete");
        assertNull(get(p, "order"), "deleted after the other nodes ran");
    }

    @Test
    void transformerAndForEachRunInAFlow()
    {
        TestNamespace ns = FlowStateTest.namespace();
        // The transformer copies word into in, runs test:upper and copies out to loud. The
        // for-each walks lines and writes each skus element's code and its %$index%, so the second
        // element gets pos "1".
        FlowRoot flow = root(map("STANDALONE",
            v("type", "MAPINVOKE", "service", "test:upper", "invoke-order", "0", "nodes", nodes(
                map("INVOKEINPUT", copy("/word;1;0", "/in;1;0")),
                map("INVOKEOUTPUT", copy("/out;1;0", "/loud;1;0")))),
            v("type", "MAPFOREACH", "in-array", "/lines;2;1", "out-array", "/skus;2;1", "nodes", nodes(
                map("STANDALONE", copy("/lines;2;1/sku;1;0", "/skus;2;1/code;1;0"),
                    set("/skus;2;1/pos;1;0", "%$index%"))))));
        IData p = pipe("word", "hi", "lines", new IData[] {line("A"), line("B")});
        FlowState state = new FlowState(flow, ns, p);
        state.invoke();
        assertNull(state.getError());
        IData out = state.getPipeline();
        assertEquals("HI", get(out, "loud"));
        assertNull(get(out, "in"), "the transformer's input stays in its own pipeline");
        IData[] skus = (IData[]) get(out, "skus");
        assertEquals(2, skus.length);
        assertEquals("B", get(skus[1], "code"));
        assertEquals("1", get(skus[1], "pos"));
        assertEquals("A", get(((IData[]) get(out, "lines"))[0], "sku"), "the in-array is left as it was");
        assertNull(get(((IData[]) get(out, "lines"))[0], "code"));
    }

    @Test
    void setKeepsOrOverwritesAndConvertsToTheTargetType()
    {
        // overwrite "false" leaves an existing value alone, a scalar set into a list target
        // becomes a one-element array, and a document input has its %v% expanded.
        FlowMap fm = standalone(
            v("type", "MAPSET", "field", "/kept;1;0", "input", "new", "overwrite", "false"),
            v("type", "MAPSET", "field", "/list;1;1", "input", "one"),
            v("type", "MAPSET", "field", "/doc;2;0", "input", new Values(new Object[][] {{"k", "%v%"}}), "variables", "true"));
        IData p = pipe("kept", "old", "v", "subst");
        fm.invoke(p);
        assertEquals("old", get(p, "kept"));
        assertArrayEquals(new String[] {"one"}, (String[]) get(p, "list"));
        assertEquals("subst", get((IData) get(p, "doc"), "k"));
        // the set's value is copied, not shared between runs
        IData p2 = pipe("v", "other");
        // A second run with v "other" must fill its own doc, leaving the first pipeline's doc at
        // "subst".
        fm.invoke(p2);
        assertEquals("other", get((IData) get(p2, "doc"), "k"));
        assertEquals("subst", get((IData) get(p, "doc"), "k"));
    }

    @Test
    void substitutesPathVariables()
    {
        // n holds an array, and like the absent key its reference stays literally in the output,
        // while %a/b% resolves through the nested document to X.
        IData p = pipe("a", pipe("b", "X"), "n", new String[] {"1"});
        assertEquals("Hi X, %n%, %missing%!",
            MapSet.substituteVars(MapSet.processPath(MapSet.parseVars("Hi %a/b%, %n%, %missing%!")), p));
        // parseVars alternates text and variable names, with empty text at either end; a %% pair
        // with spaces around it stays as text, and a string with no variables gives null.
        assertArrayEquals(new String[] {"", "a", " %% ", "b", ""}, MapSet.parseVars("%a% %% %b%"));
        assertNull(MapSet.parseVars("no variables"));
    }
}
