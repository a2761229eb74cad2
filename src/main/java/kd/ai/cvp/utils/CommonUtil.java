package kd.ai.cvp.utils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 识别方案页面公共方法
 */
public class CommonUtil {

    /**
     * 信息提取方案的测试页面参数
     *
     * @param planId 提取方案id
     */
    public static FormShowParameter getTestShowParameter(long planId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cvp_ie_test");
        showParameter.setCustomParam("planId", planId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }
}
