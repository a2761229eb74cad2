/*
 * Calls the two classifier web APIs against the CLASSIFIER data from
 * ClassifierOperateMServiceTest. A POST with no body is refused with 40002, and its message ends
 * in the call's trace id. A GET, or a POST with a full body, then gets 40012, the missing call
 * right.
 */
package kd.ai.cvp.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;
import kd.ai.cvp.core.op.ClassifierOperateMServiceTest;

class OcrClassifierWebApiPluginTest {

    @Test
    void anEmptyBodyIsRefusedFirstThenBothApisAreRefusedWithoutTheLicence() {
        Scenario s = new Scenario(ClassifierOperateMServiceTest.CLASSIFIER);
        JSONObject empty = s.step("{'api': 'POST /cvp/classifier/singleClassify'}").getJSONObject("result");
        assertEquals("40002", empty.getString("errorCode"));
        assertTrue(empty.getString("message").startsWith("请求数据为空，请检查调用信息是否正常。 - traceId: "));
        // The GET and the POST with a body both pass the empty-body check, so each must stop at
        // 40012.
        for (String api : new String[]{"{'api': 'GET /cvp/classifier/queryAllClassifier'}",
                "{'api': 'POST /cvp/classifier/singleClassify', 'body': {'fileUrl': 'tmp/id.pdf', 'classifierNumber': 'CLS-1'}}"}) {
            JSONObject result = s.step(api).getJSONObject("result");
            assertEquals("40012", result.getString("errorCode"));
            assertEquals("用户没有接口调用权限，请检查权限配置。", result.getString("message"));
        }
    }
}
