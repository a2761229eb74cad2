/*
 * Calls the recognition plug-in as an AI command and checks its input checks in turn. Empty
 * imageData gives 40002, and an unknown templateNumber gives 40002 naming that number. Valid input
 * reaches the tenant licence check, which fails with 40012. No call-info row is stored.
 */
package kd.ai.cvp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class OcrServiceWebApiPluginTest {

    @Test
    void recognitionByAICommandChecksItsInputAndEndsAtTheLicence() {
        Scenario s = new Scenario("{'data': {'cvp_template': [{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面', 'status': 'B'}]}}");
        // The parameters object is left open; each step adds its own values and closes both
        // braces.
        String command = "{'aicommand': 'kd.ai.cvp.webapi.OcrServiceWebApiPlugin', 'params': {'businessObject': 'cvp_template', ";

        JSONObject noImage = s.step(command + "'templateNumber': 'OPM-IDCardFront', 'imageData': ''}}").getJSONObject("result");
        assertFalse(noImage.getBoolean("success"));
        assertEquals("40002", noImage.getString("errorCode"));
        assertEquals("参数:imageData 图片数据为空，请核实后再试。", noImage.getString("message"));

        // "aGk=" is non-empty, so only the template number can fail here.
        JSONObject unknown = s.step(command + "'templateNumber': 'OPM-Unknown', 'imageData': 'aGk='}}").getJSONObject("result");
        assertEquals("40002", unknown.getString("errorCode"));
        assertEquals("参数:templateNumber 模板【OPM-Unknown】不存在，请核实后再试。", unknown.getString("message"));

        JSONObject good = s.step(command + "'templateNumber': 'OPM-IDCardFront', 'imageData': 'aGk=', 'bizParam': {'a': '1'}}}").getJSONObject("result");
        assertFalse(good.getBoolean("success"));
        assertEquals("40012", good.getString("errorCode"));
        // This licence message differs from the call-right text the other web API tests expect for
        // 40012.
        assertEquals("当前租户没有该应用的有效许可。", good.getString("message"));
        // An invoke record list of "[]" means the refused call stored no cvp_api_invoke_info row.
        assertEquals("[]", s.step("{'print': 'cvp_api_invoke_info'}").getString("result"));
    }
}
