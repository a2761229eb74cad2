/*
 * Runs a page with three tabs (preset templates, custom templates and information extraction
 * plans), each of which embeds a single-select lookup list in its own container the first time it
 * is shown. A per-container flag in the page cache stops a list from being embedded twice. When an
 * embedded list closes with a selected row, closedCallBack turns the row key into a plan name and
 * number for the active tab's kind, returns that map to this page's parent and closes the page.
 * The addplan operation and the embedded list's add-new button both pass the active tab key to
 * CommonUtil.addNewTemp.
 */
package kd.ai.cvp.plugin.classifier;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.cvp.utils.CommonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 识别器方案列表插件
 */
public class ClassifierPlanListPlugin extends AbstractFormPlugin implements TabSelectListener, ItemClickListener {

    private Log logger = LogFactory.getLog(ClassifierPlanListPlugin.class);
    /**
     * These are the keys of the containers the three lists are embedded in; they also serve as
     * page-cache keys for the init flags.
     */
    private static final String PRESET_TEMPLATE = "presetap";
    private static final String CUSTOM_TEMPLATE = "customap";
    private static final String IE_PLAN = "ieap";
    private static final String TAB_KEY = "tabap";
    /**
     * These are the keys of the tab pages inside the tab control tabap; getFilter,
     * getCodeAndRelateInfo and tabSelected all switch on these values.
     */
    private static final String TAB_KEY_PRESET = "tabpageap";
    private static final String TAB_KEY_CUSTOM = "tabpageap1";
    private static final String TAB_KEY_IEPLAN = "tabpageap2";
    private static final String FILTERCONTAINERAP = "filtercontainerap";

