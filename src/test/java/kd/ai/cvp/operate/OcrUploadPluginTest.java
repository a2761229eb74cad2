/*
 * Opens the cvp_ocr_upload form through Scenario steps and checks what it records. These records
 * cover the template combo filled from the business object's plan, the bank-receipt fields shown
 * or cleared by the chosen template, a tip for each missing input, and the licence refusal that
 * stops recognition after the upload. A second test reads the bank-account parameters through the
 * plugin's buildBizParam by reflection. A third calls OcrDistinguisUtils directly on a stored file
 * to see recognition past the licence.
 */
package kd.ai.cvp.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.perset.BRNlpEnum;
import kd.ai.cvp.entity.AlgoResultDataVO;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.OcrDistinguisUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.stub.Platform;

class OcrUploadPluginTest {

    /**
     * Only bd_receipt has an OCR plan, whose templateconfig maps template ids 11 and 12 to their
     * names; bd_other has none and serves the no-plan case.
     */
    private static final String WORLD = "{'metadata': [{'id': 'bd_receipt', 'name': '收款单', 'entity': 'bd_receipt', 'fields': {}},"
            + " {'id': 'bd_other', 'name': '其他单', 'entity': 'bd_other', 'fields': {}}],"
            + " 'data': {'cvp_template': [{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面'},"
            + " {'id': 12, 'number': 'OPM-BankReceipt', 'name': '银行回单'}],"
            + " 'cvp_ocr_plan': [{'id': 1, 'number': 'P1', 'businessobject': 'bd_receipt',"
            + " 'templateconfig': \"{'11': {'name': '身份证正面'}, '12': {'name': '银行回单'}}\"}]}}";

    @Test
    void uploadsATwoPagePdfButTheLicenceStopsTheRecognition() throws Exception {
        Scenario s = new Scenario(WORLD);
        Scenario.put("tmp/r.pdf", pdf());
        JSONObject line = s.step("{'open': 'cvp_ocr_upload', 'params': {'businessobject': 'bd_receipt'}}");
        // The combo's options come from templateconfig as id-to-name pairs, and the first id, 11,
        // is set as the value.
        assertEquals("{\"11\":\"身份证正面\",\"12\":\"银行回单\"}", JSONObject.toJSONString(Scenario.records(line, "combo").get(0)));
        assertEquals(Collections.singletonList("11"), Scenario.records(line, "set"));
        // With template 11 selected a control is hidden; choosing 12, the bank receipt, makes one
        // visible again.
        assertTrue(Scenario.records(line, "visible").contains(false));
        assertEquals(Collections.singletonList("请求失败，当前租户没有该应用的有效许可。"), Scenario.records(line, "error"));
        assertTrue(Scenario.records(s.step("{'set': 'ocrtemplate', 'value': '12'}"), "visible").contains(true));
        s.step("{'set': 'banckrule', 'value': '1'}");
        s.step("{'set': 'bankaccounts', 'value': '6222'}");
        // Going back to 11 writes the template value and then the values "0" and "", so what was
        // typed under 12 does not remain.
        assertEquals(Arrays.asList("11", "0", ""), Scenario.records(s.step("{'set': 'ocrtemplate', 'value': '11'}"), "set"));
        assertEquals(Collections.singletonList("未上传识别图片,请先上传图片。"), Scenario.records(s.step("{'click': 'btnok'}"), "tip"));

        s.step("{'set': 'attachmentfield', 'value': [{'url': 'tmp/r.pdf', 'name': 'r.pdf'}]}");
        line = s.step("{'click': 'btnok'}");
        // The two-page PDF is accepted with a tip that only its first page is read, and the
        // licence refusal then arrives as a second tip. Nothing is returned to the parent, and the
        // invoke log stays empty.
        assertEquals(Arrays.asList("文件“r.pdf”上传成功，多页pdf仅支持识别首页内容。", "当前租户没有该应用的有效许可。"), Scenario.records(line, "tip"));
        assertTrue(Scenario.records(line, "return").isEmpty());
        assertEquals("[]", s.step("{'print': 'cvp_api_invoke_info'}").getString("result"));
        // The first set record is the path of a copy written to the attachment store; it exists
        // while the form is open and is gone once the form closes.
        String copy = (String) Scenario.records(line, "set").get(0);
        assertTrue(FileServiceFactory.getAttachmentFileService().exists(copy));
        s.step("{'close': true}");
        assertFalse(FileServiceFactory.getAttachmentFileService().exists(copy));

        // With no plan the form tips at once, and OK then stops at the missing template rather
        // than the missing file.
        assertEquals(Collections.singletonList("该业务对象,未配置方案,请先配置"),
                Scenario.records(s.step("{'open': 'cvp_ocr_upload', 'params': {'businessobject': 'bd_other'}}"), "tip"));
        assertEquals(Collections.singletonList("未选择识别模板,请先选择。"), Scenario.records(s.step("{'click': 'btnok'}"), "tip"));
    }

