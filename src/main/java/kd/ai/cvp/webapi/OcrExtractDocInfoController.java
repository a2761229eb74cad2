/*
 * Exposes four OpenAPI endpoints under /docExtract. Two create extraction tasks (complex document
 * extraction and plan-based information extraction) and return a numeric task id; the other two
 * fetch a task's result by that id. Each endpoint checks the license and API permission,
 * pre-builds a generic 40000 failure, calls a new OcrServiceImpl, and turns the service's JSON
 * text (errorCode, description, data) into a CustomApiResult. A zero errorCode becomes success,
 * and any other code is passed through with its description. Exceptions from the service call are
 * caught and only adjust the message and code of the pre-built failure.
 */
package kd.ai.cvp.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.entity.AlgoResultData;
import kd.ai.cvp.entity.ie.ComplexExtractVO;
import kd.ai.cvp.entity.ie.CtieResultVO;
import kd.ai.cvp.entity.ie.TieOpenAPIVO;
import kd.ai.cvp.entity.ie.TieViewResult;
import kd.ai.cvp.mservice.OcrServiceImpl;
import kd.ai.cvp.utils.LicenseUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.StringUtils;

/**
 * 苍穹OCR-复杂文档信息提取接口
 *
 */
@ApiController(value = "cvp", desc = "苍穹提取文档内容")
@ApiMapping(value = "/docExtract")
public class OcrExtractDocInfoController {

	private static final Log logger = LogFactory.getLog(OcrExtractDocInfoController.class);
	/**
	 * 复杂文档信息提取接口
	 */
	@ApiPostMapping(value = "/complexDocExtract", desc = "复杂文档提取接口")
	public CustomApiResult<Long> extractDoc(@ApiRequestBody ComplexExtractVO vo) {
		String traceId = RequestContext.get().getTraceId();
		// 1. 非空校验
		if (vo == null) {
			// A null body returns 40002 before the permission check, so an empty request never
			// reaches the license lookup or the log line below.
			return CustomApiResult.fail(String.valueOf(40002),
					ResManager.loadKDString("请求数据为空，请检查调用信息是否正常。",
					"OcrExtractDocInfoController_0", "ai-cvp-plugin", new Object[0]));
		}
		// 2. 校验应用许可和接口权限
		boolean hasRight = LicenseUtils.validApiPermission();
		// Without permission the endpoint returns 40012 through CvpCustomApi, and the request body
		// is never logged.
		if (!hasRight) {
			logger.error("用户没有权限，请检查权限配置。");
			int errorCode = 40012;
			String errorMsg = ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
					"OcrServiceImpl_101", "ai-cvp-plugin", new Object[0]);
			return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
		}
		logger.info("视觉识别-复杂文档提取接口开始，入参：{},traceId:{}", JSON.toJSONString(vo), traceId);
		String fileUrl = vo.getFileUrl();    	// 待提取的文件url
		boolean extractTable = vo.getExtractTable();	// 是否提取表格信息
		boolean extractImageInDoc = vo.getExtractImageInDoc();	// 是否提取图片内容
		String tableOutType = vo.getTableOutType();	// 表格数据的形式，如markdown或html
		boolean docWithSiteAndPage = vo.getDocWithSiteAndPage();	// 是否提取标题、正文的位置和页码信息

		// This default is returned unchanged when the service gives an empty string or JSON
		// without errorCode. It is replaced only when the service reports an explicit errorCode.
		CustomApiResult<Long> resultApi = CustomApiResult.fail("40000",
   				ResManager.loadKDString("系统异常，请联系管理员处理。",
				"OcrExtractDocInfoController_002", "ai-cvp-plugin", new Object[0]));

