/*
 * Offers OCR recognition, complex document extraction and information extraction, each returning a
 * JSON string. The recognize and create methods validate input, build a request body and hand it
 * to invoke. invoke reserves one license call under a random key, calls the service, records the
 * call and its elapsed time, and in finally settles the reservation by outcome. The two query
 * methods go straight to the service with no license step. Validation failures are built by fail
 * with code 40002 and the current trace id as requestId.
 */
package kd.ai.cvp.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.common.Enum.AlgoApiEnum;
import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.LicenseUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.ai.cvp.utils.OcrDistinguisUtils;
import kd.ai.cvp.webapi.OcrClassifierWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 视觉识别服务：OCR识别、复杂文档提取、信息提取。返回识别服务的应答JSON {errorCode, description, data, requestId}
 */
public class OcrServiceImpl {

    private static final Log logger = LogFactory.getLog(OcrServiceImpl.class);
    /**
     * Resource app name used for every localized message in this class.
     */
    private static final String APP_ID = "ai-cvp-plugin";
    private static final String API_COMPLEX_CREATE = "/docextract/complex/create";
    private static final String API_COMPLEX_QUERY = "/docextract/complex/query";
    private static final String API_TIE_CREATE = "/tie/task/create";
    private static final String API_TIE_QUERY = "/tie/task/query";
    /**
     * Business object recorded when the caller supplies none.
     */
    private static final String DEFAULT_OBJECT = "cvp_template";

    /**
     * 图片识别：预置模板走预置接口，其余走自定义模板接口
     */
    public String ocrImage(String businessObject, String templateNumber, String imageBase64, String invokeType, Map<String, String> bizParam) {
        // The literal text null is rejected as well as a null or empty string.
        if (StringUtils.isEmpty(imageBase64) || "null".equals(imageBase64)) {
            return fail(40002, ResManager.loadKDString("参数:imageData 图片数据为空，请核实后再试。", "OcrServiceImpl_001", APP_ID, new Object[0]));
        }
        // An unknown template number is rejected before any license is reserved.
        if (OcrControlUtils.getBindingObjCacheByNumber("cvp_template", templateNumber) == null) {
            return fail(40002, ResManager.loadKDString(String.format("参数:templateNumber 模板【%s】不存在，请核实后再试。", templateNumber), "OcrServiceImpl_002", APP_ID, new Object[0]));
        }
        // Empty for non-preset templates, which decides both the path and the source type below.
        String api = AlgoApiEnum.getValue(templateNumber);
        Map<String, Object> body = new HashMap<>(4);
        body.put("imageBase64", imageBase64);
        body.put("templateNumber", templateNumber);
        body.put("bizParam", bizParam);
        // e.g. OPM-BankCard goes to /presetocr/bankcard/recognize and is counted as
        // PRESETTEMPLATE, while a custom number goes to TEMPLATE_API as SELFDESIGNTEMPLATE.
        boolean preset = StringUtils.isNotEmpty(api);
        // A blank or literal null business object falls back to cvp_template.
        String object = StringUtils.isEmpty(businessObject) || "null".equals(businessObject) ? DEFAULT_OBJECT : businessObject;
        return invoke(preset ? api : OcrDistinguisUtils.TEMPLATE_API, body, "ocr", preset ? SourceTypeEnum.PRESETTEMPLATE : SourceTypeEnum.SELFDESIGNTEMPLATE,
                object, templateNumber, invokeType);
    }

    /**
     * 创建复杂文档提取任务，应答的data为任务id
     */
    public String complexDocExtractForOpanAPI(String fileUrl, boolean extractTable, boolean extractImageInDoc, boolean docWithSiteAndPage, String tableOutType) {
        Map<String, Object> body = new HashMap<>(8);
        String message = putFile(body, fileUrl);
        // A non-null message means the file could not be read, and no license is reserved.
        if (message != null) {
            return fail(40002, message);
        }
        body.put("extractTable", extractTable);
        body.put("extractImageInDoc", extractImageInDoc);
        body.put("docWithSiteAndPage", docWithSiteAndPage);
        body.put("tableOutType", tableOutType);
        // Counted as a preset call of license type ocr with no template number and invoke type O.
        return invoke(API_COMPLEX_CREATE, body, "ocr", SourceTypeEnum.PRESETTEMPLATE, DEFAULT_OBJECT, "", "O");
    }