    @Test
    void bankAccountsAreSentWithAsciiCommasOnlyWhenTheRuleIsOn() throws Exception {
        Scenario s = new Scenario(WORLD);
        s.step("{'open': 'cvp_ocr_upload', 'params': {'businessobject': 'bd_receipt'}}");
        s.step("{'set': 'ocrtemplate', 'value': '12'}");
        s.step("{'set': 'banckrule', 'value': '1'}");
        // Example: ' 6222，6223 ' with a full-width comma becomes "6222,6223", and the blank
        // account-names value leaves its key out of the map altogether.
        s.step("{'set': 'bankaccounts', 'value': ' 6222，6223 '}");
        s.step("{'set': 'accountnames', 'value': '   '}");
        assertEquals("{bankAccounts=6222,6223}", bizParam().toString());
        s.step("{'set': 'accountnames', 'value': '甲，乙'}");
        assertEquals("甲,乙", bizParam().get("accountNames"));
        // With the rule at '0' no bank parameters are sent, whatever the fields still hold.
        s.step("{'set': 'banckrule', 'value': '0'}");
        assertTrue(bizParam().isEmpty());
    }

    @Test
    void behindTheLicenceTheServiceRecognizesTheStoredFile() throws Exception {
        // An empty world is enough here, since the file is saved straight to the attachment store
        // and OcrDistinguisUtils is called without the form.
        new Scenario("{}");
        String path = FileServiceFactory.getAttachmentFileService().getFileServiceExt()
                .getRealPath(CvpFileServiceUtils.saveFile(StorageTypeEnum.ATTACHMENT, "r.pdf", pdf()));
        // A preset template maps recognized keys to the labels of BRNlpEnum, so payerName comes
        // back under 付款人名称. A label with no value in the file comes back as "".
        AlgoResultDataVO preset = OcrDistinguisUtils.distinguishPersetImage("bd_receipt", "OPM-BankReceipt", path,
                Collections.emptyMap(), "/template/bankTicket", BRNlpEnum.class);
        assertEquals(0, preset.getRepCode());
        assertEquals("ACME", ((Map<?, ?>) preset.getData()).get("付款人名称"));
        assertEquals("", ((Map<?, ?>) preset.getData()).get("付款人账号"));
        // A custom template keeps the file's own keys, and an empty template code is refused with
        // 1002.
        AlgoResultDataVO custom = OcrDistinguisUtils.distinguishOcrImage("bd_receipt", "CUS-Receipt", path);
        assertEquals("ACME", ((Map<?, ?>) custom.getData()).get("payerName"));
        AlgoResultDataVO refused = OcrDistinguisUtils.distinguishOcrImage("bd_receipt", "", path);
        assertEquals(1002, refused.getRepCode());
        assertEquals("未指定模板编码", refused.getRepMessage());
        FileServiceFactory.getAttachmentFileService().delete(path);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> bizParam() throws Exception {
        Method build = OcrUploadPlugin.class.getDeclaredMethod("buildBizParam", IFormView.class);
        build.setAccessible(true);
        return (Map<String, String>) build.invoke(Platform.top().getPlugins().get(0), Platform.top());
    }

    private static byte[] pdf() throws Exception {
        // Two pages, so the upload path takes its first-page-only branch; the payer name is what
        // the direct recognition reads back.
        return Scenario.pdf(2, "payerName", "ACME");
    }
}
