/*
 * Opens the cvp_call_dosage console with an empty world and checks that the licence refusal shows
 * as a tip, that no label is filled, and that the form stays open.
 */
package kd.ai.cvp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class OcrCallDosagePluginTest {

    @Test
    void openingTheConsoleShowsTheLicenceRefusalAndStaysOpen() {
        Scenario s = new Scenario("{}");
        JSONObject line = s.step("{'open': 'cvp_call_dosage'}");
        assertEquals(Collections.singletonList("当前租户没有该应用的有效许可。"), Scenario.records(line, "tip"));
        assertEquals(Collections.emptyList(), Scenario.records(line, "label"));
        // The close step reports the key of the form it closed, which shows that the console was
        // still the top form.
        assertEquals("cvp_call_dosage", s.step("{'close': true}").getString("form"));
    }
}
