/*
 * Shared plumbing for recognition pages. It filters and sends custom-control events,
 * base64-encodes streams, posts JSON to the recognition service and loads templates or plans by a
 * single field. requestAlgo is the one HTTP path: OcrDistinguisUtils and PresetTemplateUtils build
 * their bodies and hand them to it. It returns the parsed reply, or throws a business exception on
 * any I/O failure.
 */
package kd.ai.cvp.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.CustomControl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 识别页面控件、文件与识别服务调用的公共方法
 */
public class OcrControlUtils {

    private static final Log log = LogFactory.getLog(OcrControlUtils.class);

    /**
     * 自定义控件事件不带指令时不处理
     *
     * @return true 表示忽略该事件
     */
    public static boolean checkWebStatus(IFormView view, String eventName, String args) {
        // Only the event name decides; the view and args do not affect the result.
        return StringUtils.isEmpty(eventName);
    }

    /**
     * 向自定义控件发送事件名与数据
     */
    public static void setCustomcontrolData(IFormView view, String key, String eventName, Object data) {
        // The key must name a custom control on this view, because the result is used without a
        // check.
        CustomControl control = view.getControl(key);
        Map<String, Object> toWeb = new HashMap<>(2);
        // The front end reads this two-key shape: eventName picks the handler and data is its
        // payload.
        toWeb.put("eventName", eventName);
        toWeb.put("data", data);
        control.setData(toWeb);
    }

    /**
     * 读取文件流（读完关闭）并转为base64
     */
    public static String getFileBase64ByIO(InputStream in) throws IOException {
        // The caller's stream is closed here, so callers must not reuse it.
        try (InputStream input = in) {
            return Base64.getEncoder().encodeToString(IOUtils.toByteArray(input));
        }
    }

    /**
     * 调用识别服务：以JSON提交到 cvp.algo.url + api
     *
     * @return 服务的应答 {errorCode, description, data, requestId}
     */
    public static JSONObject requestAlgo(String api, Object body) {
        // The api is appended as is, so it must begin with "/" as TEMPLATE_API does.
        String url = System.getProperty("cvp.algo.url", "http://localhost:8089") + api;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting may take at most 10 s and each read up to 60 s (milliseconds, per
            // HttpURLConnection).
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The body must be written and the stream closed before the reply is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here for error statuses, so those also land in
            // the catch block.
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The trace id lets this log entry be matched with the platform request; the user only
            // gets the generic message.
            log.error(String.format("识别服务调用异常 traceId:%s api:%s", RequestContext.get().getTraceId(), api), e);
            throw new KDBizException(ResManager.loadKDString("识别服务请求失败，请稍后重试。", "OcrControlUtils_001", "ai-cvp-plugin", new Object[0]));
        }
    }

    /**
     * 按编码取基础资料（如模板），不存在时为 null
     */
    public static DynamicObject getBindingObjCacheByNumber(String entity, String number) {
        // Only id, number and name are loaded, and the match is on number.
        return BusinessDataServiceHelper.loadSingle(entity, "id,number,name", new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * 业务对象的识别方案，未配置时为null
     */
    public static DynamicObject getObjByPlanBusinessObject(String businessObject) {
        // Matches on the businessobject field and also loads templateconfig.
        return BusinessDataServiceHelper.loadSingle("cvp_ocr_plan", "id,number,name,businessobject,templateconfig",
                new QFilter[]{new QFilter("businessobject", "=", businessObject)});
    }
}
