/*
 * Fills a call-volume dashboard form before its data is bound. If LicenseUtils.checkHasRDLicense()
 * is true, setDesignerUsage counts records in the invoke-info entity and writes the counts into
 * four labels. Records are grouped by status code and, for the A/B/C group, by whether their
 * templateid belongs to a valid template. Otherwise, LicenseDosageReqUtils.queryLicenseRemainCount
 * fills the view with Boolean.FALSE as its second argument. The valid template ids are loaded
 * first because both template-based counts filter on that list.
 */
package kd.ai.cvp.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.cvp.utils.LicenseDosageReqUtils;
import kd.ai.cvp.utils.LicenseUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 调用量控制台
 */
public class OcrCallDosagePlugin extends AbstractFormPlugin {
    private Log logger = LogFactory.getLog(OcrCallDosagePlugin.class);
    /**
     * Each count below loads only the "id" field of this entity, and the number of rows returned
     * is the count.
     */
    private static String ENTITY_INVOKE_INFO = "cvp_api_invoke_info";
    private static String ENTITY_TEMPLATE = "cvp_template";
    /**
     * Keys of the four label controls on the form that receive the counts.
     */
    private static String LABEL_PRESETTEMPLATE_NUM = "labelap";
    private static String LABEL_SELFDESIGN_NUM = "labelap2";
    private static String LABEL_FILEDIFFERENCE_NUM = "labelap21";
    private static String LABEL_FILEEXTRACT_NUM = "labelap23";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Only the licensed branch queries local invoke records; the other branch leaves filling
        // the view to the license utility.
        boolean hasRDLicense = LicenseUtils.checkHasRDLicense();
        if (hasRDLicense){
            setDesignerUsage(this.getView());
        }else {
            logger.info("流量版许可查询许可使用量。。。");
            LicenseDosageReqUtils.queryLicenseRemainCount(this.getView(),Boolean.FALSE);
        }

    }

    private void setDesignerUsage(IFormView view) {
        // All counters start at 0, so a null load result is displayed as "0" instead of failing.
        int tdaCount = 0,pretemplateCount = 0,selfTemplateCount = 0,complexCount = 0,tieCount = 0;

        //获取预置模板的id集合
        QFilter presetTempFilter = new QFilter("isvalid", "=", "1");
        // Templates with isvalid = "1" form the preset set that splits the A/B/C calls below.
        DynamicObject[] fids = BusinessDataServiceHelper.load(ENTITY_TEMPLATE, "id", new QFilter[]{presetTempFilter});
        List<Long> fidList = new ArrayList<>(16);
        if (fids != null && fids.length > 0) {
            // Primary keys are cast to Long. If no template matches, fidList stays an empty list.
            fidList = Arrays.stream(fids).map(fidObj -> (Long) fidObj.getPkValue())
                    .collect(Collectors.toList());
        }

        //差异分析比对
        QFilter tdaFilter = new QFilter("status", "in", new String[]{"D", "E", "F"});
        // Status codes D, E and F together make up the difference-analysis total.
        DynamicObject[] tdaObjs = BusinessDataServiceHelper.load(ENTITY_INVOKE_INFO, "id", new QFilter[]{tdaFilter});
        if (tdaObjs != null){
            tdaCount = tdaObjs.length;
            logger.info(String.format("差异分析比对总调用：%s",tdaCount));
        }

        //文档信息提取
        QFilter tieFilter = new QFilter("status", "in", new String[]{"G", "H", "I"});
        DynamicObject[] tieObjs = BusinessDataServiceHelper.load(ENTITY_INVOKE_INFO, "id", new QFilter[]{tieFilter});
        if (tieObjs != null){
            tieCount = tieObjs.length;
            logger.info(String.format("文档信息提取总调用：%s",tieCount));
        }

        //预置模板
        QFilter statusFilter = new QFilter("status", "in", new String[]{"A", "B", "C"});
        // Both filters are passed together: status A/B/C and a templateid in the valid-template
        // list.
        QFilter templateIdFilter = new QFilter("templateid", "in", fidList.toArray(new Long[0]));
        DynamicObject[] pretemplateObj = BusinessDataServiceHelper.load(ENTITY_INVOKE_INFO, "id", new QFilter[]{statusFilter, templateIdFilter});
        if (pretemplateObj != null){
            pretemplateCount = pretemplateObj.length;
            logger.info(String.format("预置模板总调用：%s",pretemplateCount));
        }

        //自定义模板
        QFilter selfTempFilter = new QFilter("templateid", "not in", fidList.toArray(new Long[0]));
        DynamicObject[] selfTempObj = BusinessDataServiceHelper.load(ENTITY_INVOKE_INFO, "id", new QFilter[]{statusFilter, selfTempFilter});
        if (selfTempObj != null){
            selfTemplateCount = selfTempObj.length;
            logger.info(String.format("自定义模板总调用量：%s",selfTemplateCount));
        }

        //复杂文档提取
        QFilter complexStatusFilter = new QFilter("status", "in", new String[]{"M", "N", "O"});
        // Status codes M, N and O are counted separately but are displayed inside the preset
        // label.
        DynamicObject[] complexExtractObj = BusinessDataServiceHelper.load(ENTITY_INVOKE_INFO, "id", new QFilter[]{complexStatusFilter});
        if (complexExtractObj != null){
            complexCount = complexExtractObj.length;
            logger.info(String.format("复杂文档提取总调用量: %s" ,complexCount ));
        }

        Label presetNumLabel = view.getControl(LABEL_PRESETTEMPLATE_NUM);

        Label selfDesignLabel = view.getControl(LABEL_SELFDESIGN_NUM);

        Label fileDifferenceLabel = view.getControl(LABEL_FILEDIFFERENCE_NUM);

        Label fileExtractLabel = view.getControl(LABEL_FILEEXTRACT_NUM);

        // The preset label shows preset-template calls plus complex-extraction calls; for example,
        // 5 preset and 2 complex show "7".
        presetNumLabel.setText(String.valueOf(pretemplateCount+complexCount));

        selfDesignLabel.setText(String.valueOf(selfTemplateCount));

        fileDifferenceLabel.setText(String.valueOf(tdaCount));

        fileExtractLabel.setText(String.valueOf(tieCount));
    }
}
