/*
 * Checks condition expressions against a small pipeline: numeric, text and regex comparisons, null
 * checks, boolean operators and bare truthiness. It also checks that malformed conditions are
 * rejected before they run, and that variable paths can be pulled out of an expression. The last
 * case runs a branch whose child labels are evaluated as conditions rather than matched as switch
 * values.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.search.SearchUtil;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.wm.lang.flow.FlowStateTest.pipe;
import static org.junit.jupiter.api.Assertions.*;

/** Branch conditions and copy conditions. */
class ExpressionEvaluatorTest
{
    @Test
    void comparesNumbersTextsPatternsAndNull() throws Exception
    {
        // n is stored as the string "10", yet the first assertion expects a numeric comparison; d
        // is a nested document reached as %d/x%.
        IData p = pipe("n", "10", "s", "abc", "d", pipe("x", "1"));
        assertTrue(ExpressionEvaluator.evalToBoolean("%n% > 9", p), "numbers compare as numbers");
        assertTrue(ExpressionEvaluator.evalToBoolean("%s% >= 'abb' and %s% = /^ab/", p));
        // An absent key equals $null, so the left side of the && holds.
        assertTrue(ExpressionEvaluator.evalToBoolean("%missing% == $null && !(%s% == 'x')", p));
        assertTrue(ExpressionEvaluator.evalToBoolean("%d/x% == 1 || %missing% > 3", p));
        assertFalse(ExpressionEvaluator.evalToBoolean("%missing% != $null", p));
        assertFalse(ExpressionEvaluator.evalToBoolean("%missing% < 3", p), "a missing value is neither less nor greater");
        assertTrue(ExpressionEvaluator.evalToBoolean("%s%", p));
        assertFalse(ExpressionEvaluator.evalToBoolean("%missing%", p));
    }

    @Test
    void rejectsMalformedConditions()
    {
        // Each entry must make syntaxCheck throw, and the entry itself is the assertion message,
        // so a failure names the offending text.
        for (String bad : new String[] {"", "%a% ==", "(%a% == 1", "%a% == 'x", "%a% == /[/", "word", "%a% ~ 1"})
            assertThrows(MalformedExpressionException.class, () -> ExpressionEvaluator.syntaxCheck(bad), bad);
    }

    @Test
    void tokensNameTheVariables() throws Exception
    {
        // With false only the variable paths come back, in the order they appear; with true the
        // quoted value x is listed after the path as well.
        assertEquals(Arrays.asList("a/b", "c"), SearchUtil.getPathFromExpression("%a/b% == 'x' or %c% > 2", false));
        assertEquals(Arrays.asList("a/b", "x"), SearchUtil.getPathFromExpression("%a/b% == 'x'", true));
    }

    @Test
    void branchLabelsAsConditions()
    {
        // With evaluate-labels set, each child's label is a condition, not a switch value: for n =
        // 7 the first label "%n% < 5" is false and the second holds, so r becomes "big".
        FlowRoot flow = FlowTestSupport.root(FlowTestSupport.v("type", "BRANCH", "evaluate-labels", "true", "nodes", FlowTestSupport.nodes(
            FlowTestSupport.v("type", "MAP", "label", "%n% < 5", "nodes", FlowTestSupport.nodes(FlowTestSupport.set("/r;1;0", "small"))),
            FlowTestSupport.v("type", "MAP", "label", "%n% >= 5", "nodes", FlowTestSupport.nodes(FlowTestSupport.set("/r;1;0", "big"))))));
        FlowState state = new FlowState(flow, FlowStateTest.namespace(), pipe("n", "7"));
        state.invoke();
        assertEquals("big", FlowStateTest.get(state.getPipeline(), "r"));
    }
}
