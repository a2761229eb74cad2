/*
 * Runs the classifier service against a stubbed platform loaded from a JSON fixture. The first
 * test goes from an attachment to a recognized template, and the second covers the error codes and
 * the exception for bad files. The PDFs carry their expected template and field values as document
 * information entries, which the assertions check against the result.
 */
package kd.ai.cvp.core.op;

import static kd.ai.cvp.Scenario.pdf;
import static kd.ai.cvp.Scenario.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.Scenario;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.entity.classifier.ClsMServiceSingleData;
import kd.ai.cvp.entity.classifier.ClsTargetFile;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public class ClassifierOperateMServiceTest {

    /**
     * Classifier 31 is active ('C') and lists templates 11 and 13, so only OPM-IDCardFront and
     * CUS-Contract are candidates.
     */
    public static final String CLASSIFIER = "{'data': {'cvp_template': ["
            + "{'id': 11, 'number': 'OPM-IDCardFront', 'name': '身份证正面'}, {'id': 13, 'number': 'CUS-Contract', 'name': '合同'}],"
            + " 'cvp_cls_info': [{'id': 31, 'number': 'CLS-1', 'name': '证照合同', 'status': 'C',"
            + " 'entryentity': [{'template': 11}, {'template': 13}]}]}}";

    @Test
    void classifiesAndRecognizesAnAttachmentWhenCalledDirectly() throws Exception {
        new Scenario(CLASSIFIER);
        FileService service = FileServiceFactory.getAttachmentFileService();
        // The kind entry names the template the file should match, and amount is the value
        // expected in the result data.
        String path = service.upload(new FileItem("c.pdf", "cls/c.pdf", new ByteArrayInputStream(pdf(1, "kind", "CUS-Contract", "amount", "1000"))));
        try {
            ClsMServiceSingleData res = ClassifierOperateMService.instance.operate(
                    new ClsTargetFile(path, "f1", "c.pdf", "pdf", "1", StorageTypeEnum.ATTACHMENT), 31L);
            // An empty error code is what a successful run returns.
            assertEquals("", res.getErrorCode());
            assertEquals("CUS-Contract", res.getTemplateNumber());
            assertEquals("1000", ((JSONObject) res.getData()).getString("amount"));
        } finally {
            // Deleting in finally keeps the uploaded file from outliving the test even when an
            // assertion fails.
            service.delete(path);
        }
    }

    @Test
    void aFileThatNamesNoCandidateOrIsEmptyGetsTheServiceCodeAndAMissingOneThrows() throws Exception {
        new Scenario(CLASSIFIER);
        // OPM-Passport is not in classifier 31, so no candidate matches and code 1003 is expected.
        put("tmp/passport.pdf", pdf(1, "kind", "OPM-Passport"));
        // A zero-byte file is expected to yield code 1001 rather than an exception.
        put("tmp/empty.pdf", new byte[0]);
        ClsMServiceSingleData res = operate("tmp/passport.pdf");
        assertEquals("1003", res.getErrorCode());
        assertEquals("分类失败：没有与文件匹配的模板", res.getProgress());
        assertEquals("1001", operate("tmp/empty.pdf").getErrorCode());
        // A url never put in the cache is expected to throw rather than return a code.
        assertThrows(KDException.class, () -> operate("tmp/none.pdf"));
    }

    private static ClsMServiceSingleData operate(String url) throws Exception {
        // Reads from the temp cache with a null file name, always against classifier 31.
        return ClassifierOperateMService.instance.operate(new ClsTargetFile(url, "f", null, "pdf", "1", StorageTypeEnum.TMP), 31L);
    }
}
