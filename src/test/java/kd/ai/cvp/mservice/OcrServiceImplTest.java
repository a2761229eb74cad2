/*
 * Drives the OCR service class and the algorithm utility directly against a fixture world built by
 * Scenario, and reads each JSON answer's errorCode through code(). One test checks that malformed
 * or unknown inputs answer 40002 and that only well-formed ones reach 40012. The other creates
 * tasks through OcrControlUtils.requestAlgo and reads them back through the service's two query
 * methods.
 */
package kd.ai.cvp.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;
import kd.ai.cvp.utils.OcrControlUtils;

/** Behind the licence: the service class called directly, as the platform's own services would. */
class OcrServiceImplTest {

    private final OcrServiceImpl service = new OcrServiceImpl();

    /**
     * fastjson's getIntValue yields 0 when errorCode is absent, so an answer without that key
     * reads as 0 here rather than failing.
     */
    private static int code(String answer) {
        return JSON.parseObject(answer).getIntValue("errorCode");
    }

    @Test
    void inputIsCheckedBeforeTheLicence() throws Exception {
        // Plan P1 exists in cvp_ie_mouldplan, so P9 below is an unknown plan while P1 passes the
        // input checks.
        new Scenario("{'data': {'cvp_ie_mouldplan': [{'id': 21, 'number': 'P1', 'name': '合同', 'status': 'C'}]}}");
        Scenario.put("tmp/a.pdf", pdf());
        // An empty path and a path never put into the store both answer 40002, as do the unknown
        // plan P9 and an empty task id.
        assertEquals(40002, code(service.complexDocExtractForOpanAPI("", true, false, false, "markdown")));
        assertEquals(40002, code(service.complexDocExtractForOpanAPI("tmp/missing.pdf", true, false, false, "markdown")));
        assertEquals(40002, code(service.createTieTask4OpenAPI("tmp/a.pdf", "1", "P9")));
        assertEquals(40002, code(service.queryTieTaskResult("")));
        // Only with a stored file and an existing plan does the answer change to 40012, which
        // shows that the input checks run first.
        assertEquals(40012, code(service.createTieTask4OpenAPI("tmp/a.pdf", "1", "P1")));
        assertEquals(40012, code(service.complexDocExtractForOpanAPI("tmp/a.pdf", true, false, false, "markdown")));
    }

    @Test
    void aTaskIsAnsweredByItsQueryAndAnUnknownOneByTheServiceCode() throws Exception {
        new Scenario("{}");
        // The unknown id 999 answers 2001 from both query methods.
        assertEquals(2001, code(service.queryComplexDocExtractInfo("999")));
        assertEquals(2001, code(service.queryTieTaskResult("999")));

        Object file = Collections.singletonMap("imageBase64", Base64.getEncoder().encodeToString(pdf()));
        // The tie create answer nests the id as data.taskId, whereas the complex create answer
        // below carries it as the data string itself.
        String taskId = OcrControlUtils.requestAlgo("/tie/task/create", file).getJSONObject("data").getString("taskId");
        JSONObject tie = JSON.parseObject(service.queryTieTaskResult(taskId));
        assertEquals("Zhang San", tie.getJSONObject("data").getJSONObject("result").getString("partyA"));

        String complexId = OcrControlUtils.requestAlgo("/docextract/complex/create", file).getString("data");
        JSONObject complex = JSON.parseObject(service.queryComplexDocExtractInfo(complexId));
        assertEquals(complexId, complex.getJSONObject("data").getString("taskId"));
        assertEquals("Zhang San", complex.getJSONObject("data").getJSONObject("result").getString("partyA"));
    }

    private static byte[] pdf() throws Exception {
        return Scenario.pdf(1, "partyA", "Zhang San");
    }
}
