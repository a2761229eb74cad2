/*
 * Lists the recognition templates the current tenant may use, as a Web API plugin. After the
 * license and permission check, it queries cvp_template for published records, copies id, number,
 * name and description into TemplateInfoVO objects, and returns them as the data of a successful
 * ApiResult. Any exception becomes a failed result with code 40002 and the trace id appended to
 * the message.
 */
package kd.ai.cvp.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.cvp.entity.webApi.TemplateInfoVO;
import kd.ai.cvp.utils.LicenseUtils;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 视觉识别-基础信息-查当前租户下可用的模板信息-WebApi方式
 *
 */
public class OcrQueryTemplateWebApiPlugin implements IBillWebApiPlugin {

	private static final Log log = LogFactory.getLog(OcrQueryTemplateWebApiPlugin.class);

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {

		String traceId = RequestContext.get().getTraceId();
		ApiResult result = new ApiResult();

		log.info(traceId + " traceId-视觉识别开放平台API调用-查询当前租户下可用的模板 - start");

		try {
			// 校验应用许可和接口权限
			boolean hasRight = LicenseUtils.validApiPermission();
			if (!hasRight) {
				log.error("用户没有权限，请检查权限配置。");
				int errorCode = 40012;
				String errorMsg = ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。",
						"OcrServiceImpl_101", "ai-cvp-plugin", new Object[0]);
				// ApiResult.fail takes the message first and the code second, the reverse of the
				// CustomApiResult calls elsewhere.
				return ApiResult.fail(errorMsg, String.valueOf(errorCode));
			}
			// 查询当前租户下可用的模板信息：已发布（B状态）且 isvalid 为1或2，或已发布且 bindingdata 为0
			String selectFields = "id,number,name,description";
			String[] isvalid = new String[]{"1", "2"};
			QFilter filter1 = new QFilter("status", "=", "B").and("isvalid", "in", isvalid);
			QFilter filter2 = new QFilter("status", "=", "B").and("bindingdata", "=", "0");

			// Both branches require status B, so the combined condition is status B and either
			// isvalid in (1, 2) or bindingdata 0.
			QFilter filter = filter1.or(filter2);

			QFilter[] filters = new QFilter[]{filter};
			DynamicObjectCollection objs = QueryServiceHelper.query("cvp_template", selectFields,filters);

			// The list is sized to the row count. An empty query still returns success with an
			// empty list.
			List<TemplateInfoVO> templates = new ArrayList<>(objs.size());
			objs.stream().forEach(obj -> {
				TemplateInfoVO vo = new TemplateInfoVO();
				vo.setId(obj.getLong("id"));
				vo.setNumber(obj.getString("number"));
				vo.setName(obj.getString("name"));
				vo.setDescription(obj.getString("description"));
				templates.add(vo);
			});
			// 返回
			result.setSuccess(true);
			result.setErrorCode("0");
			result.setMessage("请求成功");
			result.setData(templates);

			log.info(traceId + " traceId-视觉识别开放平台API调用-queryCurrenOcrTemplateInfo 查询当前租户下可用的模板  end- 结果: " + templates);
		}
		catch (Exception ex) {
			// The trace id is appended to the caller-visible message so a failed call can be
			// matched to its log entry.
			result.setMessage(ex.getMessage() + " - traceId: " + traceId);
			result.setErrorCode(String.valueOf(40002));
			result.setSuccess(false);
			log.error(traceId + " traceId-视觉识别开放平台自定义API调用,查询当前租户下可用的模板,操作异常: " + ex.getMessage(), ex);
		}

		return result;
	}
}
