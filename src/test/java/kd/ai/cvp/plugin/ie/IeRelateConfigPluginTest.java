/*
 * Drives the relate-config form through one Scenario per test, built from WORLD, and checks what
 * each step reports. Each step returns a JSON line whose records ("set", "combo", "tip",
 * "cancelled", "saved", "show") the asserts read. The steps run in order on shared form state:
 * choose a business object, choose plans, map business fields to each plan's recognition rows,
 * switch plans, then save. The tests check three things: a plan's mapping survives switching to
 * another plan and back, save stores every plan's mapping, and each save check refuses with its
 * own tip.
 */
package kd.ai.cvp.plugin.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class IeRelateConfigPluginTest {

    /**
     * Of the four common extract rows, only the two that are enabled and have status 'C' show up
     * in plan 21's recognition combo. Plan 22 offers one large-model field, keyed as
     * llmtabnum.llmextractnum. Config 2 already uses cvp_ie_mouldplan as its business object, and
     * config 3 is preset.
     */
    private static final String WORLD = "{'metadata': [{'id': 'bd_customer', 'name': '客户', 'entity': 'bd_customer',"
            + " 'fields': {'number': {'type': 'text', 'name': '编码'}, 'name': {'type': 'text', 'name': '名称'}}}],"
            + " 'data': {'cvp_ie_extract_common': ["
            + "  {'extractfield': '发票号码', 'extractnum': 'no', 'createtime': 2000, 'enable': true, 'status': 'C'},"
            + "  {'extractfield': '开票日期', 'extractnum': 'date', 'createtime': 1000, 'enable': true, 'status': 'C'},"
            + "  {'extractfield': '停用', 'extractnum': 'off', 'createtime': 1, 'enable': false, 'status': 'C'},"
            + "  {'extractfield': '草稿', 'extractnum': 'draft', 'createtime': 1, 'enable': true, 'status': 'A'}],"
            + " 'cvp_ie_mouldplan': [{'id': 21, 'number': 'ie_mp_A39B74A5', 'name': '通用方案', 'commonextract': true},"
            + "  {'id': 22, 'number': 'p2', 'name': '合同方案', 'usellmextract': true, 'llmentryentity': ["
            + "   {'llmextractfield': '金额', 'llmextractnum': 'x', 'llmtabnum': 't1', 'llmtabname': '明细'}]}],"
            + " 'cvp_ie_relateconfig': [{'id': 1, 'billno': 'RC1'}, {'id': 2, 'businessobj': 'cvp_ie_mouldplan'},"
            + "  {'id': 3, 'preset': true}]}}";

    /**
     * Scans the line's "combo" records for the one whose "combo" key matches and returns its
     * value, or null when no record matches.
     */
    private static Object combo(JSONObject line, String key) {
        for (JSONObject r : Scenario.recordsOf(line, "combo")) {
            if (key.equals(r.get("combo"))) {
                return r.get("value");
            }
        }
        return null;
    }

    @Test
    void eachPlanKeepsItsMappingAndSaveStoresAll() {
        Scenario s = new Scenario(WORLD);
        JSONObject opened = s.step("{'open': 'cvp_ie_relateconfig', 'pkId': 1}");
        // Opening config 1 first sets the plan list to plan 21 alone, though the stored row names
        // no plan.
        assertEquals("[21]", String.valueOf(Scenario.records(opened, "set").get(0)));
        JSONObject bus = s.step("{'set': 'businessobj', 'value': 'bd_customer'}");
        // The business field combo holds the chosen entity's field names by field key.
        assertEquals("{\"number\":\"编码\",\"name\":\"名称\"}", JSON.toJSONString(combo(bus, "businessfield")));
        JSONObject chosen = s.step("{'set': 'mulieplan', 'value': [21, 22]}");
        assertEquals("{\"22\":\"合同方案\",\"21\":\"通用方案\"}", JSON.toJSONString(combo(chosen, "currentmould")));
        // Plan 22's field is offered right after choosing both plans, so 22 becomes the current
        // plan.
        assertEquals("{\"t1.x\":\"明细.金额（大模型提取）\"}", JSON.toJSONString(combo(chosen, "recfield")));
        // Maps plan 22's only row, t1.x, to the business field "number".
        s.step("{'set': 'businessfield', 'value': 'number', 'row': 0}");
        JSONObject other = s.step("{'set': 'currentmould', 'value': '21'}");
        // Plan 21 has two rows, "date" and "no", so row 1 below is "no".
        assertEquals("{\"date\":\"开票日期\",\"no\":\"发票号码\"}", JSON.toJSONString(combo(other, "recfield")));
        s.step("{'set': 'businessfield', 'value': 'name', 'row': 1}");
        JSONObject back = s.step("{'set': 'currentmould', 'value': '22'}");
        List<Object> rows = Scenario.records(back, "set");
        // After switching back to 22, the last two "set" records restore its row as t1.x to
        // "number", so the earlier mapping was kept.
        assertEquals(Arrays.asList("t1.x", "number"), rows.subList(rows.size() - 2, rows.size()));
        assertEquals("[1]", String.valueOf(Scenario.records(s.step("{'operate': 'save'}"), "saved")));

        JSONObject saved = s.step("{'print': 'cvp_ie_relateconfig'}").getJSONArray("result").getJSONObject(0);
        assertEquals(2, saved.getIntValue("relateplannum"));
        JSONObject config = JSON.parseObject(saved.getString("relateconfig"));
        // relateconfig is keyed by plan id. Each value is a JSON list of {recognition field:
        // business field} pairs.
        assertEquals("[{\"t1.x\":\"number\"}]", config.getJSONObject("22").getString("value"));
        // The unmapped "date" row is still stored, with an empty business field.
        assertEquals("[{\"date\":\"\"},{\"no\":\"name\"}]", config.getJSONObject("21").getString("value"));
    }

    @Test
    void aRowWithoutRecognitionFieldIsKeptAcrossAPlanSwitchAndStillRefusedOnSave() {
        Scenario s = new Scenario(WORLD);
        s.step("{'open': 'cvp_ie_relateconfig', 'pkId': 1}");
        s.step("{'set': 'businessobj', 'value': 'bd_customer'}");
        s.step("{'set': 'mulieplan', 'value': [21, 22]}");
        // Adds an empty row 1 to plan 22, which then gets a business field but no recognition
        // field.
        s.step("{'operate': 'newentry', 'entry': 'entryentity'}");
        s.step("{'set': 'businessfield', 'value': 'name', 'row': 1}");
        s.step("{'set': 'currentmould', 'value': '21'}");
        List<Object> rows = Scenario.records(s.step("{'set': 'currentmould', 'value': '22'}"), "set");
        assertEquals("name", rows.get(rows.size() - 1));
        refused(s, "【合同方案】方案中存在未配置提取字段的空行，请关联配置或删除该行。");
    }

    /**
     * Saves once and expects exactly one tip and exactly the save operation cancelled.
     */
    private static void refused(Scenario s, String tip) {
        JSONObject line = s.step("{'operate': 'save'}");
        assertEquals(Collections.singletonList(tip), Scenario.records(line, "tip"));
        assertEquals(Collections.singletonList("save"), Scenario.records(line, "cancelled"));
    }

    @Test
    void saveChecksRefuseWithTheirTips() {
        Scenario s = new Scenario(WORLD);
        s.step("{'open': 'cvp_ie_relateconfig'}");
        // A new config with no pkId has no plan and no rows, so save is refused first.
        refused(s, "请先选择“当前信息提取方案名称”并添加关联配置后再保存。");
        s.step("{'open': 'cvp_ie_relateconfig', 'pkId': 1}");
        refused(s, "【通用方案】方案未配置任何业务字段，请关联配置。");
        s.step("{'set': 'businessobj', 'value': 'bd_customer'}");
        s.step("{'set': 'businessfield', 'value': 'number', 'row': 0}");
        // Rows 0 and 1 of plan 21 both map to "编码" (number), which trips the duplicate check.
        s.step("{'set': 'businessfield', 'value': 'number', 'row': 1}");
        refused(s, "检测到【通用方案】方案中存在业务字段【编码】对应多条识别字段，请进行修改后保存");
        // Clearing row 1's recognition field leaves a row with a business field only, which is the
        // empty-row case.
        s.step("{'set': 'recfield', 'value': '', 'row': 1}");
        refused(s, "【通用方案】方案中存在未配置提取字段的空行，请关联配置或删除该行。");
        // Config 2 already holds this business object, so config 1 may not take it too.
        s.step("{'set': 'businessobj', 'value': 'cvp_ie_mouldplan'}");
        refused(s, "该业务对象【信息提取方案】已配置提取关联设置,请重新选择");

        JSONObject preset = s.step("{'open': 'cvp_ie_relateconfig', 'pkId': 3}");
        // A preset config opens in VIEW status.
        assertEquals("VIEW", Scenario.recordsOf(preset, "show").get(0).getJSONObject("value").getString("status"));
    }
}
