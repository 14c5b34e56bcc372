/*
 * Builds a sample streaming trigger in code and prints its IData form. It then prints the result
 * of rebuilding a trigger from that IData and serialising it again, so the two printouts can be
 * compared to see which fields survive the round trip. getTestData sets identity, commit, consumer
 * scaling, polling and failure settings, then adds one source, a count window, one process
 * definition and a service-invocation target. main only constructs the class, and the constructor
 * does all the printing.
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
import com.wm.streamprocessing.operations.TerminalConfig;
import com.wm.streamprocessing.operations.TransformConfig;
import com.wm.streamprocessing.windowing.CountWindowConfig;
import com.wm.streamprocessing.windowing.WindowConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestTriggerConfig
{
	TestTriggerConfig()
	{
		System.out.println("----------");
	// Each call to getTestData builds a fresh trigger, so this printout and the next come from two
	// separate trigger objects.
	System.out.println(TestTriggerConfig.getTestData());
		System.out.println("----------");
		System.out.println(getSetGetTestData());
		System.out.println("----------");
	}

	public static IData getSetGetTestData()
	{
		IData data = getTestData();
		// The trigger is rebuilt purely from the serialised document, so any setting that
		// getAsData omits is lost in this second printout.
		NSStreamingTrigger trigger = (ClientStreamingTrigger) ClientStreamingTrigger.create(null, data);
		return trigger.getAsData();
	}

	public static IData getTestData()
	{
		NSStreamingTrigger trigger = ClientStreamingTrigger.create(null, null, null);
		trigger.setNSName(NSName.create("sample:data"));
		trigger.setAliasName("testAliasName");
		trigger.setTriggerType(NSTriggerType.create("streaming-trigger"));
		trigger.setClientId("testClientId");

		trigger.setCommitMode(NSStreamingTrigger.CommitMode.CLIENT);
		// Each duration is given with its own unit: seconds here, then minutes and milliseconds
		// below.
		trigger.setConsumerCleanupDelay(30L, TimeUnit.SECONDS);

		trigger.setEnabled(true);
		trigger.setParallelStreams(false);
		trigger.setConsumerExpansionDelay(1L, TimeUnit.MINUTES);
		trigger.setMaxConsumers(6);
		// Consumers are set to range from 3 up to 6.
		trigger.setMinConsumers(3);
		trigger.setPollingInterval(5000L, TimeUnit.MILLISECONDS);

		trigger.setPollingRequestSize(500);
		trigger.setTransientFailureAction(NSStreamingTrigger.FailureAction.ROLLBACK_AND_SUSPEND);

		trigger.setFailureAction(NSStreamingTrigger.FailureAction.COMMIT_AND_SUSPEND);

		trigger.setStreamingResourceMonitoringSvc(NSName.create("my.target:monitor"));

		//Source
		final SourceDefinition def = new SourceDefinition();
		def.setSourceLabel("stream1");
		def.setSourceReferenceId("test1");
		// The source is keyed by its own label "stream1", the same string used below as the
		// process id.
		trigger.addSourceDefinition(def.getSourceLabel(), def);

		//Window
		WindowConfig win = new CountWindowConfig(10, 20000L, TimeUnit.MILLISECONDS);
		trigger.setWindowConfig(win);

		//Processing config
		ProcessDefinition aggregationDefinition = new ProcessDefinition();
		List<IntermediateConfig> intermediateOperations = new LinkedList<>();
		// The filter is listed before the transform, and this list order is the order the
		// intermediate steps are stored in.
		final FilterConfig filter = new FilterConfig("foo==1");
		intermediateOperations.add(filter);
		final TransformConfig map = new TransformConfig(NSName.create("my:service"));
		intermediateOperations.add(map);

		List<TerminalConfig> terminalOperations = new LinkedList<>();
		final CalculateConfig calc = new CalculateConfig();
		calc.setElementNames("my/field");
		// All seven function names go in one comma-separated string rather than a list.
		calc.setFunctions("average,count,max,min,sum,first,last");
		terminalOperations.add(calc);

		final CollectConfig collect = new CollectConfig("myData", CollectConfig.GroupBy.NONE, "", CollectConfig.Retain.ALL, "", 1000);
		terminalOperations.add(collect);
		aggregationDefinition.setProcessId("stream1");
		aggregationDefinition.setIntermediateConfigList(intermediateOperations);
		aggregationDefinition.setTerminalConfigList(terminalOperations);
		// With one transform step and two terminal steps, this definition meets the limits that
		// ProcessDefinition.validate sets for windowed processing.
		trigger.addProcessDefinition(aggregationDefinition.getProcessId(), aggregationDefinition);

		//Target
		final InvokeServiceConfig invoke = new InvokeServiceConfig(NSName.create("my.target:service"));
		trigger.setTarget(invoke);

		// Printed on every call, so the constructor's output shows it twice, each time ahead of
		// the data it belongs to.
		System.out.println("end test");
		return trigger.getAsData();
	}

	public static void main(String[] args)
		throws Exception
	{
		new TestTriggerConfig();
	}
}
