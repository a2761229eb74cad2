/*
 * Opens the classifier plan list, cvp_cls_planlist, whose tab pages list IE plans, preset
 * templates and custom templates. The tests check which rows each list loads, what a selection
 * returns to the parent, and which bill form each add action opens. listed() gathers row ids from
 * list records, and shown() gathers the forms that were opened.
 */
package kd.ai.cvp.plugin.classifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class ClassifierPlanListPluginTest {

    /**
     * The preset tab lists only 11, and 12, 13 and 14 each differ from it in one respect: 12's
     * number, 13's status A and 14's bindingdata 0. The custom tab lists only 21 and the IE tab
     * only 31, while 22 and 32 both have status A.
     */
    private static final String DATA = "{'data': {'cvp_template': ["
            + "{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面', 'status': 'B', 'isvalid': '1', 'bindingdata': '1'},"
            + "{'id': 12, 'number': 'OPM-GeneralTablePreset', 'status': 'B', 'isvalid': '1', 'bindingdata': '1'},"
            + "{'id': 13, 'number': 'OPM-Invoice', 'status': 'A', 'isvalid': '1', 'bindingdata': '1'},"
            + "{'id': 14, 'number': 'OPM-Passport', 'status': 'B', 'isvalid': '1', 'bindingdata': '0'},"
            + "{'id': 21, 'number': 'CUS-Order', 'status': 'B', 'isvalid': '0', 'bindingdata': '1'},"
            + "{'id': 22, 'number': 'CUS-Draft', 'status': 'A', 'isvalid': '0', 'bindingdata': '1'}],"
            + "'cvp_ie_mouldplan': [{'id': 31, 'number': 'IE-Contract', 'name': '合同提取', 'status': 'C'},"
            + "{'id': 32, 'number': 'IE-Draft', 'status': 'A'}]}}";

    private static List<Object> listed(JSONObject line) {
        // Ids arrive as Longs, and rows from every list record are joined in order.
        List<Object> ids = new ArrayList<>();
        for (Object lists : Scenario.records(line, "list")) {
            for (Object row : (JSONArray) lists) {
                ids.add(((JSONObject) row).get("id"));
            }
        }
        return ids;
    }

    private static List<Object> shown(JSONObject line) {
        List<Object> forms = new ArrayList<>();
        for (JSONObject r : Scenario.recordsOf(line, "show")) {
            forms.add(r.get("show"));
        }
        return forms;
    }

    @Test
    void eachTabListsItsOwnPlansOnce() {
        Scenario s = new Scenario(DATA);
        JSONObject opened = s.step("{'open': 'cvp_cls_planlist'}");
        // The page opens on tabpageap2, the IE tab, so only plan 31 is loaded at first.
        assertEquals(Collections.singletonList("tabpageap2"), Scenario.records(opened, "tab"));
        assertEquals(Collections.singletonList(31L), listed(opened));
        assertEquals(Collections.singletonList(11L), listed(s.step("{'tab': 'tabap', 'page': 'tabpageap'}")));
        assertEquals(Collections.singletonList(21L), listed(s.step("{'tab': 'tabap', 'page': 'tabpageap1'}")));
        // Returning to the IE tab opens no form.
        assertEquals(Collections.emptyList(), shown(s.step("{'tab': 'tabap', 'page': 'tabpageap2'}")));
    }

    @Test
    void aSelectedRowGoesToTheParentWithTheCurrentTabsCode() {
        Scenario s = new Scenario(DATA);
        s.step("{'open': 'cvp_cls_planlist'}");
        JSONObject selected = s.step("{'in': 'ieap', 'select': [31]}");
        // Index 1 is taken because the selection yields more than one return record; the wanted
        // one comes from cvp_cls_planlist.
        JSONObject returned = Scenario.recordsOf(selected, "return").get(1);
        assertEquals("cvp_cls_planlist", returned.getString("form"));
        // The id comes back as a string, and keyCode names the tab the row came from: ie here,
        // preset on the preset tab.
        assertEquals(JSON.parseObject("{'id': '31', 'keyCode': 'ie', 'planName': '合同提取', 'planNumber': 'IE-Contract'}"),
                returned.getJSONObject("return"));
        // Both the list form and the plan list close, in that order.
        assertEquals(Arrays.asList("bos_listf7_cvp", "cvp_cls_planlist"), Scenario.records(selected, "close"));

        Scenario preset = new Scenario(DATA);
        preset.step("{'open': 'cvp_cls_planlist'}");
        preset.step("{'tab': 'tabap', 'page': 'tabpageap'}");
        JSONObject map = Scenario.recordsOf(preset.step("{'in': 'presetap', 'select': [11]}"), "return").get(1).getJSONObject("return");
        assertEquals("preset", map.getString("keyCode"));
        assertEquals("OPM-IDCardFront", map.getString("planNumber"));

        Scenario none = new Scenario(DATA);
        none.step("{'open': 'cvp_cls_planlist'}");
        JSONObject closed = none.step("{'in': 'ieap', 'close': true}");
        assertEquals(Arrays.asList("bos_listf7_cvp", "cvp_cls_planlist"), Scenario.records(closed, "close"));
        // Closing the list without a selection still closes both forms but returns nothing.
        assertEquals(Collections.emptyList(), Scenario.records(closed, "return"));
    }

    @Test
    void addPlanAndAddNewInEachListOpenANewRecordOfTheBillFormItsTabLists() {
        Scenario s = new Scenario(DATA);
        s.step("{'open': 'cvp_cls_planlist'}");
        // addplan opens the bill form of the current tab, cvp_ie_mouldplan for IE plans and
        // cvp_template_base for templates.
        assertEquals(Collections.singletonList("cvp_ie_mouldplan"), shown(s.step("{'operate': 'addplan'}")));
        s.step("{'close': true}");
        s.step("{'tab': 'tabap', 'page': 'tabpageap1'}");
        assertEquals(Collections.singletonList("cvp_template_base"), shown(s.step("{'operate': 'addplan'}")));
        s.step("{'close': true}");
        s.step("{'tab': 'tabap', 'page': 'tabpageap'}");
        // On the preset tab each list's own btn_addnew opens its bill form. Every opened form is
        // closed before the next step, so the plan list is the top form again.
        String[][] lists = {{"presetap", "cvp_template_base"}, {"customap", "cvp_template_base"}, {"ieap", "cvp_ie_mouldplan"}};
        for (String[] list : lists) {
            assertEquals(Collections.singletonList(list[1]), shown(s.step("{'in': '" + list[0] + "', 'click': 'btn_addnew'}")));
            s.step("{'close': true}");
        }
    }
}
