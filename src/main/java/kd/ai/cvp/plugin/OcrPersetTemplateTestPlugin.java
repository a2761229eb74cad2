/*
 * Backs a test page for one preset OCR template, opened with the custom params "pkId" (the
 * cvp_template primary key) and "operate_key". afterCreateNewData loads the template, shows its
 * name and sends an "init" payload to the custom control "customtexttable". customEvent then
 * handles events coming back from that control. "init" resends the payload, while "operate_test"
 * parses the uploaded file description, preprocesses it through OcrTemplateCommon.preRequest and
 * passes it to ocrPresetTemplateTest. That method maps the template number to a recognition API
 * path and field enum, and the result goes back to the control. Any exception in customEvent is
 * reported to the same control as an "error" event.
 */
package kd.ai.cvp.plugin;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.ai.cvp.common.Enum.DistingushFileTypeEnum;
import kd.ai.cvp.common.Enum.OcrRecEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.perset.BRNlpEnum;
import kd.ai.cvp.common.Enum.perset.BankCardEnum;
import kd.ai.cvp.common.Enum.perset.CODEnum;
import kd.ai.cvp.common.Enum.perset.COREnum;
import kd.ai.cvp.common.Enum.perset.DLFEnum;
import kd.ai.cvp.common.Enum.perset.DiplomaEnum;
import kd.ai.cvp.common.Enum.perset.GSEnum;
import kd.ai.cvp.common.Enum.perset.GeneralTablePresetEnum;
import kd.ai.cvp.common.Enum.perset.IDCBEnum;
import kd.ai.cvp.common.Enum.perset.IDCFEnum;
import kd.ai.cvp.common.Enum.perset.InvoiceFivEnum;
import kd.ai.cvp.common.Enum.perset.PassportEnum;
import kd.ai.cvp.common.Enum.perset.PaymentRecordEnum;
import kd.ai.cvp.common.Enum.perset.PersetEnum;
import kd.ai.cvp.entity.OCRRecVO;
import kd.ai.cvp.entity.OcrRecFile;
import kd.ai.cvp.entity.OcrRecResponseVO;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.ai.cvp.utils.PresetTemplateUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * @description OCR预置模板识别测试。
 */
public class OcrPersetTemplateTestPlugin extends AbstractFormPlugin implements ClickListener, UploadListener {

    private static final Log log = LogFactory.getLog(OcrPersetTemplateTestPlugin.class);

    /**
     * App标识
     */
    private static final String APPID_NAME = "ai-cvp-plugin";
    /**
     * 文件路径
     */
    private static final String FILE_URL = "fileUrl";
    /**
     * 提示信息
     */
    private static final String ALERT_MSG = "alertMsg";
    /**
     * base64
     */
    private static final String BASE64_STR = "base64Str";
    /**
     * 原始文件路径
     */
    private static final String ORIGIN_FILE_URL = "originFileUrl";
    /**
     * Shown as-is to the parent view in afterCreateNewData, without a ResManager lookup.
     */
    private static final String TEMPLATE_NOT_EXIST = "预置模版不存在，请检查该预置模版是否正常";


