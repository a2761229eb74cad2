/*
 * Handles the add-new button of a plan list. On click it reads currentTab from the list's own page
 * cache, the value ClassifierPlanListPlugin stores when it embeds a list, and passes it to
 * CommonUtil.addNewTemp.
 */
package kd.ai.cvp.plugin.classifier;

import java.util.EventObject;

import kd.ai.cvp.utils.CommonUtil;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 抽取/识别方案列表基类
 */
public class PlanListBasePlugin extends AbstractFormPlugin {
    private static final String BTN_ADDNEW = "btn_addnew";
    private static final String TAB_KEY_IEPLAN = "tabpageap2";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button addNewBtn = getView().getControl(BTN_ADDNEW);
        addNewBtn.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView view = getView();
        String key = ((Control)evt.getSource()).getKey();
        if (BTN_ADDNEW.equals(key)) {
            IPageCache pageCache = getView().getPageCache();
            String currentTab = pageCache.get("currentTab");
            // An empty or missing cached tab falls back to tabpageap2, the information extraction
            // tab key, which has the same value as the matching constant in
            // ClassifierPlanListPlugin.
            if (StringUtils.isEmpty(currentTab))
                // 未取到当前标签时默认走信息提取新建方案
                currentTab = TAB_KEY_IEPLAN;
            CommonUtil.addNewTemp(view, currentTab);
        }
    }

}
