/*
 * Classifies one file among the templates configured on a combined recognizer, then recognizes it
 * with the chosen template. operate loads the recognizer's entry rows and sends the file's Base64
 * together with the candidate numbers to /ocr/classify. It then reuses the same request body for a
 * second call, either to the preset path or to the generic template path. A failure in either call
 * stops early through failed, which leaves data unset.
 */
package kd.ai.cvp.core.op;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.common.Enum.AlgoApiEnum;
import kd.ai.cvp.entity.classifier.ClsMServiceSingleData;
import kd.ai.cvp.entity.classifier.ClsTargetFile;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.ai.cvp.utils.OcrDistinguisUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 组合识别器：单文件先在候选模板中分类，再按所选模板识别
 */
public class ClassifierOperateMService {

    /**
     * Holds no state other than the static logger, so this one shared instance serves every
     * caller.
     */
    public static final ClassifierOperateMService instance = new ClassifierOperateMService();

    private static final Log log = LogFactory.getLog(ClassifierOperateMService.class);

    /**
     * IOException is declared for reading the file. Error codes from the service are reported
     * inside the returned object rather than thrown.
     */
    public ClsMServiceSingleData operate(ClsTargetFile file, long classifierId) throws IOException {
        DynamicObject classifier = BusinessDataServiceHelper.loadSingle(classifierId, "cvp_cls_info");
        List<String> templateNumbers = new ArrayList<>();
        for (DynamicObject row : classifier.getDynamicObjectCollection("entryentity")) {
            DynamicObject template = row.getDynamicObject("template");
            // Rows without a template are skipped, so the list can be shorter than the entry, or
            // empty if no row has a template.
            if (template != null) {
                templateNumbers.add(template.getString("number"));
            }
        }
        // Starts with the image and the candidate list; the same map is reused for the recognition
        // call.
        Map<String, Object> body = new HashMap<>(3);
        body.put("imageBase64", OcrControlUtils.getFileBase64ByIO(CvpFileServiceUtils.getFileIn(file.getStorageType(), file.getFilePath())));
        body.put("templateNumbers", templateNumbers);
        ClsMServiceSingleData res = new ClsMServiceSingleData();
        JSONObject answer = OcrControlUtils.requestAlgo("/ocr/classify", body);
        // getIntValue yields 0 when errorCode is absent, so a reply without it counts as success.
        if (answer.getIntValue("errorCode") != 0) {
            return failed(res, answer, ResManager.loadKDString("分类失败：", "ClassifierOperateMService_001", "ai-cvp-plugin", new Object[0]));
        }
        // On success, the classify reply's data is taken as the chosen template number.
        String templateNumber = answer.getString("data");
        res.setTemplateNumber(templateNumber);
        log.info("组合识别器分类结果，文件：{}，模板：{}", file.getFileName(), templateNumber);
        String api = AlgoApiEnum.getValue(templateNumber);
        // The candidate list is dropped, so the second request carries only the image, plus
        // templateNumber when the template is not preset.
        body.remove("templateNumbers");
        // An empty path means the number is not in AlgoApiEnum, so the generic template path is
        // used and needs templateNumber to know which template to apply.
        if (StringUtils.isEmpty(api)) {
            api = OcrDistinguisUtils.TEMPLATE_API;
            body.put("templateNumber", templateNumber);
        }
        answer = OcrControlUtils.requestAlgo(api, body);
        if (answer.getIntValue("errorCode") != 0) {
            return failed(res, answer, ResManager.loadKDString("识别失败：", "ClassifierOperateMService_002", "ai-cvp-plugin", new Object[0]));
        }
        // errorCode keeps its default empty string here, which is how success shows in the result.
        res.setProgress(ResManager.loadKDString("识别完成", "ClassifierOperateMService_003", "ai-cvp-plugin", new Object[0]));
        res.setData(answer.get("data"));
        return res;
    }

    /**
     * Copies the service errorCode as a string and puts the stage label in front of its
     * description, e.g. the classify label followed by the service text. When classification
     * fails, templateNumber stays null.
     */
    private static ClsMServiceSingleData failed(ClsMServiceSingleData res, JSONObject answer, String stage) {
        res.setErrorCode(answer.getString("errorCode"));
        res.setProgress(stage + answer.getString("description"));
        return res;
    }
}