		try {
			OcrServiceImpl ocrService = new OcrServiceImpl();
			// The service answers with JSON text rather than an object. Note the argument order:
			// docWithSiteAndPage comes before tableOutType.
			String result = ocrService.complexDocExtractForOpanAPI(fileUrl, extractTable, extractImageInDoc, docWithSiteAndPage, tableOutType);
			if (StringUtils.isNotEmpty(result)){
				JSONObject jsonObject = JSON.parseObject(result);
				// A reply without an errorCode skips both branches and leaves the 40000 default in
				// place.
				if (jsonObject != null && jsonObject.getInteger("errorCode") != null){
					Integer errorCode = jsonObject.getInteger("errorCode");
					// Example: {"errorCode":0,"data":123} gives success with 123L, while
					// {"errorCode":5,"description":"x"} gives failure code "5" with message "x".
					if (errorCode != 0){
						String description =  jsonObject.getString("description");
						resultApi = CustomApiResult.fail(errorCode + "",description);
					}else {
						Object data = jsonObject.get("data");
						// data must be the numeric task id. A non-numeric value makes parseLong
						// throw NumberFormatException, which the generic catch turns into the
						// 40000 result carrying that exception's message.
						resultApi = CustomApiResult.success(Long.parseLong(data.toString()));
						resultApi.setMessage("请求成功");
					}
				}
			}
		} catch (KDBizException kde) {
			logger.error("差异业务异常",kde);
			// Business exceptions keep the pre-built 40000 object but overwrite its message and
			// code from the exception's ErrorCode. With no ErrorCode, the default message and code
			// stay.
			ErrorCode errorCode =kde.getErrorCode();
			if (errorCode != null){
				String message = errorCode.getMessage();
				String code = errorCode.getCode();
				resultApi.setMessage(message);
				resultApi.setErrorCode(code);
			}
		} catch (Exception e){
			logger.error("查询异常",e);
			// Other exceptions only replace the message, so the code stays 40000.
			resultApi.setMessage(e.getMessage());
		}
		return resultApi;
	}
	/**
	 * 查询信息提取结果接口
	 */
	@ApiGetMapping(value = "/queryExtractResult", desc = "查询提取结果接口")
	public CustomApiResult<CtieResultVO> queryExtractResult(@ApiParam("任务id") String taskId) {
		String traceId = RequestContext.get().getTraceId();
		// The task id is logged before the permission check and is not tested for null or blank;
		// it goes straight to the service.
		logger.info("视觉识别-复杂文档提取-查询接口开始，入参：{},traceId:{}", taskId, traceId);
		// 校验应用许可和接口权限
		boolean hasRight = LicenseUtils.validApiPermission();
		if (!hasRight) {
			logger.error("用户没有权限，请检查权限配置。");
			int errorCode = 40012;
			String errorMsg = ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
					"OcrServiceImpl_101", "ai-cvp-plugin", new Object[0]);
			return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
		}
		CustomApiResult<CtieResultVO> resultApi = CustomApiResult.fail("40000",
				ResManager.loadKDString("系统异常，请联系管理员处理。",
						"OcrExtractDocInfoController_002", "ai-cvp-plugin", new Object[0]));

		try {
			OcrServiceImpl ocrService = new OcrServiceImpl();
			String result = ocrService.queryComplexDocExtractInfo(taskId);
			if (StringUtils.isNotEmpty(result)){
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject != null && jsonObject.getInteger("errorCode") != null){
					Integer errorCode = jsonObject.getInteger("errorCode");
					if (errorCode != 0){
						String description =  jsonObject.getString("description");
						resultApi = CustomApiResult.fail(errorCode + "",description);
					}else {
						// data is re-serialised to text and parsed into CtieResultVO. Unlike the
						// create endpoints, no success message is set.
						CtieResultVO data = JSON.parseObject(jsonObject.get("data").toString(), CtieResultVO.class);
						resultApi = CustomApiResult.success(data);
					}
				}
			}
		} catch (KDBizException kde) {
			logger.error("差异业务异常",kde);
			ErrorCode errorCode =kde.getErrorCode();
			if (errorCode != null){
				String message = errorCode.getMessage();
				String code = errorCode.getCode();
				resultApi.setMessage(message);
				resultApi.setErrorCode(code);
			}
		} catch (Exception e){
			logger.error("查询异常",e);
			resultApi.setMessage(e.getMessage());

		}
		return resultApi;
	}

	/**
	 * 创建信息提取任务
	 */
	@ApiPostMapping(value = "/createTieTask", desc = "创建信息提取任务")
	public CustomApiResult<Long> createTieTask(@ApiRequestBody TieOpenAPIVO vo) {
		String traceId = RequestContext.get().getTraceId();
		// 1. 非空校验
		if (vo == null) {
			return CustomApiResult.fail(String.valueOf(40002),
					ResManager.loadKDString("请求数据为空，请检查调用信息是否正常。",
							"OcrExtractDocInfoController_0", "ai-cvp-plugin", new Object[0]));
		}
		// Here the request is logged before the permission check, the reverse of the order in
		// extractDoc.
		logger.info("视觉识别-信息提取openapi创建任务接口开始，入参：{},traceId:{}", JSON.toJSONString(vo), traceId);
		// 2. 校验应用许可和接口权限
		boolean hasRight = LicenseUtils.validApiPermission();
		if (!hasRight) {
			logger.error("用户没有权限，请检查权限配置。");
			int errorCode = 40012;
			String errorMsg = ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
					"OcrServiceImpl_101", "ai-cvp-plugin", new Object[0]);
			return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
		}

		CustomApiResult<Long> resultApi = CustomApiResult.fail("40000",
				ResManager.loadKDString("系统异常，请联系管理员处理。",
						"OcrExtractDocInfoController_002", "ai-cvp-plugin", new Object[0]));

		try {
			OcrServiceImpl ocrService = new OcrServiceImpl();
			// The reply is mapped to AlgoResultData instead of a raw JSONObject, so this path does
			// not test for a missing errorCode key.
			String tieTask = ocrService.createTieTask4OpenAPI(vo.getFileUrl(), vo.getPageListStr(), vo.getPlanNumber());
			if (StringUtils.isNotEmpty(tieTask)) {
				AlgoResultData algoResultData = JSON.parseObject(tieTask, AlgoResultData.class);
				if (algoResultData != null) {
					int errorCode = algoResultData.getErrorCode();
					Object data = algoResultData.getData();
					String description = algoResultData.getDescription();
					if (errorCode != 0) { // 返回错误码非0
						// An empty description is replaced by a localized generic request-failure
						// text, so a non-zero code always comes with a message.
						resultApi = CustomApiResult.fail(errorCode + "", StringUtils.isNotEmpty(description) ?
								description : ResManager.loadKDString("请求异常，若多次出现请联系管理员。",
								"OcrExtractDocInfoController_001", "ai-cvp-plugin", new Object[0]));
					} else {
						// On success, data is itself a JSON object whose taskId string is parsed
						// to a long; for example {"taskId":"42"} gives 42L.
						JSONObject jsonObject = JSON.parseObject(data.toString());
						String taskId = jsonObject.getString("taskId");
						resultApi = CustomApiResult.success(Long.parseLong(taskId));
						resultApi.setMessage("请求成功");
					}
				}
			}
		} catch (KDBizException kde) {
			logger.error("创建信息提取业务异常", kde);
			ErrorCode errorCode = kde.getErrorCode();
			if (errorCode != null) {
				String message = errorCode.getMessage();
				String code = errorCode.getCode();
				resultApi.setMessage(message);
				resultApi.setErrorCode(code);
			}
		} catch (Exception e) {
			logger.error("创建任务异常", e);
			resultApi.setMessage(e.getMessage());
		}
		return resultApi;
	}

	/**
	 * 查询信息提取结果
	 */
	@ApiGetMapping(value = "/queryTieTaskResult", desc = "查询信息提取结果")
	public CustomApiResult<TieViewResult> queryTieTask(@ApiParam("任务id") String taskId) {
		String traceId = RequestContext.get().getTraceId();
		logger.info("视觉识别-信息提取-查询接口开始，入参：{},traceId:{}", taskId, traceId);
		// 校验应用许可和接口权限
		boolean hasRight = LicenseUtils.validApiPermission();
		if (!hasRight) {
			logger.error("用户没有权限，请检查权限配置。");
			int errorCode = 40012;
			String errorMsg = ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
					"OcrServiceImpl_101", "ai-cvp-plugin", new Object[0]);
			return CvpCustomApi.fail(String.valueOf(errorCode), errorMsg);
		}
		CustomApiResult<TieViewResult> resultApi = CustomApiResult.fail("40000",
				ResManager.loadKDString("系统异常，请联系管理员处理。",
						"OcrExtractDocInfoController_002", "ai-cvp-plugin", new Object[0]));

		try {
			OcrServiceImpl ocrService = new OcrServiceImpl();
			// Same reply translation as queryExtractResult, except that data is parsed into
			// TieViewResult.
			String result = ocrService.queryTieTaskResult(taskId);
			if (StringUtils.isNotEmpty(result)){
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject != null && jsonObject.getInteger("errorCode") != null){
					Integer errorCode = jsonObject.getInteger("errorCode");
					if (errorCode != 0){
						String description =  jsonObject.getString("description");
						resultApi = CustomApiResult.fail(errorCode + "",description);
					}else {
						TieViewResult data = JSON.parseObject(jsonObject.get("data").toString(), TieViewResult.class);
						resultApi = CustomApiResult.success(data);
					}
				}
			}
		} catch (KDBizException kde) {
			logger.error("查询业务异常",kde);
			ErrorCode errorCode =kde.getErrorCode();
			if (errorCode != null){
				String message = errorCode.getMessage();
				String code = errorCode.getCode();
				resultApi.setMessage(message);
				resultApi.setErrorCode(code);
			}
		} catch (Exception e){
			logger.error("查询异常",e);
			resultApi.setMessage(e.getMessage());

		}
		return resultApi;
	}

}
