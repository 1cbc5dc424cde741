/*
 * Builds a sample streaming trigger configuration in code, prints it as IData, then prints the
 * data produced by rebuilding a trigger from that output and serializing it again, so the two
 * printouts sit side by side. getTestData sets the general and streaming properties, adds one
 * source definition keyed by its id, a count window, and one process definition with filter and
 * map steps plus calculate and collect terminal steps, then sets an invoke-service target.
 * getSetGetTestData passes that output into ClientStreamingTrigger.create. main only constructs
 * the class, and the constructor does the printing.
 */
package com.wm.streamprocessing;

import com.wm.app.b2b.client.ns.ClientStreamingTrigger;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSStreamingTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.streamprocessing.operations.CalculateConfig;
import com.wm.streamprocessing.operations.CollectConfig;
import com.wm.streamprocessing.operations.FilterConfig;
import com.wm.streamprocessing.operations.IntermediateConfig;
import com.wm.streamprocessing.operations.InvokeServiceConfig;
import com.wm.streamprocessing.operations.MapConfig;
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.serialization.IntegerCoderConfig;
import com.wm.streamprocessing.serialization.StringCoderConfig;
import com.wm.streamprocessing.windowing.CountWindowConfig;
import com.wm.streamprocessing.windowing.WindowConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestTriggerConfig
{
	/**
	 * getTestData runs twice here, once directly and once inside getSetGetTestData, so "end test"
	 * is printed twice.
	 */
	TestTriggerConfig ()
	{
		System.out.println("----------");
		System.out.println(getTestData());
		System.out.println("----------");
		System.out.println(getSetGetTestData());
		System.out.println("----------");
  }
	public static IData getSetGetTestData() {
		IData data = getTestData();
		// Round trip: the serialized data is parsed back into a trigger and serialized again, so
		// any field that changes between the two printouts was lost or altered while parsing.
		NSStreamingTrigger trigger = ClientStreamingTrigger.create(null, data);
		return trigger.getAsData();
  }
	
  public static IData getTestData (){
		// create trigger
		NSStreamingTrigger trigger = ClientStreamingTrigger.create(null, null, null);
		
		//set general properties
		trigger.setNSName(NSName.create("sample:data"));
		trigger.setAliasName("testAliasName");
		trigger.setTriggerType(NSTriggerType.create("streaming-trigger"));
		trigger.setClientId("testClientId");
		
		// set streaming properties
		trigger.setAutoCommit(false);
		trigger.setConsumerCleanupDelay(30L, TimeUnit.SECONDS);
		trigger.setEnabled(true);
		trigger.setParallelStreams(false);
		trigger.setConsumerExpansionDelay(1L, TimeUnit.MINUTES);
		
		trigger.setMaxBuffer(1000);  
		trigger.setMaxConsumers(6);
		trigger.setMinConsumers(3);
		trigger.setPollingInterval(5000L, TimeUnit.MILLISECONDS);
		trigger.setPollingRequestSize(500);
	
		trigger.setTargetTransientErrorAction(NSStreamingTrigger.FailureAction.ROLLBACK_AND_SUSPEND);
		trigger.setTargetFailureAction(NSStreamingTrigger.FailureAction.COMMIT_AND_SUSPEND);
		trigger.setTargetResourceMonitoringSvc(NSName.create("my.target:monitor"));
		
		// create single source definition
		SourceDefinition def = new SourceDefinition();
		def.setSourceId("stream1");
		def.setSourceName("topic1");
		// Both coders must be set, because SourceDefinition.getAsData calls getAsData on each of
		// them without a null check.
		def.setKeyCoder(new StringCoderConfig());
		def.setValueCoder(new IntegerCoderConfig());
		
		// add all source definitions
		trigger.addSourceDefinition(def.getSourceId(), def);  // add more as needed
		
		// set window configuration
		WindowConfig win = new CountWindowConfig(10L, 20000L, TimeUnit.MILLISECONDS);
		trigger.setWindowConfig(win);
		
		// create a single process definition
		ProcessDefinition aggregationDefinition = new ProcessDefinition();
		
		// add all intermediate operations
		List<IntermediateConfig> intermediateOperations = new LinkedList<IntermediateConfig>();
		FilterConfig filter = new FilterConfig("foo==1");
		intermediateOperations.add(filter);
		MapConfig map = new MapConfig(NSName.create("my:service"));
		intermediateOperations.add(map);
		
		// add all terminal operations
		List<TerminalConfig> terminalOperations = new LinkedList<TerminalConfig>();
		CalculateConfig calc = new CalculateConfig();
		calc.setFieldName("my/field");
		// setFunctions only stores the string, so this object has no field/function pairs. The
		// constructors that parse this string use FunctionType.valueOf on each comma-separated
		// name, so every name must match a constant exactly.
		calc.setFunctions("AVERAGE,COUNT,MAX,MIN,STANDARD_DEV,SUM");
		terminalOperations.add(calc);
		// With a null documentKey, CollectConfig's IData parsing forces sortOrder NONE and retain
		// ALL, whatever values were stored.
		CollectConfig collect = new CollectConfig("myData", null, TerminalConfig.GroupBy.KEY, CollectConfig.SortOrder.NONE,
		    CollectConfig.Retain.ALL);
		terminalOperations.add(collect);
		
		// add all to ProcessDefinition
		aggregationDefinition.setProcessId("stream1");  // uses stream id process
		// These setters replace the empty lists created with the object; they do not append to
		// them.
		aggregationDefinition.setIntermediateConfigList(intermediateOperations);
		aggregationDefinition.setTerminalConfigList(terminalOperations);
		
		// add process definitions
		trigger.addProcessDefinition(aggregationDefinition.getProcessId(), aggregationDefinition);	// add more as needed
		
		// set target
		InvokeServiceConfig invoke = new InvokeServiceConfig(NSName.create("my.target:service"));
		trigger.setTarget(invoke);
		
		System.out.println("end test");
		
		return  trigger.getAsData();
	}
	
	// Test
  public static void main (String[] args) throws Exception
  {
	new TestTriggerConfig();
  }
}
