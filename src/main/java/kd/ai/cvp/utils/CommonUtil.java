/*
 * Helpers for the recognition-plan pages: building the modal test form for an extraction plan,
 * opening a blank bill for the current tab, and deleting an uploaded attachment.
 */
package kd.ai.cvp.utils;

import kd.ai.cvp.common.Enum.FileServiceTypeEnum;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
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
        // The test form reads the plan from this custom parameter, so the key must match there.
        showParameter.setCustomParam("planId", planId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }

    /**
     * 新建当前标签对应的模板或信息提取方案
     *
     * @param view 当前页面
     * @param tab  当前标签：tabpageap 预置模板 tabpageap1 自定义模板 tabpageap2 信息提取方案
     */
    public static void addNewTemp(IFormView view, String tab) {
        BillShowParameter parameter = new BillShowParameter();
        // Only "tabpageap2" opens the extraction plan form; any other tab, including null, opens
        // the template form.
        parameter.setFormId("tabpageap2".equals(tab) ? "cvp_ie_mouldplan" : "cvp_template_base");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 删除上传到文件服务的文件
     *
     * @param type 文件所在的文件服务（附件服务）
     */
    public static void clearUploadFile(String path, FileServiceTypeEnum type) {
        // The path is always deleted from the attachment service, whatever type is passed.
        FileServiceFactory.getAttachmentFileService().delete(path);
    }
}
