/*
 * Backs a popup that offers a preset LLM prompt example and hands the edited text back to its
 * caller. The caller passes templateName in the custom show parameters, and beforeBindData caches
 * it in the page cache as fkey and fills the template field. Clicking btnok reads that cached key
 * back to build the result, so the cache entry must already be written when the click arrives.
 */
package kd.ai.cvp.plugin.ie;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * LLM字段提示模板
 **/
public class IeLLMPromptTemplate extends AbstractFormPlugin {

    /**
     * The KEY_DESC and KEY_OUTPUT values serve both as the accepted templateName values and as the
     * fkey returned to the parent; KEY_INPUT holds the confirm button's key.
     */
    private final static String KEY_TEMPLATE = "template",
            /**预设模板key**/
            KEY_DESC = "llmexdescription",
            KEY_OUTPUT = "llmoutput",
            KEY_INPUT = "btnok",
            /**预设模板value**/
            VALUE_TEMPLATE_DESC = "示例1：此字段的意思是合同里甲方的预付款金额，需要您从文章中帮我找出来甲方预付款的金额，如果找到多个甲方预付款金额请帮我保留最大的金额。",
            VALUE_TEMPLATE_OUTPUT = "例1：仅输出金额值，不要带$￥等符号，输出示例：300。 \n" +
                    "例2：输出日期+时间，输出示例：2022-02-02 20:22:22";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click() is never called for the button, and nothing is
        // returned to the parent.
        Button btnInput = this.getControl(KEY_INPUT);
        btnInput.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        /** 数据模型 */
        IDataModel model = view.getModel();
        /** 接收父页面传来的参数 */
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 获取传入的模板名称，未传入时默认使用字段描述模板
        Object templateNameObj = customParams.get("templateName");
        // A missing parameter falls back to KEY_DESC, so the description preset is shown and
        // llmexdescription is what the parent gets back as fkey.
        if (templateNameObj == null) {
            templateNameObj = KEY_DESC;
        }
        String templateName = templateNameObj.toString();
        // 记录值好知道调用哪个模板
        this.getPageCache().put("fkey", templateName);

        // Any other name matches no case, which leaves the template field as loaded while that
        // name is still cached.
        switch (templateName) {
            case KEY_DESC:
                /** 字段描述 */
                model.setValue(KEY_TEMPLATE, VALUE_TEMPLATE_DESC);
                break;
            case KEY_OUTPUT:
                /** 字段输出 */
                model.setValue(KEY_TEMPLATE, VALUE_TEMPLATE_OUTPUT);
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView view = this.getView();
        /** 数据模型 */
        IDataModel model = view.getModel();

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case KEY_INPUT:
                // 获取缓存的值
                String fkey = this.getPageCache().get("fkey");

                // The result is a JSON object with two string entries, for example
                // {"fkey":"llmoutput","value":<edited template text>}, which lets the parent tell
                // which field the text belongs to.
                Map<String, String> map = new HashMap<>(10);
                map.put("fkey", fkey);
                /** 选中的LLM模板 */
                map.put("value", (String) model.getValue(KEY_TEMPLATE));
                view.returnDataToParent(JSON.toJSONString(map));
                view.close();
                break;
        }
    }

}
