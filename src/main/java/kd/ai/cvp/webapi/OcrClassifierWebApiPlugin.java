/*
 * Exposes two open-API endpoints for a combined classifier: one lists classifiers whose status is
 * C, the other classifies one file with a classifier chosen by number. For a classify request,
 * singleClassify checks the body and API permission. It then calls validParam, which resolves the
 * classifier and the optional business object and hands the file URL to validFile. validFile looks
 * for the file first in the attachment service and then in the temporary file cache, and passes
 * its type and size to validFileInfo. The checked values return in a string-keyed map that
 * singleClassify unpacks into a ClsTargetFile for ClassifierOperateMService, and license usage is
 * settled in a finally block for every request that gets past the permission check.
 */
package kd.ai.cvp.webapi;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.ai.cvp.common.ClsCommon;
import kd.ai.cvp.common.Enum.AlgoApiEnum;
import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.core.op.ClassifierOperateMService;
import kd.ai.cvp.entity.ClassifierRecVO;
import kd.ai.cvp.entity.ClassifierVO;
import kd.ai.cvp.entity.classifier.ClsMServiceSingleData;
import kd.ai.cvp.entity.classifier.ClsTargetFile;
import kd.ai.cvp.utils.LicenseUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.ai.cvp.utils.StreamHandleUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Registers the class under the cvp application with the /classifier base path, so the endpoints
 * resolve as /classifier/queryAllClassifier and /classifier/singleClassify.
 */
@ApiController(value = "cvp", desc = "苍穹视觉识别服务组合识别器分类识别接口")
@ApiMapping("/classifier")
public class OcrClassifierWebApiPlugin {

    private static final Log logger = LogFactory.getLog(OcrClassifierWebApiPlugin.class);

    /**
     * Prefix for the resource keys of this class's localized messages; for example, suffix 002
     * gives the key OcrClassifierWebApiPlugin_002.
     */
    private static final String PLUGIN_NAME_PREFFIX = "OcrClassifierWebApiPlugin_";

    /**
     * Application identifier passed with the resource key to every ResManager.loadKDString call
     * here to look up localized text.
     */
    private static final String APP_SUFFIX = "ai-cvp-plugin";

