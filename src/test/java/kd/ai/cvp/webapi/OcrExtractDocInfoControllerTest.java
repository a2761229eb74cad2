/*
 * Calls the four document-extraction APIs with empty data. Each POST first refuses a missing body
 * with 40002, then refuses a full body with 40012. The two GET queries with a taskId are refused
 * with 40012 and the call-right message. The 40002 message here must equal the text exactly, with
 * no trace id after it.
 */
package kd.ai.cvp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class OcrExtractDocInfoControllerTest {

    @Test
    void extractionApisRefuseAnEmptyBodyThenTheLicence() {
        Scenario s = new Scenario("{}");
        for (String api : new String[]{"complexDocExtract", "createTieTask"}) {
            JSONObject empty = s.step("{'api': 'POST /cvp/docExtract/" + api + "'}").getJSONObject("result");
            assertEquals("40002", empty.getString("errorCode"));
            assertEquals("请求数据为空，请检查调用信息是否正常。", empty.getString("message"));
            JSONObject refused = s.step("{'api': 'POST /cvp/docExtract/" + api + "', 'body': {'fileUrl': 'tmp/a.pdf', 'planNumber': 'P1'}}").getJSONObject("result");
            assertEquals("40012", refused.getString("errorCode"));
        }
        for (String api : new String[]{"queryExtractResult", "queryTieTaskResult"}) {
            JSONObject refused = s.step("{'api': 'GET /cvp/docExtract/" + api + "?taskId=5'}").getJSONObject("result");
            assertEquals("40012", refused.getString("errorCode"));
            assertEquals("用户没有接口调用权限，请检查权限配置。", refused.getString("message"));
        }
    }
}
