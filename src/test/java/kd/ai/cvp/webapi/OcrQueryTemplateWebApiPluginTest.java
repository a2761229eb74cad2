/*
 * Calls the template-list web API plug-in by class through a "webapi" step. Even with a valid
 * stored template, the result must be a failure with 40012 and the call-right message.
 */
package kd.ai.cvp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class OcrQueryTemplateWebApiPluginTest {

    @Test
    void templateListIsRefusedWithoutTheAppLicence() {
        Scenario s = new Scenario("{'data': {'cvp_template': [{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面',"
                + " 'status': 'B', 'isvalid': '1', 'bindingdata': '1'}]}}");
        JSONObject result = s.step("{'webapi': 'kd.ai.cvp.webapi.OcrQueryTemplateWebApiPlugin', 'params': {}}").getJSONObject("result");
        assertEquals(false, result.getBoolean("success"));
        assertEquals("40012", result.getString("errorCode"));
        assertEquals("用户没有接口调用权限，请检查权限配置。", result.getString("message"));
    }
}