    /**
     * 查询所有分类器信息
     */
    @ApiGetMapping(value = "/queryAllClassifier", desc = "组合识别器查询")
    public CustomApiResult<List<ClassifierVO>> queryAllClassifier() {
        logger.info("开始进行组合识别器信息查询");
        String traceId = RequestContext.get().getTraceId();
        // 初始化返回信息
        List<ClassifierVO> classifierList = new ArrayList<>();
        try {
            // The permission check runs inside the try, so an exception thrown by it becomes a
            // 40000 failure instead of propagating.
            boolean hasRight = LicenseUtils.validApiPermission();
            if (!hasRight) {
                logger.error("用户没有权限，请检查权限配置。");
                int errorCode = 40012;
                String errorMsg = (ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
                        "OcrServiceImpl_101", APP_SUFFIX, new Object[0]));
                // This failure is returned with code 40012 and without the trace id.
                return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
            }

            // Only classifier rows with status C are listed, and only id, number and name are
            // loaded.
            QFilter statusFilter = new QFilter("status", "=", "C");
            // 获取分类器对象
            DynamicObject[] classifierObj = BusinessDataServiceHelper.load("cvp_cls_info",
                    "id,number,name", new QFilter[]{statusFilter});
            // A null load result leaves the list empty, so the endpoint then succeeds with an
            // empty array.
            if (classifierObj != null) {
                classifierList.addAll(Arrays.stream(classifierObj).map(classifier -> {
                    ClassifierVO classifierVO = new ClassifierVO();
                    String name = classifier.getString("name");
                    Object pkValue = classifier.getPkValue();
                    String number = classifier.getString("number");
                    // The primary key is turned into text by string concatenation, so a key of
                    // 1001 becomes "1001".
                    classifierVO.setClassifierId(pkValue + "");
                    classifierVO.setClassifierName(name);
                    classifierVO.setClassifierNumber(number);
                    return classifierVO;
                }).collect(Collectors.toList()));
            }
            return CvpCustomApi.success(classifierList, traceId);
        } catch (Exception e) {
            logger.error("请求异常", e);
            // Any exception yields code 40000, with the exception's own message when it has one
            // and otherwise the localized fallback keyed OcrClassifierWebApiPlugin_002.
            return CvpCustomApi.fail("40000",
                    StringUtils.isEmpty(e.getMessage()) ? ResManager.loadKDString("请求异常，查询失败，请联系管理员检查问题。",
                            PLUGIN_NAME_PREFFIX + "002", APP_SUFFIX, new Object[0]) : e.getMessage(), traceId);
        }

    }


    /**
     * 单文件分类识别
     */
    @ApiPostMapping(value = "/singleClassify", desc = "单文件分类识别")
    public CustomApiResult<ClsMServiceSingleData> singleClassify(@ApiRequestBody ClassifierRecVO vo) {
        // 1 初始化返回信息
        String traceId = RequestContext.get().getTraceId();
        // A missing body is rejected with code 40002 before the permission check; these early
        // returns sit outside the try, so the finally block's license settlement does not run for
        // them.
        if (vo == null) {
            return CvpCustomApi.fail(String.valueOf(40002),
                    ResManager.loadKDString("请求数据为空，请检查调用信息是否正常。",
                            PLUGIN_NAME_PREFFIX + "001", APP_SUFFIX, new Object[0]), traceId);
        }

        // 鉴权处理
        boolean hasRight = LicenseUtils.validApiPermission();
        // Same permission rule and 40012 code as the listing endpoint.
        if (!hasRight) {
            logger.error("用户没有权限，请检查权限配置。");
            int errorCode = 40012;
            String errorMsg = (ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
                    "OcrServiceImpl_101", APP_SUFFIX, new Object[0]));
            return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
        }

        logger.info("组合识别器识别接口OpenApi开始，入参：{},traceId:{}", JSON.toJSONString(vo), traceId);

        // Stays empty until the service returns, so the finally block sees an empty template
        // number whenever validation or the license check fails.
        String templateNumber = "";
        // 返回信息
        ClsMServiceSingleData res;
        // Becomes true only after the service returns no error code; the finally block passes it
        // on so that failed calls are settled as failures.
        boolean status = false;

        try {
            // 参数校验
            Map<String, Object> map = validParam(vo);

            // 初始化文件
            String fileName = (String) map.get("fileName");
            String fileType = (String) map.get("fileType");
            Object fileSize = map.get("fileSize");
            // storageType records whether validFile found the file in the attachment service or in
            // the temporary cache, and filePath holds the resolved real path or the original URL
            // to match.
            StorageTypeEnum storageType = (StorageTypeEnum) map.get("storageType");
            String filePath = (String) map.get("filePath");

            // 获取分类器主键
            long classifierId = Long.parseLong(map.get("classifierId").toString());

            // 系统对象标识
            String businessObject = vo.getBusinessObject();

            // 生成分类参数对象
            ClsTargetFile clsTargetFile = new ClsTargetFile(filePath, UUID.randomUUID().toString().replace("-", ""), fileName, fileType, String.valueOf(fileSize), storageType);

            //请求前调用接口看权限
            LicenseUtils.checkLicense(1, "", traceId);
            // The timer starts after validation and the license check, so the recorded call time
            // covers only the classification service call.
            long beginTime = System.currentTimeMillis();
            res = ClassifierOperateMService.instance.operate(clsTargetFile, classifierId);
            String errorCode = res.getErrorCode();
            // The invocation record is written before the error check, so both successful and
            // failed classifications are logged: a blank error code is stored as "0", and a
            // missing businessObject falls back to cvp_template. If writing the record throws, the
            // request ends in the catch blocks below.
            templateNumber = res.getTemplateNumber();
            // 保存调用记录-用于监控分析可视化查询
            setApiInfo(StringUtils.isEmpty(businessObject) ? "cvp_template" : businessObject,
                    templateNumber, StringUtils.isNotEmpty(errorCode) ? errorCode : "0", "C", System.currentTimeMillis() - beginTime);
            // A non-empty error code from the service means failure, and that code is returned
            // with the progress text as the message.
            if (StringUtils.isNotEmpty(errorCode)) {
                logger.error(String.format("视觉识别【组合识别器】OPENAPI调用，分类调用异常: %s", res.toString()));
                String progress = res.getProgress();

                return CvpCustomApi.fail(errorCode, progress, traceId);
            }
            status = true;
            return CvpCustomApi.success(res, traceId);
        } catch (KDBizException kde) {
            String errMsg = String.format("视觉识别【组合识别器】微服务API调用异常，%s", kde.getMessage());
            logger.error(errMsg, kde);
            ErrorCode ec = kde.getErrorCode();
            if (ec != null) {
                return CvpCustomApi.fail(ec.getCode(),
                        ec.getMessage(), traceId);
            }
            return CvpCustomApi.fail(String.valueOf(40000), errMsg, traceId);
        } catch (Exception e) {
            // Any other exception is reported as 40000, with its raw message appended to a fixed
            // prefix.
            String errMsg = String.format("视觉识别【组合识别器】微服务API调用异常，%s", e.getMessage());
            logger.error(errMsg, e);
            return CvpCustomApi.fail(String.valueOf(40000), errMsg, traceId);
        } finally {
            // Template numbers that AlgoApiEnum maps to an algorithm API are settled as
            // preset-template usage; when the lookup returns empty, usage is settled as
            // self-designed-template usage.
            String api = AlgoApiEnum.getValue(templateNumber);
            if (StringUtils.isEmpty(api)) {
                LicenseUtils.ensureCallNumToAlgo(status, traceId, SourceTypeEnum.SELFDESIGNTEMPLATE);
            } else {
                LicenseUtils.ensureCallNumToAlgo(status, traceId, SourceTypeEnum.PRESETTEMPLATE);
            }
            logger.info("视觉识别【组合识别器】openAPI调用-许可核销 结束");
        }
    }

    /**
     * 记录API调用信息，用于监控分析可视化查询
     */
    public void setApiInfo(String businessObject, String templateNumber, String errorCode, String invokeType, long callTime) {

        logger.info(String.format("模版：%s  ,记录苍穹-API 调用信息", templateNumber));
        // The request context supplies the trace id, user id and user name for the record.
        RequestContext rc = RequestContext.get();
        // 记录标准模板的消耗
        DynamicObject template = OcrControlUtils.getBindingObjCacheByNumber("cvp_template", templateNumber);
        DynamicObject apiInfo = ORM.create().newDynamicObject("cvp_api_invoke_info");
        // Resolves the display name of the business object's entity; validParam has already
        // checked that any supplied identifier exists, and otherwise the cvp_template fallback is
        // used.
        String businessName = MetadataServiceHelper.getDataEntityType(businessObject).getDisplayName().getLocaleValue();
        apiInfo.set("createdate", new Date()); //设置创建日期为当前时间
        apiInfo.set("calltime", callTime);
        apiInfo.set("errorcode", errorCode);
        apiInfo.set("traceid", rc.getTraceId());
        // The template is looked up by number through a cached binding lookup; when none is found,
        // the record stores template id 0 and an empty name.
        apiInfo.set("templateid", (template != null ? template.getPkValue() : 0));
        apiInfo.set("templatename", (template != null ? template.getString("name") : ""));
        apiInfo.set("callobjectid", businessObject);
        apiInfo.set("callobjectname", businessName);
        apiInfo.set("userid", String.valueOf(rc.getCurrUserId()));
        apiInfo.set("username", rc.getUserName());
        // The only caller in this class passes "C".
        apiInfo.set("status", invokeType);  // 调用状态
        // Each call saves exactly one new record, wrapped in a single-element array.
        SaveServiceHelper.save(new DynamicObject[]{apiInfo});
    }

    /**
     * 校验参数并返回文件类型和文件大小、classifierId
     *
     * @param vo 参数
     */
    private Map<String, Object> validParam(ClassifierRecVO vo) {
        // Collects classifierId plus the file details from validFile; singleClassify reads these
        // keys by name, so renaming a key here breaks the caller.
        Map<String, Object> map = new HashMap<>(10);
        String fileUrl = vo.getFileUrl();
        String classifierNumber = vo.getClassifierNumber();
        String businessObject = vo.getBusinessObject();
        // 校验请求参数
        if (StringUtils.isEmpty(fileUrl)) {
            // Required fields are checked in order, so a request missing both reports only
            // fileUrl; every validation error in this class uses code 40002.
            throw new KDBizException(new ErrorCode(String.valueOf(40002),
                    ResManager.loadKDString("必要参数：待分类识别文件路径[fileUrl]为空，请核实后再试。",
                            PLUGIN_NAME_PREFFIX + "003", APP_SUFFIX, new Object[0])));
        }
        if (StringUtils.isEmpty(classifierNumber)) {
            throw new KDBizException(new ErrorCode(String.valueOf(40002),
                    ResManager.loadKDString("必要参数：组合识别器编码[classifierNumber]为空，请核实后再试。",
                            PLUGIN_NAME_PREFFIX + "004", APP_SUFFIX, new Object[0])));
        }

        // 分类器Id
        QFilter statusFilter = new QFilter("status", "=", "C");
        // The classifier must match the number and have status C, the same filter the listing
        // uses, so only classifiers that queryAllClassifier returns can be used.
        QFilter qFilter = new QFilter("number", "=", classifierNumber);
        // 获取分类器对象
        DynamicObject classifierObj = BusinessDataServiceHelper.loadSingle("cvp_cls_info",
                "id,number,name", new QFilter[]{statusFilter, qFilter});

        if (classifierObj == null) {
            throw new KDBizException(new ErrorCode(String.valueOf(40002),
                    ResManager.loadKDString("组合识别器编码[classifierNumber]查询不到有效数据，请核实后再试。",
                            PLUGIN_NAME_PREFFIX + "005", APP_SUFFIX, new Object[0])));
        }

        // Stored as text and parsed back to a long by singleClassify.
        map.put("classifierId", classifierObj.getPkValue() + "");

        // businessObject is optional, but when it is given it must name an entity known to the
        // metadata service.
        if (StringUtils.isNotEmpty(businessObject)) {
            // 判断系统中是否存在业务单标识
            try {
                MainEntityType entityType = MetadataServiceHelper.getDataEntityType(businessObject);
                if (entityType == null) {
                    // This exception is caught by the handler just below and replaced, so any
                    // lookup failure, whether a null type or a thrown error, yields the same 40002
                    // message.
                    throw new KDBizException("标识为空");
                }
            } catch (Exception e) {
                throw new KDBizException(new ErrorCode(String.valueOf(40002),
                        ResManager.loadKDString("参数:businessObject 业务对象标识 在系统中不存在,请传有效标识 ",
                                PLUGIN_NAME_PREFFIX + "006", APP_SUFFIX, new Object[0])));
            }
        }
        // 校验文件路径
        map.putAll(validFile(fileUrl));
        return map;
    }

    /**
     * 校验并处理文件
     *
     * @param fileUrl 文件url
     */
    private Map<String, Object> validFile(String fileUrl) {
        Map<String, Object> map = new HashMap<>(10);

        // The attachment service is checked first; the temporary file cache is consulted only when
        // the URL is not an attachment.
        FileService service = FileServiceFactory.getAttachmentFileService();
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        //先校验附件
        boolean attaExist = service.exists(fileUrl);
        boolean tempExist = false;
        try {
            //如果附件方式不存在，则直接校验临时文件
            if (!attaExist) {
                tempExist = tempFileCache.exists(fileUrl);
            }
        } catch (KDException e) {
            ErrorCode errorCode = e.getErrorCode();
            // Download or existence-check failures from the cache are only logged, which leaves
            // tempExist false so the not-found error below is raised; other errors become a
            // generic 40002 file error.
            if (errorCode == BosErrorCode.downloadFailed || errorCode == BosErrorCode.fileIsExistFailed) {
                logger.warn("传递的文件url无法校验通过临时文件", e);
            } else {
                throw new KDBizException(new ErrorCode(String.valueOf(40002), ResManager.loadKDString("校验文件异常，请联系管理员处理。", "OcrServiceImpl_203", APP_SUFFIX, new Object[0])));
            }
        } catch (Exception ee) {
            throw new KDBizException(new ErrorCode(String.valueOf(40002), ResManager.loadKDString("校验文件异常，请联系管理员处理。", "OcrServiceImpl_203", APP_SUFFIX, new Object[0])));
        }

        // 附件服务、临时空间都不存在文件，抛出异常
        if (!attaExist && !tempExist) {
            throw new KDBizException(new ErrorCode(String.valueOf(40002),
                    ResManager.loadKDString("校验文件异常，文件不存在，请核实后重试。若多次出现本提示请联系管理员。",
                            "OcrServiceImpl_203", APP_SUFFIX, new Object[0])));
        }
        // Name, type, size and storage kind are filled differently for each source and then
        // checked together.
        String realPath;
        String fileName;
        String fileType;
        long fileSize;
        StorageTypeEnum type;
        if (attaExist) {
            // 附件形式
            realPath = service.getFileServiceExt().getRealPath(fileUrl);
            logger.info("realPath:{}", realPath);
            // A real path of a/b/invoice.pdf gives the file name invoice.pdf and the type pdf;
            // when the name has no dot, lastIndexOf returns -1 and the whole name becomes the
            // type.
            fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
            fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
            // The size comes from the attachment service, not from reading the file.
            fileSize = service.getFileSize(fileUrl);
            type = StorageTypeEnum.ATTACHMENT;
        } else {
            // 临时空间形式
            type = StorageTypeEnum.TMP;
            realPath = fileUrl;
            // The temporary file has no usable name, so it is read fully into memory and its type
            // is detected from the bytes.
            InputStream inputStream = tempFileCache.getInputStream(fileUrl);
            byte[] bytes = StreamHandleUtils.copyStream(inputStream);
            try {
                fileType = StreamHandleUtils.getFileTypeWithByteArr(bytes);
                logger.info("文件类型结果：{}", fileType);
            } catch (IOException e) {
                throw new KDBizException(new ErrorCode(String.valueOf(40002),
                        ResManager.loadKDString("文件不存在，请联系管理员。",
                                "OcrServiceImpl_206", APP_SUFFIX, new Object[0])));
            }
            if (fileType == null || StringUtils.isEmpty(fileType)) {
                throw new KDBizException(new ErrorCode(String.valueOf(40002),
                        ResManager.loadKDString("文件类型获取失败，请联系管理员处理。",
                                PLUGIN_NAME_PREFFIX + "207", APP_SUFFIX, new Object[0])));
            }
            // Builds a random name of 32 hex characters plus the detected extension, for example
            // ending in .png, and takes the size as the number of bytes read.
            fileName = UUID.randomUUID().toString().replace("-", "").concat(".").concat(fileType);
            fileSize = bytes.length;
        }
        // 校验文件名称
        if (StringUtils.isEmpty(fileName)) {
            // Guards the attachment case, where a real path ending in a slash yields an empty
            // name.
            throw new KDBizException(
                    new ErrorCode(String.valueOf(40002),
                            ResManager.loadKDString("参数:fileName 文件名 为空 ", "OcrClassifierServiceImpl_03", APP_SUFFIX, new Object[0])));
        }

        // 校验文件类型和大小
        validFileInfo(fileType, fileSize);

        // fileSize is stored as a boxed Long; singleClassify turns it back into text for
        // ClsTargetFile.
        map.put("fileName", fileName);
        map.put("fileType", fileType);
        map.put("fileSize", fileSize);
        map.put("storageType", type);
        map.put("filePath", realPath);
        return map;
    }

    /**
     * 校验文件类型和大小
     */
    private void validFileInfo(String fileType, long fileSize) {
        // The checks form one else-if chain, so only the first rule that fails sets the message.
        String msg = "";
        // 判断文件类型
        if (StringUtils.isEmpty(fileType)) {
            msg = ResManager.loadKDString("参数:fileType 文件类型 为空 ", "OcrClassifierServiceImpl_04", APP_SUFFIX, new Object[0]);
        } else if (!Arrays.asList(ClsCommon.ViewParam.FILE_ALL_TYPE).contains(fileType)) {
            // The type must appear in ClsCommon.ViewParam.FILE_ALL_TYPE, and the comparison is an
            // exact, case-sensitive list match.
            msg = ResManager.loadKDString("参数:fileType 文件类型参数有误,可支持的类型：jpg,jpeg,png,pdf",
                    "OcrClassifierServiceImpl_05", APP_SUFFIX, new Object[0]);
        }
        // 对文件大小的校验
        else if (Arrays.asList(ClsCommon.ViewParam.FILE_IMAGE_TYPE).contains(fileType) && fileSize > 8388608L) {
            // Image types allow up to 8388608 bytes (8 × 1024 × 1024), so an image of 9000000
            // bytes is rejected while one of exactly 8388608 bytes passes.
            msg = ResManager.loadKDString("参数:fileSize 文件超出限制，图片单张<=8m ",
                    "OcrClassifierServiceImpl_07", APP_SUFFIX, new Object[0]);
        } else if ("pdf".equalsIgnoreCase(fileType) && fileSize > 10485760L) {
            // PDFs allow up to 10485760 bytes (10 × 1024 × 1024); a type covered by neither size
            // rule passes at any size.
            msg = ResManager.loadKDString("参数:fileSize 文件超出限制，pdf文单页大小<=10m ",
                    "OcrClassifierServiceImpl_07", APP_SUFFIX, new Object[0]);
        }
        if (StringUtils.isNotEmpty(msg)) {
            // Every rule failure shares code 40002 and reaches the caller through singleClassify's
            // KDBizException handler.
            throw new KDBizException(new ErrorCode(String.valueOf(40002), msg));
        }
    }
}
