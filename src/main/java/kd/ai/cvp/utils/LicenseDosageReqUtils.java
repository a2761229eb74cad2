/*
 * Fetches the app's remaining licensed calls and writes each group's count into a fixed console
 * label. It either throws or shows a tip when the license service refuses.
 */
package kd.ai.cvp.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;

/**
 * 调用量控制台-查询许可剩余调用量
 */
public class LicenseDosageReqUtils {

    /** 许可调用分组与控制台标签的对应关系 */
    private static final Map<String, String> GROUP_LABELS = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps the labels updated in this order; the keys must match the group
        // names the license service returns.
        GROUP_LABELS.put("PRESETTEMPLATE", "labelap");
        GROUP_LABELS.put("SELFDESIGNTEMPLATE", "labelap2");
        GROUP_LABELS.put("tda", "labelap21");
        GROUP_LABELS.put("tie", "labelap23");
    }

    /**
     * 查询剩余调用量并写入控制台标签
     *
     * @param view    当前页面
     * @param isThrow 许可拒绝时是否抛出异常，否则提示
     */
    public static void queryLicenseRemainCount(IFormView view, Boolean isThrow) {
        LicenseCheckResult result = LicenseServiceHelper.queryRemainingCalls(LicenseUtils.APP_ID);
        if (!result.isHasLicense()) {
            // A null flag counts as false, so the user only sees a tip.
            if (Boolean.TRUE.equals(isThrow)) {
                throw new KDBizException(result.getMessage());
            }
            view.showTipNotification(result.getMessage());
            return;
        }
        Map<String, Long> remaining = result.getRemainingCalls();
        GROUP_LABELS.forEach((group, labelKey) -> {
            Label label = view.getControl(labelKey);
            // Labels absent from the current view are skipped silently.
            if (label != null) {
                // A group missing from the result shows "0".
                label.setText(String.valueOf(remaining.getOrDefault(group, 0L)));
            }
        });
    }
}
