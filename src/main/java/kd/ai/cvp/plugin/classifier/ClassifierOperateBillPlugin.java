/*
 * Drives a custom web control that tests a combined recognizer. The page receives the recognizer
 * id and operate key as show parameters. Custom events from the control are answered by pushing
 * data back to the same control under the key customtda. An init event returns upload settings,
 * and an operate_test event parses the posted file list, runs ClassifierOperateTest on it and
 * returns the results. Any failure is sent to the control under the error key instead of being
 * rethrown.
 */
package kd.ai.cvp.plugin.classifier;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.cvp.core.op.ClassifierOperateTest;
import kd.ai.cvp.entity.classifier.ClsCustomVO;
import kd.ai.cvp.entity.classifier.ClsTargetFile;
import kd.ai.cvp.entity.classifier.ClsTaskDataVO;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

/**
 * 组合识别器测试
 */
public class ClassifierOperateBillPlugin extends AbstractFormPlugin implements ClickListener, UploadListener {

    private static Log LOGGER = LogFactory.getLog(ClassifierOperateBillPlugin.class);

    /**
     * The event name for initialisation has the same text as the status value below, but they are
     * used differently: this one is matched against the incoming event, and the status value is
     * sent back in the payload.
     */
    private final static String custom_init = "init";
    private static final String custom_init_status_y = "init";
    private static final String custom_init_status_n = "non_init";
    // 对应类型面板的标识符
    private static final String custom_key = "customtda";

    @Override
    public void customEvent(CustomEventArgs e) {
        // 操作类型 operate_test
        String eventName = e.getEventName();
        // 测试时需要传递文件信息集合
        List<ClsTargetFile> fileInfos = null;
        try {
            if (OcrControlUtils.checkWebStatus(this.getView(), eventName, e.getEventArgs())) {
                return;
            }
            // 获取组合识别器 id
            long classifierId = (long) this.getView().getFormShowParameter().getCustomParam("bill_classifier_id");
            String operateKey = (String) this.getView().getFormShowParameter().getCustomParam("operate_key");
            // 根据组合识别器id判断组合识别器是否被清理
            DynamicObject cInfo = BusinessDataServiceHelper.loadSingle(classifierId, "cvp_cls_info");
            // A deleted recognizer stops the flow here: the user gets a tip, the control gets
            // tdaBreakOff=true, and no init or test data is sent.
            if (Objects.isNull(cInfo)) {
                String message = ResManager.loadKDString("该组合识别器不存在，请确定该组合识别器是否已被清理",
                        "TdaEntityOperate_1", "ai-cvp-plugin", new Object[] {});
                LOGGER.info(String.format("视觉识别服务-组合识别器，%s", message));
                this.getView().showTipNotification(message);
                OcrControlUtils.setCustomcontrolData(this.getView(), custom_key, "tdaBreakOff", Boolean.TRUE);
                return;
            }
            // The operate_test key (compared without case) gets a limit of 10, and any other
            // operate key gets 50; the value reaches the control inside ClsCustomVO.
            int fileSizeMax = "operate_test".equalsIgnoreCase(operateKey) ? 10 : 50;
            String domainContextUrl = UrlService.getDomainContextUrl();
            // The upload endpoint handed to the control is the domain context URL with
            // /attachment/upload.do appended.
            String attUrl = String.format("%s/attachment/upload.do", domainContextUrl);
            ClsCustomVO customVO = new ClsCustomVO(operateKey, attUrl, classifierId, fileSizeMax);
            switch (eventName) {
                // 初始化组件
                case custom_init:
                    customVO.setStatus(custom_init_status_y);
                    OcrControlUtils.setCustomcontrolData(this.getView(), custom_key, custom_init,
                                    customVO);
                    return;
                // 进行测试操作,参数为待识别文件
                case "operate_test":
                    // The event args must be a JSON array of ClsTargetFile objects; malformed JSON
                    // throws and ends in the catch block.
                    fileInfos = JSONArray.parseArray(e.getEventArgs(), ClsTargetFile.class);
                    ClsTaskDataVO claData = ClassifierOperateTest.instance.operate(fileInfos, classifierId);
                    // 设置状态为非初始化
                    customVO.setStatus(custom_init_status_n);
                    customVO.setClaData(claData);
                    OcrControlUtils.setCustomcontrolData(this.getView(), custom_key, "operate_test",
                            customVO);
                    return;
                default:
                    // Unknown event names throw here, but the catch below handles them, so the
                    // control receives an error payload rather than the exception.
                    throw new KDBizException("组合识别-非法指令操作");
            }
        }
        catch (Exception ex) {
            // Every failure lands here, including a missing bill_classifier_id parameter, which
            // fails the long cast. The message joins the event name and the exception text and
            // reaches the control as a map holding only message.
            String message = ResManager.loadKDString(eventName + " 组合识别异常:" + ex.getMessage(),
                    "ClassifierOperatePlugin_1", "ai-cvp-plugin", new Object[] {});
            LOGGER.error("组合识别-自定义控件区异常 操作:" + eventName + "操作异常 " + ex.getMessage(), ex);
            Map<String, Object> toWeb = new HashMap<>(3);
            toWeb.put("message", message);
            OcrControlUtils.setCustomcontrolData(this.getView(), custom_key, "error", toWeb);
        }
    }

}
