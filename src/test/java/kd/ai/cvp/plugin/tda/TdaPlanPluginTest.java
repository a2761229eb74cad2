/*
 * Drives the TDA plan form through Scenario steps and reads back the stored plan. Ticking an
 * ignored item adds its code to mulignore: footeritem is 1, headeritem is 2 and contentsitem is 3,
 * each code followed by a comma. supportentity decides whether the diff-type rows are saved.
 * Reopening a stored plan ticks the items from its codes without marking the data changed.
 */
package kd.ai.cvp.plugin.tda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;
import kd.bos.stub.Platform;

class TdaPlanPluginTest {

    /**
     * Reads the first stored cvp_tda_plan row through a print step.
     */
    private static JSONObject stored(Scenario s) {
        return s.step("{'print': 'cvp_tda_plan'}").getJSONArray("result").getJSONObject(0);
    }

    @Test
    void newPlanSavesItsIgnoredItemsAndReopensUnchanged() {
        Scenario s = new Scenario("{}");
        JSONObject opened = s.step("{'open': 'cvp_tda_plan'}");
        assertEquals("Modal", ((JSONObject) Scenario.records(opened, "show").get(0)).getString("showType"));
        s.step("{'set': 'supportentity', 'value': true}");
        s.step("{'set': 'supportentity', 'value': false}");
        // Toggling on, off, then on still saves just the three diff rows once each.
        s.step("{'set': 'supportentity', 'value': true}");
        s.step("{'set': 'footeritem', 'value': true}");
        s.step("{'set': 'contentsitem', 'value': true}");
        JSONObject saved = s.step("{'operate': 'save'}");
        assertEquals(Collections.singletonList("保存成功"), Scenario.records(saved, "success"));
        assertEquals(Collections.singletonList("cvp_tda_plan"), Scenario.records(saved, "close"));
        JSONObject plan = stored(s);
        // footeritem (1) and contentsitem (3) give "1,3,", each code followed by a comma.
        assertEquals("1,3,", plan.getString("mulignore"));
        StringBuilder rows = new StringBuilder();
        for (Object row : plan.getJSONArray("entryentity")) {
            rows.append(((JSONObject) row).getString("difftype")).append('/').append(((JSONObject) row).getString("showname")).append(' ');
        }
        assertEquals("total/全部 entityDiff/要素差异 commonDiff/普通差异 ", rows.toString());

        s.step("{'open': 'cvp_tda_plan', 'pkId': " + Scenario.records(saved, "saved").get(0) + "}");
        // Platform.top() is the form just reopened; its checkboxes come back from the stored
        // codes.
        assertEquals(true, Platform.top().getModel().getValue("footeritem"));
        assertEquals(true, Platform.top().getModel().getValue("contentsitem"));
        assertFalse(Platform.top().getModel().getDataChanged());
        s.step("{'set': 'supportentity', 'value': false}");
        s.step("{'operate': 'save'}");
        // With supportentity off, the saved plan keeps no diff rows.
        assertTrue(stored(s).getJSONArray("entryentity").isEmpty());
    }

    @Test
    void storedIgnoreCodesTickTheirItemsAndTheUntickedOneLeavesTheCodes() {
        // Code "2,3," must tick headeritem and contentsitem but not footeritem. The one stored row
        // sits beside supportentity false.
        Scenario s = new Scenario("{'data': {'cvp_tda_plan': [{'id': 7, 'mulignore': '2,3,', 'supportentity': false,"
                + " 'entryentity': [{'difftype': 'total', 'showname': '全部'}]}]}}");
        s.step("{'open': 'cvp_tda_plan', 'pkId': 7}");
        assertEquals(false, Platform.top().getModel().getValue("footeritem"));
        assertEquals(true, Platform.top().getModel().getValue("headeritem"));
        assertEquals(true, Platform.top().getModel().getValue("contentsitem"));
        assertFalse(Platform.top().getModel().getDataChanged());
        s.step("{'set': 'contentsitem', 'value': false}");
        s.step("{'operate': 'save'}");
        JSONObject plan = stored(s);
        // Unticking contentsitem drops code 3 and leaves "2,". The stored row is gone because
        // supportentity is false.
        assertEquals("2,", plan.getString("mulignore"));
        assertTrue(plan.getJSONArray("entryentity").isEmpty());
    }
}
