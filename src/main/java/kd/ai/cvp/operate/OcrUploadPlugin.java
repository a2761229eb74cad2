/*
 * Drives a pop-up form where the user picks a recognition template, uploads one image or PDF and
 * sends it for OCR, returning the result to the calling form. On creation it reads the business
 * object passed in the custom parameters, fills the template drop-down from that object's plan
 * configuration and shows bank-receipt options only for the bank receipt template. Clicking the
 * recognize button copies the first attachment from temporary storage into attachment storage,
 * warns about multi-page PDFs, builds optional bank filter parameters, checks the license, calls a
 * preset or custom-template recognizer and records the call. The copy's path is kept in the
 * imagepath field so it can be deleted on the next click, after success or when the form closes.
 */
package kd.ai.cvp.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.ai.cvp.common.Enum.AlgoApiEnum;
import kd.ai.cvp.common.Enum.AlgoMapClassEnum;
import kd.ai.cvp.common.Enum.DistingushFileTypeEnum;
import kd.ai.cvp.common.Enum.FileServiceTypeEnum;
import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.perset.PersetEnum;
import kd.ai.cvp.entity.AlgoResultDataVO;
import kd.ai.cvp.entity.OcrPlanTemplateField;
import kd.ai.cvp.utils.CommonUtil;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.LicenseUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.ai.cvp.utils.OcrDistinguisUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.pdfbox.io.IOUtils;

/**
 * OCR智能识别，智能识别参单调用
 */
public class OcrUploadPlugin extends AbstractFormPlugin implements ClickListener, UploadListener {

    private static Log logger = LogFactory.getLog(OcrUploadPlugin.class);

    private static final String PLAN_CONFIG = "templateconfig";                   // 方案配置字段
    private static final String OCR_DISTINGUISH_TEMPLATE = "ocrtemplate";        // 识别模板
    private static final String CONTROL_BANKRECEIPT = "flexpanelap5";        // 页面-银行的业务规则容器
    /**
     * Holds the real path of the attachment-store copy made by getFileUrl; beforeClosed and the
     * next getFileUrl call read it to delete that copy.
     */
    private static final String IMAGE_PATH = "imagepath";                  //图片识别路径【附件路径】
    private static final String ATTATCH_KEY = "attachmentfield";                   // 附件上传控件展示的附件
    private static final String BTN_DISTINGUISH = "btnok";       // 识别按钮
    private static final String F_BANKRULE = "banckrule";       // 页面-规则配置字段
    private static final String F_BANKACCOUNTS = "bankaccounts";       // 页面-银行账号
    private static final String F_ACCOUNTNAMES = "accountnames";       // 页面-账号户名

    /**
     * Value of the bank-rule field that turns the account filters on; any other value, including
     * the "0" that updateView writes, hides and blanks them.
     */
    private static final String BIZ_OPEN = "1";       // 开启

    @Override
    public void initialize() {
        super.initialize();
        // Only the recognize button does work in click; the cancel button is registered too, but
        // click returns at once for it.
        this.addClickListeners(new String[]{"btncancel", BTN_DISTINGUISH});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView view = getView();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String businessObjectStr = (String) customParams.get("businessobject");
        // The plan is looked up by the business object key that the opening form put in the custom
        // parameters; the drop-down and later steps depend on finding one.
        DynamicObject plan = OcrControlUtils.getObjByPlanBusinessObject(businessObjectStr);
        if (plan == null) {
            view.showTipNotification(ResManager.loadKDString("该业务对象,未配置方案,请先配置", "OcrUploadPlugin_0", "ai-cvp-plugin"));
            return;
        }
        // Filling the drop-down selects its first item, so updateView below already sees a
        // template and sets the bank-receipt panel for it.
        setComboEdit(view, plan);
        updateView(view);
        // A failed license or usage check only shows an error; the form stays open, and
        // ocrDistinguish checks the license again for each call.
        try {
            LicenseUtils.checkLicenseAndDosage(view);
        } catch (KDBizException ex) {
            logger.error("请求检查许可失败", ex);
            view.showErrorNotification(String.format("请求失败，%s", ex.getMessage()));
        }
    }

