/*
 * Runs recognition on an image stored in the attachment service, using either a preset template or
 * a custom one. Both paths read the file as base64, post it through OcrControlUtils.requestAlgo,
 * and map errorCode and description onto an AlgoResultDataVO. Result data is set only when the
 * code is 0. Preset results are further renamed field by field through the enum given by the
 * caller.
 */
package kd.ai.cvp.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.perset.PersetEnum;
import kd.ai.cvp.entity.AlgoResultDataVO;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 识别附件中的图片：预置模板或自定义模板
 */
public class OcrDistinguisUtils {

    private static final Log log = LogFactory.getLog(OcrDistinguisUtils.class);

    /** 自定义模板识别接口 */
    public static final String TEMPLATE_API = "/ocr/template/recognize";

    /**
     * 预置模板识别，识别结果按字段枚举转为 字段显示名-值
     */
    public static AlgoResultDataVO distinguishPersetImage(String businessObject, String templateNumber, String imagePath,
                                                          Map<String, String> bizParam, String api, Class<? extends PersetEnum> clazz) {
        // The image is read from the attachment service, not the temp cache.
        JSONObject result = PresetTemplateUtils.requestPreset(api, readBase64(imagePath), bizParam);
        AlgoResultDataVO info = toResult(businessObject, templateNumber, result);
        // For a nonzero code the VO keeps code and message only, and data stays unset.
        if (info.getRepCode() == 0) {
            info.setData(PresetTemplateUtils.mapFields(clazz, result.getJSONObject("data")));
        }
        return info;
    }

    /**
     * 自定义模板识别
     */
    public static AlgoResultDataVO distinguishOcrImage(String businessObject, String templateNumber, String imagePath) {
        Map<String, Object> body = new HashMap<>(2);
        // Custom-template requests carry the template number instead of bizParam.
        body.put("imageBase64", readBase64(imagePath));
        body.put("templateNumber", templateNumber);
        JSONObject result = OcrControlUtils.requestAlgo(TEMPLATE_API, body);
        AlgoResultDataVO info = toResult(businessObject, templateNumber, result);
        if (info.getRepCode() == 0) {
            info.setData(result.getJSONObject("data"));
        }
        return info;
    }

    /**
     * Builds the status part of the result. fastjson's getIntValue yields 0 for a missing
     * errorCode, so such a reply counts as success.
     */
    private static AlgoResultDataVO toResult(String businessObject, String templateNumber, JSONObject result) {
        log.info("OCR识别 业务对象:{} 模板:{} requestId:{} errorCode:{}", businessObject, templateNumber,
                result.getString("requestId"), result.getIntValue("errorCode"));
        AlgoResultDataVO info = new AlgoResultDataVO();
        info.setRepCode(result.getIntValue("errorCode"));
        info.setRepMessage(result.getString("description"));
        return info;
    }

    /**
     * A read failure becomes a localized business exception, so callers need not handle
     * IOException.
     */
    private static String readBase64(String imagePath) {
        try {
            return OcrControlUtils.getFileBase64ByIO(CvpFileServiceUtils.getFileIn(StorageTypeEnum.ATTACHMENT, imagePath));
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("文件读取失败，请联系管理员处理。", "OcrDistinguisUtils_001", "ai-cvp-plugin", new Object[0]));
        }
    }
}
