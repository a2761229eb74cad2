/*
 * Calls preset-template recognition and turns its data into an ordered map of field display name
 * to value, driven by a PersetEnum class. requestPreset and mapFields are shared with
 * OcrDistinguisUtils. presetDistinguishTestNew throws on a nonzero code, while OcrDistinguisUtils
 * keeps that code in its VO.
 */
package kd.ai.cvp.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.ai.cvp.common.Enum.perset.PersetEnum;
import kd.ai.cvp.entity.OcrRecResponseVO;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 预置模板识别
 */
public class PresetTemplateUtils {

    /**
     * 调用预置模板识别接口，按字段枚举把识别结果转为 字段显示名-值
     *
     * @param api      预置识别接口路径
     * @param clazz    预置模板字段枚举
     * @param base64   文件base64
     * @param bizParam 业务参数
     * @return 识别结果
     */
    public static OcrRecResponseVO presetDistinguishTestNew(String api, Class<? extends PersetEnum> clazz, String base64, Map<String, String> bizParam) {
        JSONObject result = requestPreset(api, base64, bizParam);
        // The message carries both the service code and its description.
        if (result.getIntValue("errorCode") != 0) {
            throw new KDBizException(ResManager.loadKDString(String.format("识别服务异常(%s):%s", result.getIntValue("errorCode"), result.getString("description")), "PresetTemplateUtils_001", "ai-cvp-plugin", new Object[0]));
        }
        OcrRecResponseVO responseVO = new OcrRecResponseVO();
        responseVO.setData(mapFields(clazz, result.getJSONObject("data")));
        return responseVO;
    }

    /**
     * 调用预置模板识别接口，返回服务的应答
     */
    static JSONObject requestPreset(String api, String base64, Map<String, String> bizParam) {
        Map<String, Object> body = new HashMap<>(2);
        body.put("imageBase64", base64);
        // bizParam is sent as a nested JSON object.
        body.put("bizParam", bizParam);
        return OcrControlUtils.requestAlgo(api, body);
    }

    /**
     * 按字段枚举把识别结果转为 字段显示名-值，未识别的字段为空串
     */
    static Map<String, String> mapFields(Class<? extends PersetEnum> clazz, JSONObject data) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Entries follow enum declaration order, which the LinkedHashMap keeps.
        for (PersetEnum field : clazz.getEnumConstants()) {
            // Null data or a missing key gives "" for that field. For example, with fields keyed a
            // and b and data {a:"1"}, the result is {nameOfA:"1", nameOfB:""}.
            String value = data == null ? null : data.getString(field.getKey());
            fields.put(field.getName(), value == null ? "" : value);
        }
        return fields;
    }
}