    /**
     * Does nothing while no template is selected; otherwise it shows the bank-rule container only
     * for the template numbered OPM-BankReceipt, then resets the rule to "0" and hides and blanks
     * the account fields, so switching templates never carries old filters over.
     */
    private void updateView(IFormView view) {
        Object value = this.getModel().getValue(OCR_DISTINGUISH_TEMPLATE);
        // 根据识别模板控制是否触发业务
        if (value != null) {
            Long templateID = Long.valueOf(value.toString());
            DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache(templateID, "cvp_template");
            String templateNumber = template.getString("number");
            boolean flag = templateNumber.equals("OPM-BankReceipt");
            view.setVisible(flag, CONTROL_BANKRECEIPT);
            this.getModel().setValue(F_BANKRULE, "0");
            // 还原隐藏
            view.setVisible(Boolean.FALSE, new String[]{F_BANKACCOUNTS, F_ACCOUNTNAMES});
            this.getModel().setValue(F_BANKACCOUNTS, "");
            this.getModel().setValue(F_ACCOUNTNAMES, "");
            view.updateView();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String key = property.getName();
        IFormView view = this.getView();
        ChangeData[] changeSet = e.getChangeSet();
        try {
            // The switch runs once per entry in the change set, so a change touching several rows
            // repeats the same view update.
            for (ChangeData changeData : changeSet) {
                switch (key) {
                    case OCR_DISTINGUISH_TEMPLATE:
                        // 模板下拉框变化，执行逻辑
                        updateView(view);
                        break;
                    case F_BANKRULE:
                        // 银行账号设置是否开启
                        updateBizView(view);
                    default:
                        break;
                }
            }
        } catch (KDBizException kde) {
            logger.error("发生异常。", kde);
            // A business exception without a message falls back to a generic text so the tip is
            // never blank.
            this.getView().showTipNotification(StringUtils.isEmpty(kde.getMessage()) ? ResManager.loadKDString("未知异常，请联系管理员处理。", "OcrUploadPlugin_01", "ai-cvp-plugin") : kde.getMessage());
        }
    }

    /**
     * 改变业务参数框显示
     */
    private void updateBizView(IFormView view) {
        // Shows the account name and account number fields only when the rule value is "1"; any
        // other value, or null, hides them and clears their contents so buildBizParam will not
        // send stale filters.
        Object value = this.getModel().getValue(F_BANKRULE);
        if (value != null && BIZ_OPEN.equals(value.toString())) {
            // 业务配置显示出来
            view.setVisible(Boolean.TRUE, new String[]{F_ACCOUNTNAMES, F_BANKACCOUNTS});
        } else {
            // 还原隐藏
            view.setVisible(Boolean.FALSE, new String[]{F_BANKACCOUNTS, F_ACCOUNTNAMES});
            this.getModel().setValue(F_BANKACCOUNTS, "");
            this.getModel().setValue(F_ACCOUNTNAMES, "");
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 图片文件路径
        String imagePath = "";
        // Set only when ocrDistinguish reports success; the finally block then deletes the copied
        // file. On failure the copy stays recorded in imagepath, so the next click or closing the
        // form removes it.
        boolean clearFlag = false;

        try {
            // 点击识别
            if (!BTN_DISTINGUISH.equals(key)) {
                // 只针对于识别按钮进行操作
                return;
            }

            // 获取当前选中的 识别模板
            String templateNumber = (String) model.getValue(OCR_DISTINGUISH_TEMPLATE);
            // Although held in templateNumber, this is the drop-down value, the key from the plan
            // configuration, which ocrDistinguish parses as a Long template ID.
            if (StringUtils.isEmpty(templateNumber)) {
                view.showTipNotification(ResManager.loadKDString("未选择识别模板,请先选择。", "OcrUploadPlugin_11", "ai-cvp-plugin"));
                return;
            }
            // 获取上传的图片信息
            Map<String, String> urlMap = getFileUrl(view);
            // getFileUrl blanks filePath when copying the upload fails, so a storage error also
            // ends up in this tip rather than in the catch block.
            if (urlMap == null || urlMap.isEmpty() || StringUtils.isEmpty(urlMap.get("filePath"))) {
                view.showTipNotification(ResManager.loadKDString("未上传识别图片,请先上传图片。", "OcrUploadPlugin_1", "ai-cvp-plugin"));
                return;
            }

            // 获取文件路径信息
            String fileName = urlMap.get("fileName");
            imagePath = urlMap.get("filePath");

            // 判断是否为多页PDF
            String msg = alertError(imagePath, fileName);
            // A multi-page warning is only a tip; recognition still goes ahead on the same file.
            if (StringUtils.isNotEmpty(msg)) {
                view.showTipNotification(msg);
            }
            // 1. 构建业务参数，例如银行流水
            Map<String, String> bizParam = buildBizParam(view);
            // 2. 图片OCR识别
            clearFlag = ocrDistinguish(imagePath, bizParam, view, templateNumber);
        } catch (Exception e) {
            logger.error("OCR,智能识别异常,操作异常: " + e.getMessage(), e);
            view.showTipNotification(ResManager.loadKDString("识别异常,系统异常，请联系管理员检查问题。", "OcrUploadPlugin_01", "ai-cvp-plugin"));
        } finally {
            // Runs after exceptions and early returns too, but clearFlag is then false, so the
            // file is deleted only after a successful recognition.
            if (clearFlag) {
                // 清理文件缓存
                CommonUtil.clearUploadFile(imagePath, FileServiceTypeEnum.ATTACHMENT_FILE_SERVICE);
            }
        }
    }

    /**
     * 判断是否为多页pdf提示弹窗，多页仅支持识别第一页
     */
    private String alertError(String imagePath, String fileName) {
        // Returns a warning text for a PDF with more than one page and null otherwise, including
        // when either path is empty. The suffix is everything after the last dot of the real path,
        // so a real path with no dot is compared as a whole.
        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        if (StringUtils.isNotEmpty(imagePath)) {
            String realPath = attachmentFileService.getFileServiceExt().getRealPath(imagePath);
            if (StringUtils.isNotEmpty(realPath)) {
                String suffix = realPath.substring(realPath.lastIndexOf('.') + 1);
                if (suffix.equalsIgnoreCase(DistingushFileTypeEnum.PDF.getValue())) {
                    try (InputStream inputStream = attachmentFileService.getInputStream(realPath);) {
                        // The reader is used only to count pages and is closed right away; the
                        // stream itself is closed by try-with-resources.
                        PdfReader pdfReader = new PdfReader(inputStream);
                        int numberOfPages = pdfReader.getNumberOfPages();
                        pdfReader.close();
                        if (numberOfPages > 1) {
                            return ResManager.loadKDString(String.format("文件“%s”上传成功，多页pdf仅支持识别首页内容。", fileName), "OcrPersetTemplateTestPlugin_005", "ai-cvp-plugin", new Object[]{});
                        }

                    } catch (IOException ie) {
                        // A read failure becomes a business exception, which click's generic catch
                        // reports as a system error.
                        throw new KDBizException(ResManager.loadKDString("文件不存在，请联系管理员处理。", "OcrUploadPlugin_02", "ai-cvp-plugin"));
                    }
                }
            }
        }
        return null;
    }


    /**
     * 构建业务参数
     */
    private Map<String, String> buildBizParam(IFormView view) {
        // Returns an empty map unless the template is OPM-BankReceipt, the rule is "1" and at
        // least one account field has text. Each field is trimmed and full-width commas become
        // ASCII commas, e.g. " A，B " in account names becomes "A,B" under accountNames; a field
        // blank after trimming is left out.
        Map<String, String> map = new HashMap<>(2);
        IDataModel model = view.getModel();
        Object banckrule = model.getValue(F_BANKRULE);
        Object bankaccounts = model.getValue(F_BANKACCOUNTS);
        Object accountnames = model.getValue(F_ACCOUNTNAMES);
        Object ocrtemplate = model.getValue(OCR_DISTINGUISH_TEMPLATE);
        // 如果页面字段，存在 空值，不执行
        if (ocrtemplate == null || banckrule == null || bankaccounts == null || accountnames == null) {
            // Any null field, including no selected template, means no filters rather than an
            // error.
            return map;
        }
        Long templateID = Long.valueOf(ocrtemplate.toString());
        DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache(templateID, "cvp_template");
        String templateNumber = template.getString("number");
        boolean flag = templateNumber.equals("OPM-BankReceipt");
        // 启用 并且不都为空
        if (flag && BIZ_OPEN.equals(banckrule.toString())
                && (StringUtils.isNotEmpty(accountnames.toString()) || StringUtils.isNotEmpty(bankaccounts.toString()))) {
            // ACC
            if (StringUtils.isNotEmpty(accountnames.toString())) {
                String acc = accountnames.toString().trim();
                logger.info("acc:{}", acc);
                if (acc.contains("，")) {
                    acc = acc.replace("，", ",");
                }
                if (StringUtils.isNotEmpty(acc)) {
                    map.put("accountNames", acc);
                }
            }
            if (StringUtils.isNotEmpty(bankaccounts.toString())) {
                String bankacc = bankaccounts.toString().trim();
                logger.info("bankacc:{}", bankacc);
                if (bankacc.contains("，")) {
                    bankacc = bankacc.replace("，", ",");
                }
                if (StringUtils.isNotEmpty(bankacc)) {
                    map.put("bankAccounts", bankacc);
                }
            }
        }
        return map;
    }


    /**
     * Returns fileName and filePath for the first attachment only. The upload is read from
     * temporary storage, saved again in attachment storage and turned into a real path, which is
     * also written to imagepath. With no attachment the map has no filePath; if any storage step
     * throws, filePath is an empty string.
     */
    private Map<String, String> getFileUrl(IFormView view) {
        Map<String, String> map = new HashMap<>(2);
        String filePath = "";
        String fileName = "";

        // 获取图片url路径
        Object attachmentfield = view.getModel().getValue(ATTATCH_KEY);
        if (attachmentfield != null && !((MulBasedataDynamicObjectCollection) attachmentfield).isEmpty()) {
            // Only index 0 is used, so further attachments are ignored.
            DynamicObject bdAtta = ((MulBasedataDynamicObjectCollection) attachmentfield).get(0).getDynamicObject("fbasedataid");
            if (bdAtta != null) {
                filePath = bdAtta.getString("url");
                fileName = bdAtta.getString("name");
                map.put("fileName", fileName);
            }
        }
        if (StringUtils.isNotEmpty(filePath)) {
            // 将临时目录的文件转化为绝对路径 给到识别服务
            try {
                // The existence check is only logged; reading goes ahead either way and a missing
                // file surfaces as an exception below.
                logger.info("filePath:{}，exist:{}", filePath, CacheFactory.getCommonCacheFactory().getTempFileCache().exists(filePath));
                try (InputStream in = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, filePath);) {

                    byte[] bytes = IOUtils.toByteArray(in);
                    // A copy that an earlier click made and left is deleted before a new one is made.
                    Object lastPath = view.getModel().getValue(IMAGE_PATH);
                    if (lastPath != null && StringUtils.isNotEmpty(lastPath.toString())) {
                        CommonUtil.clearUploadFile(lastPath.toString(), FileServiceTypeEnum.ATTACHMENT_FILE_SERVICE);
                    }
                    // The returned value is a storage URL, converted next into the real path that
                    // the recognizer and alertError use.
                    filePath = CvpFileServiceUtils.saveFile(StorageTypeEnum.ATTACHMENT, fileName, bytes);
                    logger.info("result url:{}", filePath);

                    filePath = FileServiceFactory.getAttachmentFileService().getFileServiceExt().getRealPath(filePath);
                    logger.info("realPath:{}", filePath);
                    view.getModel().setValue(IMAGE_PATH, filePath);
                }
            } catch (Exception e) {
                logger.error("不存在路径", e);
                // Blanking the path makes click show the no-image tip instead of failing.
                filePath = "";
            }
            map.put("filePath", filePath);
        }
        return map;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Deletes the copy made by the last click, if any, so closing the form leaves no file
        // behind in attachment storage.
        Object imagePathObj = getModel().getValue(IMAGE_PATH);
        if (imagePathObj != null && !StringUtils.isEmpty(imagePathObj.toString())) {
            CommonUtil.clearUploadFile(imagePathObj.toString(), FileServiceTypeEnum.ATTACHMENT_FILE_SERVICE);
        }
    }

    /**
     * ocr 识别
     */
    public boolean ocrDistinguish(String imagePath, Map<String, String> bizParam, IFormView view, String templateId) {
        // Returns true only when recognition returned code 0 and the call count was settled; then
        // the result is serialized to JSON, handed to the parent form and the form is closed. A
        // template number with an API name in AlgoApiEnum goes to the preset recognizer with its
        // result class; any other goes to the custom-template recognizer.
        logger.info("OCR识别 - start； 入口：操作类型，弹框上传");
        boolean distinguishStatus = false;
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String businessobject = (String) customParams.get("businessobject");
        Long templateID = Long.valueOf(templateId);
        DynamicObject template = BusinessDataServiceHelper.loadSingleFromCache(templateID, "cvp_template");
        String templateNumber = template.getString("number");
        String api = AlgoApiEnum.getValue(templateNumber);
        SourceTypeEnum sourceTypeEnum = SourceTypeEnum.PRESETTEMPLATE;
        // A fresh key per call ties the license check to the later settlement through
        // ensureCallNumToAlgo.
        String countKey = UUID.randomUUID().toString();
        // 检查許可
        Boolean licenseCheckFlag = pluginCheckLicense(countKey, view);
        // No recognition and no invocation record when the license is refused; the user was
        // already notified inside pluginCheckLicense.
        if (!licenseCheckFlag) return false;

        long start = System.currentTimeMillis();
        AlgoResultDataVO info;
        if (StringUtils.isNotEmpty(api)) {
            // 1. 预设场景调用
            Class<? extends PersetEnum> clazz = AlgoMapClassEnum.getValue(templateNumber);
            info = OcrDistinguisUtils.distinguishPersetImage(businessobject, templateNumber, imagePath, bizParam, api, clazz);
        } else {
            // 2. 自定义模板调用
            sourceTypeEnum = SourceTypeEnum.SELFDESIGNTEMPLATE;
            info = OcrDistinguisUtils.distinguishOcrImage(businessobject, templateNumber, imagePath);
        }
        long end = System.currentTimeMillis();

        // Code 0 settles the count as used, and only if that succeeds is the result returned; any
        // other code settles the count as failed and shows the recognizer's message.
        boolean ensureSuc = false;
        if (0 == info.getRepCode()) {
            // 调用成功
            ensureSuc = LicenseUtils.ensureCallNumToAlgo(true, countKey, sourceTypeEnum);
            if (ensureSuc) {
                view.returnDataToParent(SerializationUtils.toJsonString(info));
                view.close();
                distinguishStatus = true;
            } else {
                view.showTipNotification(ResManager.loadKDString("请求失败，请稍后重试，若连续多次出现本提示，请联系管理员处理", "OcrUploadPlugin_09", "ai-cvp-plugin"));
            }
        } else {
            // 调用失败
            LicenseUtils.ensureCallNumToAlgo(false, countKey, sourceTypeEnum);
            view.showTipNotification(info.getRepMessage());
        }
        // Once the license check has passed, the call is recorded whatever the outcome, with the
        // elapsed milliseconds, e.g. start 1000 and end 1450 give 450.
        setApiInfo(view, info, templateID, template.getString("name"), end - start);
        logger.info(String.format("OCR识别 - end； 入口：操作类型，弹框上传； traceId:%s, errorCode:%s, message:%s,",
                RequestContext.get().getTraceId(), info.getRepCode(), info.getRepMessage()));
        return distinguishStatus;
    }

    /**
     * 授权检查
     */
    private Boolean pluginCheckLicense(String countKey, IFormView view) {
        // Returns FALSE on any exception, after a tip for business errors or an error notice for
        // others, so ocrDistinguish stops without recognizing.
        Boolean licenseCheckFlag = Boolean.FALSE;
        try {
            licenseCheckFlag = LicenseUtils.checkLicense(1, "ocr", countKey);
        } catch (KDBizException be) {
            logger.error("许可校验失败，业务异常", be);
            view.showTipNotification(be.getMessage());
        } catch (Exception e) {
            logger.error("许可检查失败，请查看此处日志。", e);
            view.showErrorNotification(ResManager.loadKDString("许可校验失败，请稍后重试，若依旧出现本提示，则联系管理员处理。", "OcrUploadPlugin_10", "ai-cvp-Plugin"));
        }
        return licenseCheckFlag;
    }

    private void setApiInfo(IFormView view, AlgoResultDataVO info, long templateID, String templateName, long callTime) {
        RequestContext rc = RequestContext.get();
        // Builds one cvp_api_invoke_info record with time, duration, result code, trace ID,
        // template, calling business object with its display name and current user, and saves it
        // at once.
        DynamicObject apiInfo = ORM.create().newDynamicObject("cvp_api_invoke_info");
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        String businessObject = (String) customParams.get("businessobject");
        String businessName = MetadataServiceHelper.getDataEntityType(businessObject).getDisplayName().getLocaleValue();
        apiInfo.set("createdate", new Date());
        apiInfo.set("calltime", callTime);
        apiInfo.set("errorcode", info.getRepCode());
        apiInfo.set("traceid", rc.getTraceId());
        apiInfo.set("templateid", templateID);
        apiInfo.set("templatename", templateName);
        apiInfo.set("callobjectid", businessObject);
        apiInfo.set("callobjectname", businessName);
        apiInfo.set("userid", String.valueOf(rc.getCurrUserId()));
        apiInfo.set("username", rc.getUserName());
        apiInfo.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[]{apiInfo});
    }