    /**
     * 创建信息提取任务，应答的data为 {taskId}
     */
    public String createTieTask4OpenAPI(String fileUrl, String pageListStr, String planNumber) {
        Map<String, Object> body = new HashMap<>(4);
        String message = putFile(body, fileUrl);
        // The plan is checked only after the file was read, so a missing file is reported first
        // and the plan lookup is skipped.
        if (message == null && OcrControlUtils.getBindingObjCacheByNumber("cvp_ie_mouldplan", planNumber) == null) {
            message = ResManager.loadKDString(String.format("参数:planNumber 信息提取方案【%s】不存在，请核实后再试。", planNumber), "OcrServiceImpl_003", APP_ID, new Object[0]);
        }
        if (message != null) {
            return fail(40002, message);
        }
        // Sent under the key pageList, not pageListStr.
        body.put("pageList", pageListStr);
        body.put("planNumber", planNumber);
        // Counted as a self-design call of license type tie, with the plan number recorded and
        // invoke type I.
        return invoke(API_TIE_CREATE, body, "tie", SourceTypeEnum.SELFDESIGNTEMPLATE, DEFAULT_OBJECT, planNumber, "I");
    }

    public String queryComplexDocExtractInfo(String taskId) {
        return query(API_COMPLEX_QUERY, taskId);
    }

    public String queryTieTaskResult(String taskId) {
        return query(API_TIE_QUERY, taskId);
    }

    /**
     * Only checks that taskId is present. No license is reserved or settled, and service error
     * codes come back unchanged in the reply.
     */
    private String query(String api, String taskId) {
        if (StringUtils.isEmpty(taskId)) {
            return fail(40002, ResManager.loadKDString("参数:taskId 任务id为空，请核实后再试。", "OcrServiceImpl_004", APP_ID, new Object[0]));
        }
        Map<String, Object> body = new HashMap<>(2);
        body.put("taskId", taskId);
        return OcrControlUtils.requestAlgo(api, body).toJSONString();
    }

    /**
     * 读取待处理文件（附件服务或临时文件）放入请求；文件不可用时返回提示
     */
    private String putFile(Map<String, Object> body, String fileUrl) {
        // Returns message text instead of throwing; null means the image was put into body.
        if (StringUtils.isEmpty(fileUrl)) {
            return ResManager.loadKDString("参数:fileUrl 文件路径为空，请核实后再试。", "OcrServiceImpl_005", APP_ID, new Object[0]);
        }
        // Any path the attachment service does not report as existing is read as a temporary file,
        // so a wrong path surfaces as a read failure in the catch.
        StorageTypeEnum type = FileServiceFactory.getAttachmentFileService().exists(fileUrl) ? StorageTypeEnum.ATTACHMENT : StorageTypeEnum.TMP;
        try {
            body.put("imageBase64", OcrControlUtils.getFileBase64ByIO(CvpFileServiceUtils.getFileIn(type, fileUrl)));
            return null;
        } catch (Exception e) {
            logger.error("读取文件异常：" + fileUrl, e);
            return ResManager.loadKDString("校验文件异常，文件不存在，请核实后重试。", "OcrServiceImpl_203", APP_ID, new Object[0]);
        }
    }

    /**
     * 预占许可调用量、请求识别服务、记录调用信息，并按结果核销或释放调用量
     */
    private String invoke(String api, Map<String, Object> body, String licenseType, SourceTypeEnum sourceType,
                          String businessObject, String number, String invokeType) {
        // The random key ties the reservation made by checkLicense to its settlement in finally.
        String countKey = UUID.randomUUID().toString();
        // Stays false unless a reply arrives with errorCode 0, so thrown exceptions and error
        // replies settle the same way.
        boolean status = false;
        try {
            // If this throws KDBizException, the catch turns it into a failure reply and finally
            // still settles with status false.
            LicenseUtils.checkLicense(1, licenseType, countKey);
            long beginTime = System.currentTimeMillis();
            JSONObject answer = OcrControlUtils.requestAlgo(api, body);
            // getIntValue yields 0 when errorCode is absent, which counts as success.
            status = answer.getIntValue("errorCode") == 0;
            // Elapsed milliseconds cover only the requestAlgo call; a new plugin instance records
            // each call.
            new OcrClassifierWebApiPlugin().setApiInfo(businessObject, number, answer.getString("errorCode"), invokeType,
                    System.currentTimeMillis() - beginTime);
            return answer.toJSONString();
        } catch (KDBizException kde) {
            logger.error(String.format("视觉识别服务调用异常 traceId:%s", RequestContext.get().getTraceId()), kde);
            ErrorCode errorCode = kde.getErrorCode();
            // The numeric code comes from the exception's ErrorCode, e.g. code text 40002 gives
            // 40002. Without an ErrorCode, 40000 is used.
            return fail(errorCode != null ? Integer.parseInt(errorCode.getCode()) : 40000, kde.getMessage());
        } finally {
            // Runs on every path, so each reservation is settled exactly once per invoke call.
            LicenseUtils.ensureCallNumToAlgo(status, countKey, sourceType);
        }
    }

    /**
     * Builds an ordered fastjson JSONObject so keys appear as errorCode, description, requestId; a
     * failure reply has no data key.
     */
    private static String fail(int errorCode, String description) {
        JSONObject result = new JSONObject(true);
        result.put("errorCode", errorCode);
        result.put("description", description);
        result.put("requestId", RequestContext.get().getTraceId());
        return result.toJSONString();
    }
}