    @Override
    public void registerListener(EventObject e) {
        // Tab selection drives the lazy list loading in tabSelected.
        Tab tab = getView().getControl(TAB_KEY);
        tab.addTabSelectListener(this);
        tab.addItemClickListener(this);
    }

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        super.initialize();
        // 默认初始化高级过滤功能
        FilterContainer filterContainer = getControl(FILTERCONTAINERAP);
        // The advanced filter container is configured only when the form has it; it is bound to
        // cvp_clssify_configf7, and shared filter schemes are turned off.
        if (filterContainer != null) {
            filterContainer.setBillFormId("cvp_clssify_configf7");
            filterContainer.setNeedShareScheme(false);
        }
    }

    /**
     * 判断tab标签是否已初始化
     * 
     * @param billListAp
     * @return
     */
    private boolean isBillListInit(String billListAp) {
        // Only a cached value that parses as true (without regard to case) counts as initialised;
        // a missing, empty or other value means the list has not been embedded yet.
        String billCache = getView().getPageCache().get(billListAp);
        if (StringUtils.isEmpty(billCache) == false && Boolean.parseBoolean(billCache)) {
            return true;
        }
        return false;
    }

    /**
     * 设置tab标签为已初始化
     * 
     * @param billListAp
     */
    private void setInitFlag(String billListAp) {
        String billCache = getView().getPageCache().get(billListAp);
        // The flag is never cleared in this class, so each container's list is built once per page
        // cache lifetime and its filters are not recomputed when the tab is revisited.
        if (StringUtils.isEmpty(billCache) || Boolean.parseBoolean(billCache) == false) {
            getView().getPageCache().put(billListAp, "true");
        }
    }

    /**
     * 新建数据时默认激活信息提取方案标签并展示对应列表
     * 
     * @param e
     */
    public void createNewData(BizDataEventArgs e) {
        // 信息提取识别器
        String formId = "cvp_ie_mouldplan";
        // The extraction tab is activated and its list embedded at once; because showList checks
        // the init flag, a later tabSelected for the same tab does not embed it again.
        Tab tab = getView().getControl(TAB_KEY);
        tab.activeTab(TAB_KEY_IEPLAN);
        showList(TAB_KEY_IEPLAN, formId, IE_PLAN, "信息提取方案");
    }

    private void showList(String btn, String formId, String billListAP, String caption) {
        // The order is filter, embed, then flag: the flag is set only after showCurrentList
        // returns, so an exception while embedding leaves the container free for another try.
        if (isBillListInit(billListAP) == false) {
            List<QFilter> qFilters = getFilter(btn);
            showCurrentList(formId, billListAP, qFilters, caption);
            setInitFlag(billListAP);
        }
    }

    /**
     * 展示新建模板码表界面
     * 
     * @param billformid
     * @param billListAp
     * @param qFilters
     */
    private void showCurrentList(String billformid, String billListAp, List<QFilter> qFilters, String caption) {
        IFormView view = getView();
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_listf7_cvp");
        // The shell form bos_listf7_cvp shows the data of billformid; for example, the custom tab
        // passes cvp_template_base.
        listShowParameter.setBillFormId(billformid);
        // 设置默认过滤条件
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setQFilters(qFilters);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setShowFilter(false);
        // 设置是否有权限进入 true=有 false=无
        listShowParameter.setHasRight(true);
        // 设置是否多选 true=多选 false=单选
        listShowParameter.setMultiSelect(false);
        // 设置是否显示审核/操作栏
        listShowParameter.setShowApproved(true);
        // 设置页面是否显示标题
        listShowParameter.setShowTitle(false);
        // 设置是否显示快捷查找栏
        listShowParameter.setShowQuickFilter(false);
        listShowParameter.setShowUsed(true);
        // Lookup mode combined with single selection is what lets closedCallBack read exactly one
        // selected row from the return data.
        listShowParameter.setLookUp(true);
        listShowParameter.setCaption(caption);
        // 设置界面形式:InContainer以嵌入容器形式显示、LargeHybridFlatTop以主页形式显示、LargeHybridFlatTopOut以独立页面形式显示）
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置嵌入对应的界面容器componentId
        listShowParameter.getOpenStyle().setTargetKey(billListAp);
        // closedCallBack matches on the action id selectMould when the embedded list closes.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectMould"));
        view.showForm(listShowParameter);
        // The list's add-new button reads the tab it belongs to from its page cache.
        Tab tab = view.getControl(TAB_KEY);
        // This write comes after showForm, once a view with the list's page id exists. The value
        // is the tab active at embedding time, for example tabpageap2 for the list built by
        // createNewData, and currentTab is the key PlanListBasePlugin reads.
        view.getViewNoPlugin(listShowParameter.getPageId()).getPageCache().put("currentTab", tab.getCurrentTab());
    }

    /**
     * 页面选中码表数据 回调入口
     * 
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackId = closedCallBackEvent.getActionId();
        IFormView view = getView();
        // Callbacks with other action ids are ignored entirely and do not close this page.
        if (callBackId.equals("selectMould")) {
            // A null return, meaning the list closed without a pick, skips returning data, but the
            // page is still closed below.
            if (closedCallBackEvent.getReturnData() != null) {
                Map<String, String> map = new HashMap<>(4);
                // 获取选中模板数据
                Object returnData = closedCallBackEvent.getReturnData();
                Object primaryKeyValue = null;
                if (returnData instanceof ListSelectedRowCollection) {
                    // Only the first selected row is used, which fits the single-select setting in
                    // showCurrentList.
                    primaryKeyValue = ((ListSelectedRowCollection)returnData).get(0).getPrimaryKeyValue();
                    logger.info("返回的组合识别器方案选中项主键为：{}", primaryKeyValue);
                    map.put("id", primaryKeyValue.toString());
                    // 获取当前tab所属模板类型
                    Map<String, String> infoMap = getCodeAndRelateInfo();
                    String keyCode = infoMap.get("keyCode");
                    Map<String, String> dyObjMap = getPlanName(primaryKeyValue, keyCode);
                    map.put("keyCode", keyCode);
                    map.put("planName", dyObjMap.get("planName"));
                    map.put("planNumber", dyObjMap.get("planNumber"));
                }
                else {
                    // Any other return type aborts with a business exception before
                    // returnDataToParent and close run, so the page stays open.
                    throw new KDBizException(ResManager.loadKDString("未知异常，请联系管理员处理。", "ClassifierPlanListPlugin_002", "ai-cvp-plugin", new Object[] {}));
                }
                // The parent receives, for example, {id=<key>, keyCode=ie, planName=...,
                // planNumber=...}; name and number are empty strings when the record cannot be
                // loaded.
                view.returnDataToParent(map);
            }
            view.close();
        }
    }

    /**
     * 获取主键对应的表单数据的name值
     * 
     * @param primaryKeyValue
     * @param keyCode
     * @return
     */
    private Map<String, String> getPlanName(Object primaryKeyValue, String keyCode) {
        Map<String, String> map = new HashMap<>(2);
        String name = "";
        String number = "";
        String formid = "";
        // The preset case falls through into custom, so both load cvp_template; ie sets
        // cvp_ie_mouldplan and then falls into the break under default.
        switch (keyCode) {
            case "preset":
                formid = "cvp_template";
            case "custom":
                formid = "cvp_template";
                break;
            case "ie":
                formid = "cvp_ie_mouldplan";
            default:
                break;
        }
        DynamicObject templateObj = BusinessDataServiceHelper.loadSingle(primaryKeyValue, formid);
        if (templateObj != null) {
            name = templateObj.getString("name");
            number = templateObj.getString("number");
        }
        map.put("planName", name);
        map.put("planNumber", number);
       return map;
    }

    /**
     * 根据当前tab标签key获取的code编码以及对应的关联字段
     * 
     * @return
     */
    private Map<String, String> getCodeAndRelateInfo() {
        Map<String, String> map = new HashMap<>(10);
        Tab tab = getView().getControl(TAB_KEY);
        String currentTab = tab.getCurrentTab();
        // keyCode starts as preset, so an unrecognised tab key still yields preset; for example,
        // tabpageap1 yields custom.
        String keyCode = "preset";
        // 当前激活的tab tabpageap 预设模板 tabpageap1 自定义模板 tabpageap2 信息提取方案
        switch (currentTab) {
            case TAB_KEY_PRESET:
                keyCode = "preset";
                break;
            case TAB_KEY_CUSTOM:
                keyCode = "custom";
                break;
            case TAB_KEY_IEPLAN:
                keyCode = "ie";
                break;
            default:
                break;
        }
        map.put("keyCode", keyCode);
        return map;
    }

    /**
     * 获取对应tab的过滤条件 参数 点击的tab对应的标识值
     * 
     * @return
     */
    private List<QFilter> getFilter(String btn) {
        List<QFilter> qFilters = new ArrayList<>();
        // The preset and custom tabs differ only in isValid (1 versus 0) and in the extra number
        // exclusion on preset. An unmatched key returns an empty list, so no default filter
        // applies.
        switch (btn) {
            case TAB_KEY_PRESET:
                // 已提交的预置模板
                QFilter qFilter = new QFilter("status", "=", "B");
                qFilters.add(qFilter);
                // 预置
                QFilter isPresetFilter = new QFilter("isValid", "=", "1");
                qFilters.add(isPresetFilter);
                // 与抽取模板进行绑定
                QFilter bindingdata = new QFilter("bindingdata", "=", "1");
                qFilters.add(bindingdata);
                // 过滤掉预制模板
                QFilter numberFilter = new QFilter("number", "!=", "OPM-GeneralTablePreset");
                qFilters.add(numberFilter);
                break;
            case TAB_KEY_CUSTOM:
                // 自定义
                QFilter custom_status = new QFilter("status", "=", "B");
                qFilters.add(custom_status);
                QFilter custom_isPreset = new QFilter("isValid", "=", "0");
                qFilters.add(custom_isPreset);
                QFilter bdata = new QFilter("bindingdata", "=", "1");
                qFilters.add(bdata);
                break;
            case TAB_KEY_IEPLAN:
                // 识别器-信息提取
                QFilter statusFilter = new QFilter("status", "=", "C");
                qFilters.add(statusFilter);
                break;
        }
        return qFilters;
    }

    /**
     * 钩子事件增加新建模板逻辑
     * 
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        IFormView view = getView();
        // Only the no-op operation addplan is handled: it is not cancelled, and the new-template
        // work goes to CommonUtil with the active tab key.
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing)source;
            String operateKey = donothing.getOperateKey();
            if ("addplan".equals(operateKey)) {
                Tab tab = view.getControl(TAB_KEY);
                String currentTab = tab.getCurrentTab();
                CommonUtil.addNewTemp(view, currentTab);
            }
        }
    }

    /**
     * 监听tab的切换 根据tab标签打开对应的列表
     * 
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // tabpageap 预置模板 tabpageap1 自定义模板 tabpageap2 信息提取
        String tabKey = tabSelectEvent.getTabKey();
        // The preset and custom tabs both list cvp_template_base and differ only in container and
        // filters; the extraction tab overrides the form id.
        String formId = "cvp_template_base";

        switch (tabKey) {
            case TAB_KEY_PRESET:
                // 预置模板
                showList(tabKey, formId, PRESET_TEMPLATE, "预置模板");
                break;
            case TAB_KEY_CUSTOM:
                // 自定义模板
                showList(tabKey, formId, CUSTOM_TEMPLATE, "自定义模板");
                break;
            case TAB_KEY_IEPLAN:
                // 信息提取方案
                formId = "cvp_ie_mouldplan";
                showList(tabKey, formId, IE_PLAN, "信息提取方案");
                break;
            // Unknown tab keys do nothing.
            default:
                break;
        }
    }
}
