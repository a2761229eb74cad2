/*
 * Opens the prompt editor, cvp_llm_fprompt, and checks the example text it presets for a
 * templateName and what OK returns. OK returns a JSON string with the name as fkey and the edited
 * text as value, after which the editor closes.
 */
package kd.ai.cvp.plugin.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class IeLLMPromptTemplateTest {

    @Test
    void editedTextGoesBackToTheParentUnderTheTemplateName() {
        Scenario s = new Scenario("{}");
        JSONObject opened = s.step("{'open': 'cvp_llm_fprompt', 'params': {'templateName': 'llmoutput'}}");
        // For llmoutput the preset text is an output example.
        assertTrue(Scenario.records(opened, "set").get(0).toString().startsWith("例1：仅输出金额值"));
        s.step("{'set': 'template', 'value': '输出金额'}");
        JSONObject clicked = s.step("{'click': 'btnok'}");
        JSONObject returned = JSON.parseObject((String) Scenario.records(clicked, "return").get(0));
        assertEquals("llmoutput", returned.getString("fkey"));
        assertEquals("输出金额", returned.getString("value"));
        assertEquals(Collections.singletonList("cvp_llm_fprompt"), Scenario.records(clicked, "close"));
    }

    @Test
    void descriptionExampleWithoutANameAndNoTextForOtherNames() {
        // Without a templateName the field-description example is preset instead.
        JSONObject plain = new Scenario("{}").step("{'open': 'cvp_llm_fprompt'}");
        assertTrue(Scenario.records(plain, "set").get(0).toString().startsWith("示例1：此字段的意思是合同里甲方的预付款金额"));

        Scenario other = new Scenario("{}");
        // llmtabname gets no preset text, yet OK still returns it as fkey with an empty value.
        assertEquals(Collections.emptyList(), Scenario.records(other.step("{'open': 'cvp_llm_fprompt', 'params': {'templateName': 'llmtabname'}}"), "set"));
        JSONObject returned = JSON.parseObject((String) Scenario.records(other.step("{'click': 'btnok'}"), "return").get(0));
        assertEquals("llmtabname", returned.getString("fkey"));
        assertEquals("", returned.getString("value"));
    }
}
