/*
 * Runs OCR recognition for open-platform AI commands. doAICommand passes the command parameters
 * and the event's ApiResult to getApiResult. getApiResult reads the business object, template
 * number, image data and optional bizParam, calls OcrServiceImpl.ocrImage with the fixed value
 * "C", and copies the returned errorCode, description and data into that result. Exceptions on
 * this path are caught in doAICommand and reported as code 40002 with the trace id.
 */
package kd.ai.cvp.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ai.cvp.entity.AlgoResultData;
import kd.ai.cvp.mservice.OcrServiceImpl;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 视觉识别-OCR识别-WebApi方式
 */
public class OcrServiceWebApiPlugin implements IBillWebApiPlugin {

	private static final Log log = LogFactory.getLog(OcrServiceWebApiPlugin.class);
	private static final String KEY_BUSINESS="businessObject";
	private static final String KEY_NUMBER="templateNumber";
	private static final String KEY_BASE64="imageData";
	private static final String KEY_BIZPARAM="bizParam";
	private static final String KEY_FILETYPE = "fileType";

	/**
	 * 处理AI命令请求
	 *
	 * @param event AI命令事件
	 */
	@Override
	public void doAICommand(AICommandEvent event) {
		ApiResult result = event.getResult();
		try {
			Map<String, Object> parameter = event.getCommand().getParameter();
			// The event's result object is filled in place; getApiResult returns nothing.
			getApiResult(result, parameter);
		} catch (Exception ex) {
			String traceId = RequestContext.get().getTraceId();
			result.setMessage(ex.getMessage()+"traceId: " + traceId);
			result.setErrorCode(String.valueOf(40002));
			result.setSuccess(false);
			log.error(traceId +" - OCR,智能识别异常,操作异常: " + ex.getMessage(), ex);
		}
	}


	public void getApiResult(ApiResult result , Map<String, Object> parameter) {
		// 获取开放平台传入的参数
		String businessObject = String.valueOf(parameter.get(KEY_BUSINESS));
		String templateNumber = String.valueOf(parameter.get(KEY_NUMBER));
		String imageData = String.valueOf(parameter.get(KEY_BASE64));
		Object bizParamObj = parameter.get(KEY_BIZPARAM);

		String traceId = RequestContext.get().getTraceId();

		// Only the first 200 characters of the image data are logged, which keeps large base64
		// payloads out of the log; bizParam is logged as JSON.
		log.info("{}  traceId-视觉识别开放平台API调用-start params: businessObject:{} - templateNumber:{} - bizParam:{} - imageData:{}",
				traceId, businessObject, templateNumber, bizParamObj==null?null:JSON.toJSONString(bizParamObj),
				StringUtils.isEmpty(imageData)?imageData:imageData.length()>200?imageData.substring(0,200):imageData);
		OcrServiceImpl ocrService=new OcrServiceImpl();
		Map<String,String> bizParam=null;
		if(bizParamObj!=null) {
			// bizParam stays null when the key is absent; otherwise the value's text is parsed as
			// a JSON map.
			bizParam=JSON.parseObject(bizParamObj.toString(), Map.class);
		}

		String resultStr = ocrService.ocrImage(businessObject,templateNumber,
				imageData,"C",bizParam);

		AlgoResultData resultData = JSONObject.parseObject(resultStr, AlgoResultData.class);
		// Success depends only on errorCode being 0. For example, errorCode 0 gives success true
		// with code "0", and errorCode 3 gives success false with code "3" and the service's
		// description as message.
		result.setSuccess(resultData.getErrorCode()==0);
		result.setErrorCode(String.valueOf(resultData.getErrorCode()));
		result.setMessage(resultData.getDescription());
		result.setData(resultData.getData());

		// 输出识别结果，方便后续问题定位和分析
		log.info(traceId + " traceId-视觉识别开放平台API调用 - 识别结果: " + resultStr);
	}


}