    @Override
    public void customEvent(CustomEventArgs e) {

        IFormView view = this.getView();
        String eventName = e.getEventName();
        String args = e.getEventArgs();
        //检查页面状态，不满足时直接返回
        if (OcrControlUtils.checkWebStatus(view, eventName, args)) {
            return;
        }
        // Read and unboxed before the try block, so a failure here is not turned into the "error"
        // event below.
        long templatePkid = (long) this.getView().getFormShowParameter().getCustomParam("pkId");
        // Both start empty so the catch block can always build its message and payload, even when
        // loading fails before they are set.
        String fileUrl = "", templateName = "";
        try {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("cvp_template");
            DynamicObject currenTemplate = BusinessDataServiceHelper.loadSingle(templatePkid, dataEntityType);
            if (null == currenTemplate) {
                throw new KDBizException(ResManager.loadKDString("预置模版不存在，请检查该预置模版是否正常", "OcrPersetTemplateTestPlugin_001", APPID_NAME, new Object[0]));
            }
            ILocaleString name = currenTemplate.getLocaleString("name");
            // Kept only for the error message built in the catch block.
            templateName = name.getLocaleValue();
            switch (eventName) {
                case "operate_test":
                    // The event args are JSON describing the uploaded file and any business
                    // parameters.
                    OcrRecFile ocrRecFile = JSON.parseObject(args, OcrRecFile.class);
                    if (ocrRecFile == null) {
                        throw new KDBizException(ResManager.loadKDString("自定义模板测试异常，请联系管理员处理。", "OcrPersetTemplateTestPlugin_007", APPID_NAME, new Object[0]));
                    }
                    Map<String, String> paramMap = OcrTemplateCommon.preRequest(ocrRecFile);
                    // Both base64Str and fileUrl must be present; a missing alertMsg is allowed.
                    if (paramMap.isEmpty() || !paramMap.containsKey(BASE64_STR) || !paramMap.containsKey(FILE_URL)) {
                        throw new KDBizException(ResManager.loadKDString("文件处理异常，请联系管理员处理。", "OcrPersetTemplateTestPlugin_003", APPID_NAME, new Object[0]));
                    }
                    fileUrl = paramMap.get(FILE_URL);
                    // The alert is only a tip: recognition still proceeds after it is shown.
                    if (StringUtils.isNotEmpty(paramMap.get(ALERT_MSG))) {
                        this.getView().showTipNotification(paramMap.get(ALERT_MSG));
                    }
                    // The recognition result is sent under the event name "operate_test", and its
                    // url is set to fileUrl inside ocrPresetTemplateTest.
                    OcrControlUtils.setCustomcontrolData(view, "customtexttable", eventName, ocrPresetTemplateTest(paramMap, currenTemplate, ocrRecFile));
                    break;
                case "init":
                    initCallExampleTab();
                    break;
                // Any other event name throws here, so the catch block reports it to the control
                // as an error.
                default:
                    throw new KDBizException(ResManager.loadKDString("预置模板-非法指令操作", "OcrPersetTemplateTestPlugin_006", APPID_NAME, new Object[0]));
            }
        } catch (Exception ex) {
            // The text combines the template name (empty if the template never loaded) with the
            // exception message.
            String message = ResManager.loadKDString(String.format("预置模板%s测试异常:%s", templateName, ex.getMessage()), "OcrPersetTemplateTestPlugin_002", APPID_NAME, new Object[0]);
            log.error("预置模板识别-自定义控件区异常 操作:" + eventName + "操作异常 " + ex.getMessage(), ex);
            // The control receives the file url, which is empty if the failure happened before
            // fileUrl was read, plus the localized message.
            Map<String, Object> toWeb = new HashMap<>(3);
            toWeb.put("url", fileUrl);
            toWeb.put("message", message);
            OcrControlUtils.setCustomcontrolData(view, "customtexttable", "error", toWeb);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        try {
            long pkId = (long) view.getFormShowParameter().getCustomParam("pkId");
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("cvp_template");
            DynamicObject currenTemplate = BusinessDataServiceHelper.loadSingle(pkId, dataEntityType);
            if (null == currenTemplate) {
                // The tip goes to the parent view, and sendFormAction pushes that view's pending
                // actions so the notice reaches it from this page.
                this.getView().getParentView().showTipNotification(TEMPLATE_NOT_EXIST);
                this.getView().sendFormAction(this.getView().getParentView());
                return;
            }
            // The name is read as a plain string and wrapped in a LocaleString before being shown.
            String name = currenTemplate.getString("name");
            LocaleString templateName = new LocaleString();
            templateName.setLocaleValue(name);
            Label templatenameLabel = view.getControl("templatename");
            // The label is optional; if the form has no "templatename" control, only the name
            // display is skipped.
            if (templatenameLabel != null) {
                templatenameLabel.setText(templateName.getLocaleValue());
            }
            initCallExampleTab();
        } catch (Exception ex) {
            log.error("测试页面初始化失败", ex);
            IFormView parentView = this.getView().getParentView();
            // The notification is raised through the parent's view without plugins, found by page
            // id, and then forwarded with sendFormAction.
            view.getViewNoPlugin(parentView.getPageId()).showTipNotification("预置模板测试页面异常，请联系管理员处理。");
            view.sendFormAction(parentView);
        }
    }


    private void initCallExampleTab() {
        IFormView view = this.getView();
        long pkId = (long) view.getFormShowParameter().getCustomParam("pkId");
        String operateKey = (String) view.getFormShowParameter().getCustomParam("operate_key");
        log.info(String.format("OCR 初始化调用示例,模版pkId:%s", pkId));

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("cvp_template");
        // Both callers load and null-check the same template first, so this path assumes it
        // exists.
        DynamicObject currenTemplate = BusinessDataServiceHelper.loadSingle(pkId, dataEntityType);

        //描述文档-初始化
        OCRRecVO ocrRecVO = new OCRRecVO();
        // Upload endpoint passed to the control, built from the current domain context URL.
        String attUrl = String.format("%s/attachment/upload.do", UrlService.getDomainContextUrl());
        int fileSizeMax = 1;
        ocrRecVO.setUrl(attUrl);
        ocrRecVO.setBillid(pkId);
        ocrRecVO.setFileSizeMax(fileSizeMax);
        ocrRecVO.setTraceId(RequestContext.get().getTraceId());
        ocrRecVO.setViewType(operateKey);
        // PRETMP marks the payload as a preset-template test, and the template number is passed as
        // the markdown name.
        ocrRecVO.setType(OcrRecEnum.PRETMP.getType());
        ocrRecVO.setMarkdownName(currenTemplate.getString("number"));
        OcrControlUtils.setCustomcontrolData(view, "customtexttable", "init", ocrRecVO);
    }

    /**
     * 预置模板测试识别
     *
     * @param paramMap    标准参数MAP
     * @param ocrRecFile  文件信息
     * @param template    预置模板
     * @return 识别结果
     */
    private OcrRecResponseVO ocrPresetTemplateTest(Map<String, String> paramMap, DynamicObject template, OcrRecFile ocrRecFile) throws Exception {
        // customEvent already rejects a null file, but the check keeps this method usable on its
        // own.
        if (ocrRecFile == null) {
            throw new KDBizException(ResManager.loadKDString("必要参数丢失，请核实后再试。", "OcrPersetTemplateTestPlugin_010", APPID_NAME, new Object[0]));
        }
        Map<String, String> bizParam = ocrRecFile.getBizParam();
        String fileType = ocrRecFile.getFileType();
        String originFileUrl = paramMap.get(ORIGIN_FILE_URL);
        String fileBase64 = paramMap.get(BASE64_STR);
        String fileUrl = paramMap.get(FILE_URL);
        if (null == template) {
            throw new KDBizException(ResManager.loadKDString("预置模版不存在，请检查该预置模版是否正常", "OcrPersetTemplateTestPlugin_001", APPID_NAME, new Object[0]));
        }
        if (StringUtils.isEmpty(fileType)) {
            throw new KDBizException(ResManager.loadKDString("文件类型异常，请联系管理员处理。", "OcrPersetTemplateTestPlugin_011", APPID_NAME, new Object[0]));
        }
        boolean isPdf = false;
        // The file type is compared case-insensitively with the PDF enum value; only the bank
        // receipt case uses the result.
        if (fileType.equalsIgnoreCase(DistingushFileTypeEnum.PDF.getValue())) {
            log.info("上传了pdf文件的预置模板测试。。。");
            isPdf = true;
        }
        String number = template.getString("number");
        String api = "";
        Class<? extends PersetEnum> clazz = null;
        // The template number picks both the API path and the enum class used to read the
        // response. For example, "OPM-Passport" gives "/presetocr/passport/recognize" with
        // PassportEnum. Front and back ID cards share one path and differ only in their enum.
        switch (number) {
            case "OPM-CertificateOfResignation":
                api = "/demission/recognize";
                clazz = COREnum.class;
                break;
            case "OPM-CertificateOfDegree":
                api = "/education/recognize";
                clazz = CODEnum.class;
                break;
            case "OPM-Diploma":
                api = "/diploma/recognize";
                clazz = DiplomaEnum.class;
                break;
            case "OPM-Invoice":
                api = "/vatinvoice/recognition/five";
                clazz = InvoiceFivEnum.class;
                break;
            case "OPM-BankReceipt":
                //解析的是PDF才需要特殊处理，图片的无须处理
                if (isPdf) {
                    // Reads the original upload from TMP storage at originFileUrl and re-encodes
                    // it, replacing the base64 that preRequest produced.
                    fileBase64 = OcrControlUtils.getFileBase64ByIO(CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, originFileUrl));
                }
                api = "/template/bankTicket";
                clazz = BRNlpEnum.class;
                break;
            case "OPM-BankCard":
                api = "/presetocr/bankcard/recognize";
                clazz = BankCardEnum.class;
                break;
            case "OPM-IDCardFront":
                api = "/presetocr/idcard/recognize";
                clazz = IDCFEnum.class;
                break;
            case "OPM-IdCardBack":
                api = "/presetocr/idcard/recognize";
                clazz = IDCBEnum.class;
                break;
            case "OPM-DrivingLicenseFront":
                api = "/presetocr/drivingLicense/recognize/front";
                clazz = DLFEnum.class;
                break;
            case "OPM-Passport":
                api = "/presetocr/passport/recognize";
                clazz = PassportEnum.class;
                break;
            case "OPM-GeneralSpotting":
                api = "/presetocr/general/spotting";
                clazz = GSEnum.class;
                break;
            case "OPM-GeneralTablePreset":
                api = "/table/generalTableRec/rec";
                clazz = GeneralTablePresetEnum.class;
                break;
            case "OPM-PaymentRecord":
                api = "/nlpservice/paymentExtract";
                clazz = PaymentRecordEnum.class;
                break;
            default:
                // An unknown template number is logged with the request trace id and rethrown, and
                // customEvent turns it into the "error" event.
                String message = ResManager.loadKDString(String.format("该预置模版【%s】不存在，请检查该预置模版是否正常", number), "OcrPersetTemplateTestPlugin_005", APPID_NAME, new Object[0]);
                log.error(String.format("OCR 预置模版测试异常 traceId:%s , 异常信息：%s", RequestContext.get().getTraceId(), message));
                throw new KDBizException(message);
        }
        // Sends the base64 content and the file's business parameters to the chosen API. The enum
        // class shapes the returned fields.
        OcrRecResponseVO responseVO = PresetTemplateUtils.presetDistinguishTestNew(api, clazz, fileBase64, bizParam);
        if (responseVO != null) {
            // The response carries the displayable file url so the control can show the file next
            // to the result.
            responseVO.setUrl(fileUrl);
            return responseVO;
        }
        // A null response is reported as a generic system error.
        throw new KDBizException(ResManager.loadKDString("系统异常，请联系管理员处理。", "OcrPersetTemplateTestPlugin_008", APPID_NAME, new Object[0]));

    }

}
