/*
 * Covers the streaming trigger definition. TestTriggerConfig's main prints a sample trigger, and
 * ClientStreamingTrigger.create rebuilds an NSStreamingTrigger from that sample's data. The
 * rebuilt trigger's getAsData is compared with a copy made by setting and then getting the same
 * values. Further cases show that bad or missing stored values fall back or are clamped when
 * reloaded, and that ProcessDefinition rejects a step it cannot build.
 */
package com.wm.streamprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.client.ns.ClientStreamingTrigger;
import com.wm.data.IData;
import com.wm.lang.ns.NSStreamingTrigger;
import com.wm.streamprocessing.operations.CollectConfig;
import com.wm.streamprocessing.operations.InvokeServiceConfig;
import com.wm.streamprocessing.operations.TransformConfig;
import com.wm.streamprocessing.windowing.CountWindowConfig;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TestTriggerConfigTest {

    @Test
    void selfTestPrintsTheSampleTriggerAndItsRoundTrip() throws Exception {
        // System.out is swapped for a buffer so the printed text can be searched, and it is
        // restored in finally so later output is unaffected.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestTriggerConfig.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        assertTrue(out.contains("clientId = testClientId"), out);
        assertTrue(out.contains("value = my.target:service"), out);

        // Rebuilding from the sample data gives typed access; the list indexes and counts asserted
        // below follow that sample.
        NSStreamingTrigger t = (NSStreamingTrigger) ClientStreamingTrigger.create(null, TestTriggerConfig.getTestData());
        assertEquals(NSStreamingTrigger.CommitMode.CLIENT, t.getCommitMode());
        assertEquals(30_000L, t.getConsumerCleanupDelayMillis());
        assertEquals(60_000L, t.getConsumerExpansionDelayMillis());
        assertEquals(6, t.getMaxConsumers());
        assertEquals(NSStreamingTrigger.FailureAction.ROLLBACK_AND_SUSPEND, t.getTransientFailureAction());
        assertEquals("stream1", t.getFirstLabel());
        assertEquals("test1", t.getFirstSourceReferenceId());
        assertEquals("my:service", ((TransformConfig) t.getFirstIntermediateConfigList().get(1)).getServiceName().getFullName());
        assertEquals(1000, ((CollectConfig) t.getFirstTerminalConfigList().get(1)).getMaxCollectionCount());
        assertEquals("my.target:service", ((InvokeServiceConfig) t.getTarget()).getServiceName().getFullName());
        assertEquals(10, ((CountWindowConfig) t.getWindowConfig()).getCount());
        assertEquals(2, t.getDependencies().length);
        IData again = TestTriggerConfig.getSetGetTestData();
        // The rebuilt trigger's data and the set-then-get data print identically, so nothing set
        // on the trigger is lost on the way back out.
        assertEquals(t.getAsData().toString(), again.toString());
    }

    @Test
    void missingOrBadDelaysFallBackToDefaultsAndConsumersAreClamped() {
        // A trigger built from no stored data, whose values come only from the setters below.
        NSStreamingTrigger t = ClientStreamingTrigger.create(null, null, null);
        t.setMinConsumers(4);
        // Max is set below min; after the reload max reads 4, raised to match min.
        t.setMaxConsumers(2);
        // Seven seconds is stored and read back as 7,000 milliseconds.
        t.setPollingInterval(7, TimeUnit.SECONDS);
        t.setConsumerExpansionDelay(3, TimeUnit.SECONDS);
        t.setConsumerCleanupDelay(4, TimeUnit.SECONDS);
        IData data = t.getAsData();
        IData trigger = com.wm.data.IDataUtil.getIData(data.getCursor(), "trigger");
        // Text that does not parse replaces the stored cleanup delay, so the reload falls back to
        // 120,000 milliseconds instead of failing, and the 4 seconds set above is lost.
        com.wm.data.IDataUtil.put(trigger.getCursor(), "consumerCleanupDelay", "soon");
        NSStreamingTrigger back = (NSStreamingTrigger) ClientStreamingTrigger.create(null, data);
        assertEquals(4, back.getMinConsumers());
        assertEquals(4, back.getMaxConsumers());
        assertEquals(7_000L, back.getPollingIntervalMillis());
        assertEquals(120_000L, back.getConsumerCleanupDelayMillis());
    }

    @Test
    void aStepThatCannotBeBuiltFailsTheDefinition() {
        IData step = com.wm.data.IDataFactory.create();
        // FILTR is not a step type the definition can build, so constructing ProcessDefinition
        // throws IllegalArgumentException.
        com.wm.data.IDataUtil.put(step.getCursor(), "type", "FILTR");
        IData process = com.wm.data.IDataFactory.create();
        com.wm.data.IDataUtil.put(process.getCursor(), "intermediate", new IData[] { step });
        assertThrows(IllegalArgumentException.class, () -> new ProcessDefinition(process));
    }
}
