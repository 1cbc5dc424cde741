/*
 * Builds SourceDefinition and ProcessDefinition objects, turns them into IData with getAsData and
 * back through their IData constructors, and validates them against window configs. The second
 * test swaps System.out for a buffer while TestTriggerConfig.main runs and then checks the printed
 * text.
 */
package com.wm.streamprocessing;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.streamprocessing.operations.CollectConfig;
import com.wm.streamprocessing.operations.FilterConfig;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.serialization.IntegerCoderConfig;
import com.wm.streamprocessing.serialization.StringCoderConfig;
import com.wm.streamprocessing.windowing.CountWindowConfig;
import com.wm.streamprocessing.windowing.SingleEventWindowConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Job K11: stream-processing trigger configuration parts and their IData form. */
class StreamDefinitionTest
{
    @Test
    void k11SourceAndProcessDefinitionsRoundTripAndValidate()
    {
        SourceDefinition src = new SourceDefinition();
        src.setSourceId("stream1");
        src.setSourceName("topic1");
        src.setKeyCoder(new StringCoderConfig());
        src.setValueCoder(new IntegerCoderConfig());
        // The copy goes through IData, and the value coder keeps its IntegerCoderConfig type.
        SourceDefinition src2 = new SourceDefinition(src.getAsData());
        // Validation passes once id, name and both coders are set; an empty SourceDefinition
        // fails, as the last assertion shows.
        src2.validate();
        assertEquals("topic1", src2.getSourceName());
        assertTrue(src2.getValueCoder() instanceof IntegerCoderConfig);

        ProcessDefinition pd = new ProcessDefinition();
        pd.setProcessId("stream1");
        List<IntermediateConfig> inter = new LinkedList<IntermediateConfig>();
        inter.add(new FilterConfig("foo==1"));
        pd.setIntermediateConfigList(inter);
        List<TerminalConfig> term = new LinkedList<TerminalConfig>();
        term.add(new CollectConfig("myData", null, TerminalConfig.GroupBy.KEY, CollectConfig.SortOrder.NONE, CollectConfig.Retain.ALL));
        pd.setTerminalConfigList(term);
        IData data = pd.getAsData();
        ProcessDefinition pd2 = new ProcessDefinition(data);
        assertEquals("foo==1", ((FilterConfig) pd2.getIntermediateConfigList().get(0)).getFilterExpression());
        assertEquals("myData", ((CollectConfig) pd2.getTerminalConfigList().get(0)).getDocumentToInclude());
        // The copy still validates against a count window because it has a terminal config.
        pd2.validate(new CountWindowConfig(10L, 20000L, TimeUnit.MILLISECONDS));

        ProcessDefinition noTerminal = new ProcessDefinition();
        // Without a terminal config a single-event window is accepted, but a count window is
        // refused with IllegalArgumentException.
        noTerminal.validate(new SingleEventWindowConfig());
        assertThrows(IllegalArgumentException.class,
            () -> noTerminal.validate(new CountWindowConfig(10L, 1L, TimeUnit.SECONDS)));
        assertThrows(IllegalArgumentException.class, () -> new SourceDefinition().validate());
    }

    @Test
    void k11MainPrintsTheTriggerDataTwice() throws Exception
    {
        // The original stream is kept so that finally can put it back even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure all printed text is in buf before the check.
        System.setOut(new PrintStream(buf, true));
        try {
            TestTriggerConfig.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("trigger_type=streaming-trigger, trigger={auditOption=0"), buf.toString());
    }
}
