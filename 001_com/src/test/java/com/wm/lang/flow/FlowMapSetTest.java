/*
 * Exercises flow steps built from empty Values. A MAPSET value must survive a round trip through
 * getAsData. A FOREACH step must run its inner map once per element of the input array and collect
 * results into the output array. The FOREACH is driven two ways: by calling loop directly and by a
 * whole run through FlowState. The failing cases are an inner invoke of a service that does not
 * exist and an input given as an int array.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import java.time.Duration;
import org.junit.jupiter.api.Test;

public class FlowMapSetTest {

    @Test
    void setValueSurvivesDataRoundTrip() {
        FlowMapSet set = new FlowMapSet(new Values());
        set.setField("greeting", 1, 0);
        set.setInput("hello");
        // Reloading from getAsData must bring back the value given to setInput.
        FlowMapSet loaded = new FlowMapSet(set.getAsData());
        assertEquals("hello", loaded.getInput());
    }

    @Test
    void forEachEndsWithTheErrorOfItsLoop() {
        FlowMapForEach each = new FlowMapForEach(new Values());
        each.setInarray("/names;1;1");
        each.setOutarray("/out;1;1");
        FlowMapInvoke missing = new FlowMapInvoke(new Values());
        missing.setService(NSName.create("no.such:service"));
        each.getFlowMap().addNode(missing);
        // The step is initialised with a null Namespace, and its only inner step invokes a service
        // name that does not exist.
        each.init((Namespace) null);
        IData pipeline = new Values(new Object[][] { { "names", new String[] { "a", "b" } } });
        // When loop is called directly, the failure of the inner invoke escapes as an
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> each.loop(new FlowState(pipeline, null)));
        // run in steps, an error of the loop itself ends the run
        FlowMap map = new FlowMap(new Values());
        map.addNode(each);
        IData ints = new Values(new Object[][] { { "names", new int[] { 1, 2 } } });
        // The preemptive timeout turns a run that never finishes into a failure after ten seconds
        // instead of a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(RuntimeException.class, () -> new FlowState(ints, null).run(map)));
    }

    @Test
    void forEachLoopRunsEveryStatementForEachElement() {
        FlowMapForEach each = new FlowMapForEach(new Values());
        each.setInarray("/names;1;1");
        each.setOutarray("/out;1;1");
        FlowMapCopy last = new FlowMapCopy(new Values());
        last.setMapFrom("/names;1;1");
        last.setMapTo("/last;1;0");
        FlowMapCopy copy = new FlowMapCopy(new Values());
        copy.setMapFrom("/names;1;1");
        copy.setMapTo("/out;1;1");
        each.getFlowMap().addNode(last);
        each.getFlowMap().addNode(copy);
        // Initialising the FOREACH prepares both inner copies before loop runs.
        each.init((Namespace) null);
        IData pipeline = new Values(new Object[][] { { "names", new String[] { "a", "b", "c" } } });
        // Each element passes through both copies in order, so last is overwritten every time and
        // ends as c, while copy adds each name to out.
        each.loop(new FlowState(pipeline, null));
        assertEquals("c", ((Values) pipeline).getString("last"));
        assertArrayEquals(new String[] { "a", "b", "c" }, (Object[]) ((Values) pipeline).get("out"));
    }

    @Test
    void forEachRunInStepsKeepsTheResultsOfItsMap() throws Exception {
        FlowMapForEach each = new FlowMapForEach(new Values());
        each.setInarray("/names;1;1");
        each.setOutarray("/out;1;1");
        FlowMap map = new FlowMap(new Values());
        map.addNode(each);
        // Here the outer map is initialised, not the FOREACH on its own.
        map.init((Namespace) null);
        // Although the FOREACH has no inner step, out ends equal to names after the run, and the
        // two earlier values are gone.
        Values pipeline = new Values(new Object[][] { { "names", new String[] { "a", "b", "c" } }, { "out", new String[] { "x", "y" } } });
        new FlowState(pipeline, null).run(map);
        assertArrayEquals(new String[] { "a", "b", "c" }, (Object[]) pipeline.get("out"));
    }
}
