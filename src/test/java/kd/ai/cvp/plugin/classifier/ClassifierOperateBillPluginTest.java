/*
 * Opens the classifier test page, cvp_cls_test, for a classifier from the CLASSIFIER world and
 * sends custom events on customtda. init reports the upload limit. operate_test classifies each
 * listed file and recognizes it with the matched template, returning results keyed by each file's
 * own id. A removed classifier breaks the page off, and an unknown event answers an error.
 */
package kd.ai.cvp.plugin.classifier;

import static kd.ai.cvp.core.op.ClassifierOperateMServiceTest.CLASSIFIER;
import static kd.ai.cvp.Scenario.pdf;
import static kd.ai.cvp.Scenario.put;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;

class ClassifierOperateBillPluginTest {

    @Test
    void testPageClassifiesAndRecognizesEachUploadedFile() throws Exception {
        Scenario s = new Scenario(CLASSIFIER);
        // The two files differ in both their keys and their template, so each result can be told
        // apart.
        put("tmp/id.pdf", pdf(1, "type", "OPM-IDCardFront", "name", "Zhang San"));
        put("tmp/c.pdf", pdf(1, "kind", "CUS-Contract", "amount", "1000"));
        s.step("{'open': 'cvp_cls_test', 'params': {'bill_classifier_id': 31, 'operate_key': 'operate_test'}}");
        // status is "init" here and becomes "non_init" once files have been processed.
        JSONObject init = custom(s.step("{'custom': 'customtda', 'event': 'init'}"), "init");
        assertEquals("init", init.getString("status"));
        assertEquals(10, init.getIntValue("fileSizeMax"));

        // args is a JSON array of files, each with an id, a filePath and a storageType. Results
        // come back under claData.results keyed by those ids, f1 and f2.
        JSONObject sent = custom(s.step("{'custom': 'customtda', 'event': 'operate_test', 'args': \"["
                + "{'id': 'f1', 'filePath': 'tmp/id.pdf', 'storageType': 'TMP'}, {'id': 'f2', 'filePath': 'tmp/c.pdf', 'storageType': 'TMP'}]\"}"), "operate_test");
        assertEquals("non_init", sent.getString("status"));
        JSONObject results = sent.getJSONObject("claData").getJSONObject("results");
        assertEquals("OPM-IDCardFront", results.getJSONObject("f1").getString("templateNumber"));
        assertEquals("Zhang San", results.getJSONObject("f1").getJSONObject("data").getString("name"));
        assertEquals("CUS-Contract", results.getJSONObject("f2").getString("templateNumber"));
        assertEquals("1000", results.getJSONObject("f2").getJSONObject("data").getString("amount"));
    }

    @Test
    void aRemovedClassifierBreaksOffAndAnUnknownEventAnswersAnError() {
        Scenario s = new Scenario(CLASSIFIER);
        s.step("{'open': 'cvp_cls_test', 'params': {'bill_classifier_id': 99, 'operate_key': 'operate_test'}}");
        JSONObject line = s.step("{'custom': 'customtda', 'event': 'init'}");
        // Classifier 99 does not exist, so init answers a tip and a tdaBreakOff event whose data
        // is true.
        assertEquals(Collections.singletonList("该组合识别器不存在，请确定该组合识别器是否已被清理"), Scenario.records(line, "tip"));
        assertEquals(true, custom(line, "tdaBreakOff"));
        s.step("{'close': true}");
        s.step("{'open': 'cvp_cls_test', 'params': {'bill_classifier_id': 31, 'operate_key': 'operate_test'}}");
        JSONObject error = custom(s.step("{'custom': 'customtda', 'event': 'rotate'}"), "error");
        // The error message is prefixed with the event name and a space.
        assertEquals("rotate 组合识别异常:组合识别-非法指令操作", error.getString("message"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T custom(JSONObject line, String eventName) {
        JSONObject sent = (JSONObject) Scenario.records(line, "custom").get(0);
        assertEquals(eventName, sent.getString("eventName"), sent.toJSONString());
        return (T) sent.get("data");
    }
}
