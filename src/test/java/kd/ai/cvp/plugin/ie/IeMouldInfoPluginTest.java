/*
 * Edits an IE plan, cvp_ie_mouldplan, whose entry llmentryentity holds rows for the common fields
 * and for up to five tables chosen in the listbox. Rows are added through newRow, tables through
 * btnnewentry, and both are removed through btndel. The tests check the row limits, how table ids
 * are reused, how save numbers rows per table, and that a saved plan reopens and can be tested.
 * items() reads the last listbox record.
 */
package kd.ai.cvp.plugin.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class IeMouldInfoPluginTest {

    private static Scenario plan() {
        Scenario s = new Scenario("{}");
        s.step("{'open': 'cvp_ie_mouldplan'}");
        return s;
    }

    /** A person's click on the entry toolbar's new-row item: the operation, then the item click. */
    private static JSONObject newRow(Scenario s) {
        // The newentry operation is sent before the item click, and only the second step's records
        // are returned.
        s.step("{'operate': 'newentry', 'entry': 'llmentryentity'}");
        return s.step("{'item': 'btn_newentry', 'toolbar': 'advcontoolbarap1'}");
    }

    private static List<Object> items(JSONObject line) {
        List<Object> lists = Scenario.records(line, "listbox");
        // Only the last listbox record counts, since a single step may send several.
        return ((JSONArray) lists.get(lists.size() - 1)).stream().map(i -> ((JSONObject) i).get("content")).collect(Collectors.toList());
    }

    private static JSONArray rows(Scenario s) {
        return s.step("{'print': 'cvp_ie_mouldplan'}").getJSONArray("result").getJSONObject(0).getJSONArray("llmentryentity");
    }

    @Test
    void planWithTablesIsEditedSavedTestedAndReopened() {
        Scenario s = new Scenario("{'data': {'cvp_ie_fieldtype': [{'id': 41, 'number': 'amount', 'name': '金额'}]}}");
        JSONObject opened = s.step("{'open': 'cvp_ie_mouldplan'}");
        // A new plan holds only the common-field list, item "1", which is also the active one.
        assertEquals(Arrays.asList("普通字段"), items(opened));
        assertEquals(Arrays.asList("1"), Scenario.records(opened, "active"));
        assertEquals(Arrays.asList(true), Scenario.records(opened, "set"));
        // Testing needs a saved plan, so bar_test is refused before the first save.
        assertEquals(Arrays.asList("请先保存后再测试"), Scenario.records(s.step("{'item': 'bar_test', 'toolbar': 'tbmain'}"), "tip"));

        newRow(s);
        s.step("{'set': 'llmfieldtype', 'value': 41, 'row': 0}");
        s.step("{'click': 'btnnewentry'}");
        assertEquals(Arrays.asList("普通字段", "列表1", "列表2"), items(s.step("{'click': 'btnnewentry'}")));
        s.step("{'listbox': 'listboxap', 'item': '2'}");
        // Listbox item n stands for table n−1, so with item 2 active a new row gets table number
        // t1 and the label of table 1.
        assertEquals(Arrays.asList("t1", "表格 1 字段"), Scenario.records(newRow(s), "set"));
        s.step("{'click': 'llmexdescription'}");
        s.step("{'set': 'template', 'value': '金额'}");
        // Clicking llmexdescription opens the prompt editor, and its OK writes the text back into
        // the row.
        assertEquals(Arrays.asList("金额"), Scenario.records(s.step("{'click': 'btnok'}"), "set"));
        assertEquals(Arrays.asList(false), Scenario.records(s.step("{'set': 'businessconfig', 'value': 'B'}"), "visible"));
        s.step("{'listbox': 'listboxap', 'item': '3'}");
        newRow(s);

        long id = Scenario.recordsOf(s.step("{'operate': 'save'}"), "saved").get(0).getLongValue("value");
        // After save and refresh the listbox is rebuilt from the stored rows, and reopening by
        // pkId gives the same three lists.
        assertEquals(Arrays.asList("普通字段", "列表1", "列表2"), items(s.step("{'operate': 'refresh'}")));
        JSONObject shown = Scenario.recordsOf(s.step("{'item': 'bar_test', 'toolbar': 'tbmain'}"), "show").get(0);
        assertEquals("cvp_ie_test", shown.getString("show"));
        // The test form receives the saved plan's id as planId.
        assertEquals(id, shown.getJSONObject("value").getJSONObject("params").getLongValue("planId"));
        s.step("{'close': true}");
        s.step("{'close': true}");
        JSONObject reopened = s.step("{'open': 'cvp_ie_mouldplan', 'pkId': " + id + "}");
        assertEquals(Arrays.asList("普通字段", "列表1", "列表2"), items(reopened));
        JSONArray rows = rows(s);
        assertEquals(41L, rows.getJSONObject(0).getLongValue("llmfieldtype"));
        assertEquals("金额", rows.getJSONObject(1).getString("llmexdescription"));
        assertEquals("t2", rows.getJSONObject(2).getString("llmtabnum"));
    }

    @Test
    void tablesAreAtMostFiveRemovedWithTheirRowsAndReuseTheLowestFreeId() {
        Scenario s = plan();
        for (int i = 0; i < 5; i++) {
            s.step("{'click': 'btnnewentry'}");
        }
        // The sixth table is refused with a tip naming the count of five.
        assertEquals(Arrays.asList("自定义提取表格数量不能超过5个,当前已经有5个表格。"), Scenario.records(s.step("{'click': 'btnnewentry'}"), "tip"));
        s.step("{'listbox': 'listboxap', 'item': '3'}");
        newRow(s);
        JSONObject removed = s.step("{'click': 'btndel'}");
        // Deleting table 2 removes its one row, at entry index 0, together with its listbox item;
        // the other tables keep their names.
        assertEquals(Arrays.asList(new JSONArray(Collections.singletonList(0))), Scenario.records(removed, "deleteRows"));
        assertEquals(Arrays.asList("普通字段", "列表1", "列表3", "列表4", "列表5"), items(removed));
        // A second delete is refused, because the common-field list cannot be removed.
        assertEquals(Arrays.asList("“普通字段”无法删除，请重试。"), Scenario.records(s.step("{'click': 'btndel'}"), "tip"));
        JSONObject added = s.step("{'click': 'btnnewentry'}");
        // The new table takes the lowest free id, item 3 and the name 列表2, rather than 列表6.
        assertEquals(Arrays.asList("3"), Scenario.records(added, "active"));
        assertEquals(Arrays.asList("列表2"), Scenario.records(added, "label"));
    }

    @Test
    void rowLimitsHoldForCommonFieldsAndEachTable() {
        Scenario s = plan();
        for (int i = 0; i < 70; i++) {
            assertEquals(Collections.emptyList(), Scenario.records(newRow(s), "tip"));
        }
        // The common-field list takes 70 rows, and the 71st is refused.
        assertEquals(Arrays.asList("超过普通字段能添加的上限【70】字段个数，暂时无法添加。"), Scenario.records(newRow(s), "tip"));
        s.step("{'click': 'btnnewentry'}");
        for (int i = 0; i < 25; i++) {
            assertEquals(Collections.emptyList(), Scenario.records(newRow(s), "tip"));
        }
        JSONObject refused = newRow(s);
        assertEquals(Arrays.asList("超过列表能添加的上限【25】字段个数，暂时无法添加。"), Scenario.records(refused, "tip"));
        // A table takes 25 rows. The refused row is appended and then deleted, and 70 common rows
        // plus 25 table rows put it at index 95.
        assertEquals(Arrays.asList(new JSONArray(Collections.singletonList(95))), Scenario.records(refused, "deleteRows"));
    }

    @Test
    void saveNeedsAFlagAndARowAndNumbersRowsIntoGapsPerTable() {
        Scenario s = plan();
        // Saving an empty entry is refused.
        assertEquals(Arrays.asList("提取字段列表不能为空，请至少添加一行提取字段信息后再保存。"), Scenario.records(s.step("{'operate': 'save'}"), "tip"));
        for (int i = 0; i < 3; i++) {
            newRow(s);
        }
        s.step("{'set': 'llmextractnum', 'value': 'cf2', 'row': 0}");
        s.step("{'click': 'btnnewentry'}");
        newRow(s);
        s.step("{'set': 'usellmextract', 'value': false}");
        // With usellmextract cleared and no other flag set, save is refused.
        assertEquals(Arrays.asList("“通用提取字段”或者“大模型自定义提取字段”必须任选一个勾选，才可正常保存提取方案。"), Scenario.records(s.step("{'operate': 'save'}"), "tip"));
        s.step("{'set': 'usellmextract', 'value': true}");
        s.step("{'operate': 'save'}");
        // Save keeps the number typed as cf2 and fills the other common rows into the gaps, cf1
        // and then cf3. The table row is numbered tf1 on its own count.
        assertEquals(Arrays.asList("cf2", "cf1", "cf3", "tf1"), rows(s).stream().map(r -> ((JSONObject) r).get("llmextractnum")).collect(Collectors.toList()));
    }
}
