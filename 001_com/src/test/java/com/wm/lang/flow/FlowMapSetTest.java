package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.util.Values;
import org.junit.jupiter.api.Test;

public class FlowMapSetTest {

    @Test
    void setValueSurvivesDataRoundTrip() {
        FlowMapSet set = new FlowMapSet(new Values());
        set.setField("greeting", 1, 0);
        set.setInput("hello");
        FlowMapSet loaded = new FlowMapSet(set.getAsData());
        assertEquals("hello", loaded.getInput());
    }
}