    /**
     * 添加combox
     */
    private void setComboEdit(IFormView view, DynamicObject plan) {
        // 方案配置 - 识别的模板列表
        String configStr = (String) plan.get(PLAN_CONFIG);
        // The plan's configuration is a JSON object whose keys become the drop-down values and
        // whose values describe each template.
        JSONObject config = JSON.parseObject(configStr);
        List<ComboItem> comboItem = createComboItem(config);
        ComboEdit ocrtemplate = view.getControl(OCR_DISTINGUISH_TEMPLATE);
        ocrtemplate.setComboItems(comboItem);
        // The first item is selected by default, so the form opens with a template chosen; with no
        // items the selection stays empty and click asks the user to choose one.
        if (comboItem != null && comboItem.size() > 0) {
            ComboItem c = comboItem.get(0);
            this.getModel().setValue(OCR_DISTINGUISH_TEMPLATE, c.getValue());
        }
    }

    /**
     * 构建下拉项
     */
    private List<ComboItem> createComboItem(JSONObject config) {
        // A null config gives null rather than an empty list, and setComboEdit then selects
        // nothing.
        if (config == null) {
            return null;
        }
        List<ComboItem> list = new ArrayList<>(config.size());
        Set<Map.Entry<String, Object>> entries = config.entrySet();
        for (Map.Entry<String, Object> map :
                entries) {
            ComboItem comboItem = new ComboItem();
            // Each value is parsed into OcrPlanTemplateField only for its name, shown as the
            // caption; the key becomes the item value that the rest of the form parses as the
            // template ID.
            OcrPlanTemplateField planTemplateField = JSON.parseObject(map.getValue().toString(), OcrPlanTemplateField.class);
            //单据属性场景名称
            comboItem.setCaption(new LocaleString(planTemplateField.getName()));
            //单据属性场景编码
            comboItem.setValue(map.getKey());
            list.add(comboItem);
        }
        return list;
    }
}
