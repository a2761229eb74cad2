/*
 * A form plugin for editing an extraction scheme. A listbox lists the common-fields item (id "1")
 * and up to five tables (ids "2" to "6"), and the single entry grid llmentryentity holds the rows
 * of all of them, told apart by llmtabnum: empty for common fields and "tN" for the table whose
 * listbox id is N+1. The listbox items and the selected item are kept as JSON in the page cache,
 * and every handler reads them back from there. beforeBindData builds the listbox, and
 * listboxClick records the selection and filters the grid. The add and remove buttons edit the
 * cached list, new rows are tagged with the current table, and the Save check enforces per-group
 * limits and fills in missing llmextractnum codes.
 */
package kd.ai.cvp.plugin.ie;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import kd.ai.cvp.utils.CommonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextAreaEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class IeMouldInfoPlugin extends AbstractFormPlugin implements ItemClickListener, ListboxClickListener {
    private static Log logger = LogFactory.getLog(IeMouldInfoPlugin.class);
    /**
     * Toolbar item keys handled in itemClick.
     */
    private static final String TB_TEST = "bar_test";
    private static final String TB_SAVE = "bar_save";
    /**
     * Control keys routed through click; the open/close pair toggles the listgridviewap panel.
     */
    private static final String BTN_OPEN = "btnopen";
    private static final String BTN_CLOSE = "btnclose";
    private static final String BTN_ADDNEWTABLE = "btnnewentry";
    private static final String BTN_DELTABLE = "btndel";
    private static final String ITEM_LISTBOX = "listboxap";

    private static final String BTN_NEWENTRY = "btn_newentry";
    private static final String BTN_DELENTRY = "btn_delentry";

    private static final String LABEL_TABLE_NAME = "llmtable";

    /**
     * Despite the BTN prefix these are text-area keys; clicking either opens the KEY_MODEL form
     * with the key passed as templateName.
     */
    private static final String BTN_DESCRIPTION = "llmexdescription";
    private static final String BTN_OUTPUT = "llmoutput";

    /**
     * Form id opened modally by showTipsView, whose close callback returns to closedCallBack under
     * the action "rewriteTable".
     */
    private static final String KEY_MODEL = "cvp_llm_fprompt";
    private static final String TOOL_KEY = "advcontoolbarap1";

    private static final String KEY_USE_LLM = "usellmextract";

    /**
     * Page-cache keys for the JSON listbox item list and the currently selected item.
     */
    private static final String KEY_LISTBOX_LIST = "page_list_listbox";
    private static final String KEY_LAST_ITEMBOX = "page_lastitembox";

    /**
     * 最大表格数
     * */
    private static final Integer TABLE_COUNT = 5;
    /**
     * 表格最大行数
     * */
    private static final Integer MAX_LLM_TABLE_SIZE = 25;
    /**
     * 普通字段最大行数
     * */
    private static final Integer MAX_LLM_COMMON_SIZE = 70;

    /**
     * Attaches this plugin to the toolbars, buttons, listbox and text areas so that click,
     * itemClick and listboxClick receive their events. Only "tbmain" is null-checked; every other
     * control is expected to exist on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Control tbmain = this.getControl("tbmain");
        if (tbmain != null) {
            ((Toolbar)tbmain).addItemClickListener(this);
        }
        Button openBtn = this.getControl(BTN_OPEN);
        openBtn.addClickListener(this);

        Button closeBtn = this.getControl(BTN_CLOSE);
        closeBtn.addClickListener(this);

        Button addNewEntry = this.getControl(BTN_ADDNEWTABLE);
        addNewEntry.addClickListener(this);

        Button btndel = this.getControl(BTN_DELTABLE);
        btndel.addClickListener(this);

        Listbox listboxap = this.getControl(ITEM_LISTBOX);
        listboxap.addListboxClickListener(this);

        Toolbar toolbar = this.getControl(TOOL_KEY);
        toolbar.addItemClickListener(this);

        TextAreaEdit descEdit = this.getControl(BTN_DESCRIPTION);
        descEdit.addClickListener(this);

        TextAreaEdit outputEdit = this.getControl(BTN_OUTPUT);
        outputEdit.addClickListener(this);
    }

    /**
     * A null or zero id means an unsaved record, which gets only the common-fields item; otherwise
     * the listbox is rebuilt from the tables that saved rows refer to. The cast to long expects
     * the id value to be a Long.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        Object id = model.getValue("id");
        if (id == null || (long) id == 0L) {
            initNewView();
        } else {
            showBizView(model);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Sets this context flag on the model before the grid filter below runs.
        this.getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT",true);
        // Starts every form on the common-fields view, so the grid first shows only rows whose
        // llmtabnum is empty.
        filterEntryData("1");
    }

    private void initNewView() {
        List<ListboxItem> list = new ArrayList<>(16);
        ListboxItem listboxItem = new ListboxItem("1", "普通字段");
        list.add(listboxItem);
        Listbox listbox = this.getControl(ITEM_LISTBOX);
        listbox.addItems(list);

        // Caches the list before the click because listboxClick looks the clicked id up in the
        // cached list and takes its first match.
        this.putNewListbox(list);
        listbox.activeItem(listboxItem.getId());
        listbox.listboxClick(listboxItem.getId());

        this.putCurrentListboxItem(listboxItem);
        // New schemes start with LLM extraction ticked. setDataChanged(false) afterwards keeps
        // this default from counting as a user edit.
        this.getModel().setValue(KEY_USE_LLM,true);

        this.getModel().setDataChanged(false);
    }

    private void putCurrentListboxItem(ListboxItem lastbox){
        this.getPageCache().put(KEY_LAST_ITEMBOX, JSON.toJSONString(lastbox));
    }

    /**
     * Returns null when nothing has been cached yet; removeTable and itemClick check for that.
     */
    private ListboxItem getCurrentListbox(){
        String lastListboxItem = this.getPageCache().get(KEY_LAST_ITEMBOX);
        if (StringUtils.isNotEmpty(lastListboxItem)){
            return JSON.parseObject(lastListboxItem,ListboxItem.class);
        }
        return null;
    }

    private void putNewListbox(List<ListboxItem> list){
        this.getPageCache().put(KEY_LISTBOX_LIST, JSON.toJSONString(list));
    }

    /**
     * Returns an empty list when nothing is cached, in which case getMinNum would hand out id 1.
     */
    private List<ListboxItem> getLastListbox(){
        String lastListboxList = this.getPageCache().get(KEY_LISTBOX_LIST);
        if (StringUtils.isNotEmpty(lastListboxList)){
            return JSON.parseArray(lastListboxList,ListboxItem.class);
        }
        return new ArrayList<>(1);
    }

    /**
     * Panel visibility depends on businessconfig: "A" shows flexpanelap8 and hides flexpanelap13,
     * "B" hides flexpanelap8, and any other value shows an error. A ticked usellmextract then
     * shows flexpanelap13 again, even for "A". The listbox is then rebuilt from the distinct
     * llmtabnum values of the saved rows.
     */
    private void showBizView(IDataModel model) {
        IFormView view = this.getView();
        Object businessconfig = model.getValue("businessconfig");
        if (businessconfig != null) {
            switch (businessconfig.toString()) {
                case "A":
                    view.setVisible(true, "flexpanelap8");
                    view.setVisible(false, "flexpanelap13");
                    Object number = model.getValue("number");
                    // Only the scheme with this exact number also hides flexpanelap11.
                    if (number != null && number.toString().equals("ie_mp_A39B74A5")) {
                        view.setVisible(false, "flexpanelap11");
                    }
                    break;
                case "B":
                    view.setVisible(false, "flexpanelap8");
                    break;
                default:
                    view.showErrorNotification(ResManager.loadKDString("未知文档类型，请联系管理员处理。","IeMouldInfoPlugin_005",
                            "ai-cvp-plugin",
                            new Object[0]));
                    break;
            }

            Object usellmextract = model.getValue(KEY_USE_LLM);
            if (usellmextract != null && Boolean.parseBoolean(usellmextract.toString())) {
                view.setVisible(true, "flexpanelap13");
            }
        }

        DynamicObjectCollection llmentryentity = model.getEntryEntity("llmentryentity");
        // Distinct non-empty table tags; Collectors.toSet gives no order, so the table items below
        // may appear in any order.
        Set<String> tabNumList = llmentryentity.stream()
                .filter(entry -> !StringUtils.isEmpty( entry.getString("llmtabnum")))
                .map(entry -> entry.getString("llmtabnum"))
                .collect(Collectors.toSet());
        // Starts from an empty list, so binding again (for example after a refresh) does not
        // append to the list the page cache holds, then adds the common item and the tables found.
        List<ListboxItem> lastListBox = new ArrayList<>(16);
        ListboxItem commonListItem = new ListboxItem("1", "普通字段");
        lastListBox.add(commonListItem);
        if(!tabNumList.isEmpty()) {
            for (String tabNum : tabNumList) {
                // Turns a tag into a listbox id one above its table number, e.g. "t2": indexOf
                // gives 0, num is "2", the id is "3" and the label is "列表2". A tag without a
                // number after "t" would make parseInt throw.
                int t = tabNum.indexOf("t");
                String num =  tabNum.substring(t + 1);
                String itemIdStr = (Integer.parseInt(num) + 1) + "";
                logger.info("id:{},name:{}",itemIdStr,"表格"+num);
                ListboxItem listboxItem = new ListboxItem(itemIdStr, "列表"+num);
                lastListBox.add(listboxItem);
            }
        }
        this.putNewListbox(lastListBox);

        Listbox listbox = this.getControl(ITEM_LISTBOX);
        listbox.addItems(lastListBox);

        // Selects common fields and records that item as current, matching what afterBindData
        // filters to.
        listbox.activeItem("1");
        listbox.listboxClick("1");
        this.putCurrentListboxItem(commonListItem);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IFormView view = this.getView();
        switch (key) {
            // Open and close are mutually exclusive: each hides itself and shows the other, and
            // only open leaves listgridviewap visible.
            case BTN_OPEN:
                view.setVisible(false, BTN_OPEN);
                view.setVisible(true, "listgridviewap", BTN_CLOSE);
                break;
            case BTN_CLOSE:
                view.setVisible(false, BTN_CLOSE, "listgridviewap");
                view.setVisible(true, BTN_OPEN);
                break;
            case BTN_ADDNEWTABLE:
                addNewTable(view);
                break;
            case BTN_DELTABLE:
                removeTable(view);
                break;
            case BTN_DESCRIPTION:
                showTipsView(view,BTN_DESCRIPTION);
                break;
            case BTN_OUTPUT:
                showTipsView(view,BTN_OUTPUT);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the return from the prompt form opened by showTipsView. The returned JSON carries a
     * field key ("fkey") and its new "value", written into the first selected grid row. This
     * requires a selected row; with none, selectRows[0] throws.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if(closedCallBackEvent.getActionId().equals("rewriteTable")){
            if (closedCallBackEvent.getReturnData() != null){
                Object returnData = closedCallBackEvent.getReturnData();
                Map<String,String> map = JSON.parseObject(returnData.toString(), Map.class);
                String fkey = map.get("fkey");
                String value = map.get("value");
                IDataModel model = this.getModel();
                EntryGrid entryGrid = this.getControl("llmentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                model.setValue(fkey,value,selectRows[0]);
            }
        }
    }

    /**
     * fName is the key of the clicked text area (llmexdescription or llmoutput). It travels as the
     * templateName custom parameter, and the close callback names this class with the action
     * "rewriteTable".
     */
    private void showTipsView(IFormView view,String fName) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(IeMouldInfoPlugin.KEY_MODEL);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();

        customParams.put("templateName",fName);
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "rewriteTable");

        showParameter.setCloseCallBack(closeCallBack);

        view.showForm(showParameter);
    }

    /**
     * Only Save is checked. Any exception from the check cancels the operation; KDBizException
     * messages, such as the field-limit errors thrown in validFieldAndSave, are shown as they are,
     * and anything else gets a generic message.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();

        try {
            if (source instanceof Save) {
                validFieldAndSave(args);
            }
        } catch (Exception e) {
            logger.error("操作异常，操作key:{}",
                    source,
                    e);
            this.getView().showTipNotification(e instanceof KDBizException ? e.getMessage() : ResManager.loadKDString("操作异常，请联系管理员处理。", "IeMouldInfoPlugin_301", "ai-cvp-plugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Removes the selected table: its item leaves the cached list, its rows leave the grid, and
     * the view returns to common fields. The common-fields item ("1") cannot be removed, and
     * nothing happens without a cached selection.
     */
    private void removeTable(IFormView view) {
        List<ListboxItem> list = getLastListbox();
        Listbox listbox = this.getControl(ITEM_LISTBOX);
        ListboxItem currentListboxItem = getCurrentListbox();
        if (currentListboxItem != null) {
            String id = currentListboxItem.getId();
            if(!"1".equals(id)) {
                list.removeIf(item -> item.getId().equals(id));
                this.delEntry(view, id);
                listbox.addItems(list);

                this.putNewListbox(list);
                listbox.activeItem("1");
                listbox.listboxClick("1");
            } else {
                view.showTipNotification(ResManager.loadKDString("“普通字段”无法删除，请重试。", "IeMouldInfoPlugin_003", "ai-cvp-plugin", new Object[0]));
            }
        } else {
            view.showTipNotification(ResManager.loadKDString("请先选中需要删除的表格后再操作。", "IeMouldInfoPlugin_004", "ai-cvp-plugin", new Object[0]));
        }


    }

    /**
     * Maps a listbox id back to its row tag, e.g. id "3" gives "t2", and deletes every grid row
     * carrying that tag. Ids of 1 or less have no table and are refused.
     */
    private void delEntry(IFormView view, String id) {
        if (Integer.parseInt(id) <= 1) {
            view.showErrorNotification("操作异常，系统异常，请联系管理员处理。");
            return;
        }

        String tabNum = "t".concat(Integer.parseInt(id) - 1 + "");
        DynamicObjectCollection llmentryentity = this.getModel().getEntryEntity("llmentryentity");
        int[] rows = llmentryentity.stream()
                .filter(entry -> tabNum.equals( entry.getString("llmtabnum")))
                .map(entry -> entry.getInt("seq") - 1)
                .mapToInt(Integer::intValue)
                .toArray();
        if (rows != null && rows.length > 0) {
            this.getModel().deleteEntryRows("llmentryentity", rows);
        }

    }

    /**
     * Adds a table item under the smallest free id, so ids freed by removeTable are reused. For
     * example, with ids 1, 2 and 4 cached, getMinNum returns 3, giving the label "列表2" and rows
     * tagged "t2".
     */
    private void addNewTable(IFormView view) {
        List<ListboxItem> list = getLastListbox();
        // Six items are the common-fields item plus five tables.
        if (list.size() >= 6) {
            view.showTipNotification(ResManager.loadKDString("自定义提取表格数量不能超过5个,当前已经有5个表格。", "IeMouldInfoPlugin_002", "ai-cvp-plugin", new Object[0]));
            return;
        }
        Integer minNum = this.getMinNum(list);
        if (minNum != null) {
            ListboxItem listboxItem = new ListboxItem(String.valueOf(minNum), "列表" + (minNum - 1));
            list.add(listboxItem);
            Listbox listbox = this.getControl(ITEM_LISTBOX);
            listbox.addItems(list);
            this.putNewListbox(list);
            listbox.activeItem(listboxItem.getId());
            listbox.listboxClick(listboxItem.getId());
        }

    }

    /**
     * Scans candidates 1 to TABLE_COUNT+1 (1 to 6) and returns the first id not in the list, or
     * null when all six are taken. Every cached id must parse as an integer.
     */
    private Integer getMinNum(List<ListboxItem> list) {
        List<Integer> ids = list.stream().map(box -> Integer.parseInt(box.getId())).collect(Collectors.toList());
        for (int i = 0; i < TABLE_COUNT + 1; i++) {
            if (!ids.contains(i + 1)) {
                return i + 1;
            }
        }
        return null;
    }

    /**
     * Each change with a null or unchanged new value is skipped. The rest are dispatched on the
     * field name, and any exception is reported as a generic error for the switch.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String key = property.getName();
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        try {
            ChangeData[] changeSet = e.getChangeSet();

            for (ChangeData changeData : changeSet) {
                // 值无变化时跳过
                if (changeData.getNewValue() == null || changeData.getNewValue().equals(changeData.getOldValue())) {
                    continue;
                }

                switch (key) {
                    case "businessconfig":
                        changeByBizConfig(view, model, changeData);
                        break;
                    case KEY_USE_LLM:
                        changeByUseLLM(view, model, changeData);
                    default:
                        break;
                }
            }
        } catch (Exception e1) {
            view.showErrorNotification(ResManager.loadKDString("系统异常，操作“切换”时发生异常，请联系管理员处理。","IeMouldInfoPlugin_001",
                    "ai-cvp-plugin",
                    new Object[0]));
        }
    }

    /**
     * Compares against Boolean true; any other new value hides the LLM panel.
     */
    private void changeByUseLLM(IFormView view, IDataModel model, ChangeData changeData) {
        if (changeData.getNewValue().equals(true)) {
            view.setVisible(true, "flexpanelap13");
        } else {
            view.setVisible(false, "flexpanelap13");
        }

    }

    /**
     * "A" switches to the contract layout and "B" to the table layout. setDataChanged(false) keeps
     * the values these helpers set from marking the form as edited.
     */
    private void changeByBizConfig(IFormView view, IDataModel model, ChangeData changeData) {
        if (changeData.getNewValue().equals("A")) {
            this.showContractView(view, model);
        } else if (changeData.getNewValue().equals("B")) {
            this.showCommonTableView(view, model);
        }
        model.setDataChanged(false);
    }

    /**
     * Leaves LLM extraction ticked and common extraction unticked, so the save check that one of
     * the two is ticked passes.
     */
    private void showCommonTableView(IFormView view, IDataModel model) {
        view.setVisible(false, "flexpanelap8");
        model.setValue("commonextract", false);
        model.setValue(KEY_USE_LLM, true);
    }

    /**
     * Unticks both extraction options, so the user must tick one before validFieldAndSave lets the
     * save through.
     */
    private void showContractView(IFormView view, IDataModel model) {
        view.setVisible(true, "flexpanelap8");
        view.setVisible(false, "flexpanelap13");
        model.setValue("commonextract", false);
        model.setValue(KEY_USE_LLM, false);
    }


    /**
     * Both branches report errors as tip notifications, falling back to a generic text when the
     * exception has no message.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IDataModel model = this.getView().getModel();
        try {
            switch (evt.getItemKey()) {
                case TB_TEST:
                    DynamicObject dataEntity = model.getDataEntity();
                    Object pkValue = dataEntity.getPkValue();
                    // An unsaved record has primary key 0, and testing needs a stored scheme id
                    // for CommonUtil to build the test form.
                    long id = (long)pkValue;
                    if (id == 0) {
                        throw new KDBizException(ResManager.loadKDString("请先保存后再测试", "IeMouldInfoPlugin_001", "ai-cvp-plugin", new Object[0]));
                    }
                    FormShowParameter testShowParameter = CommonUtil.getTestShowParameter(id);
                    this.getView().showForm(testShowParameter);
                    break;
                case BTN_NEWENTRY:

                    // Runs after the grid has added a row. The first selected row is taken as that
                    // new row, so it is tagged with the current table or removed when over the
                    // limit.
                    EntryGrid entryGrid = this.getControl("llmentryentity");
                    int[] selectRows = entryGrid.getSelectRows();
                    int selectRow = selectRows[0];
                    ListboxItem currentListbox = getCurrentListbox();
                    if (currentListbox != null) {
                        String currentItemId = currentListbox.getId();

                        Object rc = entryGrid.getEntryData().getData().get("rowcount");
                        // The grid's "rowcount" value is compared with the limit; once it exceeds
                        // it (26 for a table, 71 for common fields) the new row is deleted again.
                        int fieldSize = (int)rc;
                        if (Integer.parseInt(currentItemId) > 1) {
                            // 表格
                            if (fieldSize > MAX_LLM_TABLE_SIZE) {
                                getModel().deleteEntryRow("llmentryentity",selectRow);
                                this.getView().showTipNotification(ResManager.loadKDString("超过列表能添加的上限【" + MAX_LLM_TABLE_SIZE + "】字段个数，暂时无法添加。", "IeMouldInfoPlugin_306", "ai-cvp-plugin", new Object[0]));
                                return;
                            }
                            // Tags the new row for the current table, e.g. listbox id "3" gives
                            // tag "t2" and name "表格 2 字段". Common-field rows keep an empty tag,
                            // which the "1" filter matches.
                            int tableId =  Integer.parseInt(currentItemId) - 1;
                            model.setValue("llmtabnum", "t"+tableId,selectRow);
                            model.setValue("llmtabname", "表格 "+tableId+" 字段",selectRow);

                        } else {
                            // 普通字段
                            if (fieldSize > MAX_LLM_COMMON_SIZE) {
                                getModel().deleteEntryRow("llmentryentity",selectRow);
                                this.getView().showTipNotification(ResManager.loadKDString("超过普通字段能添加的上限【" + MAX_LLM_COMMON_SIZE + "】字段个数，暂时无法添加。", "IeMouldInfoPlugin_307", "ai-cvp-plugin", new Object[0]));
                                return;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (KDBizException kde) {
            logger.error("业务异常，操作key:{}",
                    evt.getItemKey(),
                    kde);
            String message = kde.getMessage();
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("操作异常，","IeMouldInfoPlugin_001",
                        "ai-cvp-plugin",
                        new Object[0]);
            }
            this.getView().showTipNotification(message);
        } catch (Exception e) {
            logger.error("操作异常，操作key:{}",
                    evt.getItemKey(),
                    e);
            String message = e.getMessage();
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("操作异常，","IeMouldInfoPlugin_001",
                        "ai-cvp-plugin",
                        new Object[0]);
            }
            this.getView().showTipNotification(message);
        }
    }

    /**
     * 保存前校验
     *
     * @param args
     */
    private void validFieldAndSave(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 判断关键字段必填问题
        Object commonextract = model.getValue("commonextract");
        Object usellmextract = model.getValue(KEY_USE_LLM);
        // Saving is refused when both common extraction and LLM extraction are unticked. If either
        // value is null this check does not apply.
        if (commonextract != null && !Boolean.parseBoolean(commonextract.toString()) && usellmextract != null && !Boolean.parseBoolean(usellmextract.toString())) {
            view.showTipNotification(ResManager.loadKDString("“通用提取字段”或者“大模型自定义提取字段”必须任选一个勾选，才可正常保存提取方案。", "IeMouldInfoPlugin_001", "ai-cvp-plugin", new Object[0]));
            args.setCancel(true);
            return;
        }


        if (usellmextract != null && Boolean.parseBoolean(usellmextract.toString())) {

            DynamicObjectCollection llmentryentity = model.getEntryEntity("llmentryentity");
            // With LLM extraction on, at least one extraction row is required.
            if (llmentryentity == null || llmentryentity.isEmpty()) {
                view.showTipNotification(ResManager.loadKDString("提取字段列表不能为空，请至少添加一行提取字段信息后再保存。", "IeMouldInfoPlugin_003", "ai-cvp-plugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // 先对llmentryentity进行分组
            Map<String, List<DynamicObject>> tabNumGroup = llmentryentity.stream().collect(Collectors.groupingBy(entry -> entry.getString("llmtabnum"),
                    Collector.of(
                            ArrayList::new, // 初始容器
                            List::add, // 累加器
                            (left, right) -> { left.addAll(right); return left; }, // 合并器
                            Collector.Characteristics.CONCURRENT // 允许并发
                    )));

            // 按seq进行排序
            Map<String, List<DynamicObject>> sortedMap = tabNumGroup.entrySet().stream().
                    collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().stream().
                            sorted(Comparator.comparing(obj -> obj.getInt("seq"))).
                            collect(Collectors.toList())));

            sortedMap.forEach((key, value) -> {
                if (!StringUtils.isEmpty(key)) {
                    // Drops the leading "t" for the message, e.g. key "t3" gives "3".
                    String tableN = key.substring(1);
                    if (value.size() > MAX_LLM_TABLE_SIZE) {
                        // Thrown out of the lambda to beforeDoOperation, which shows this message
                        // and cancels the save.
                        throw new KDBizException(ResManager.loadKDString(tableN + "列表最多可添加" + MAX_LLM_TABLE_SIZE + "个字段，请核实后再试。", "IeMouldInfoPlugin_102", "ai-cvp-plugin", new Object[0]));
                    }
                } else {
                    // 普通字段
                    if (value.size() > MAX_LLM_COMMON_SIZE) {
                        throw new KDBizException(ResManager.loadKDString("普通字段最多可添加" + MAX_LLM_COMMON_SIZE + "个字段，请核实后再试。", "IeMouldInfoPlugin_101", "ai-cvp-plugin", new Object[0]));
                    }
                }
            });

            // 对于llmextractnum为空的字段，进行补充llmextractnum为tf1、tf2... cf1、cf2..
            sortedMap.forEach((key, value) -> {
                // Existing code numbers are read after their two-letter prefix, e.g. "tf12" gives
                // 12. Numbering is per group, so two tables can both contain tf1.
                List<Integer> ids = value.stream()
                        .filter(obj -> StringUtils.isNotEmpty(obj.getString("llmextractnum")))
                        .map(obj -> Integer.parseInt(obj.getString("llmextractnum").substring(2)))
                        .sorted()
                        .collect(Collectors.toList());


                for (DynamicObject obj : value) {
                    String llmextractnum = obj.getString("llmextractnum");
                    String llmtabnum = obj.getString("llmtabnum");
                    if(StringUtils.isEmpty(llmextractnum)) {
                        // 为空进行补充赋值
                        int num = getMinNum4Table(ids,key);
                        // The prefix is "tf" for table rows and "cf" for common-field rows.
                        obj.set("llmextractnum", (StringUtils.isNotEmpty(llmtabnum) ? "tf" : "cf") +num);
                        ids.add(num);
                    }
                }
            });
        }
    }
    /**
     * Returns the smallest number from 1 up to the group's limit (25 for a table, 70 for common
     * fields, the latter chosen by an empty key) that is absent from ids. It returns 1 for an
     * empty list and 0 only when every number in range is used.
     */
    private int getMinNum4Table(List<Integer> ids,String tabKey) {
        int maxNum = MAX_LLM_TABLE_SIZE + 1;
        if (StringUtils.isEmpty(tabKey)) {
            maxNum = MAX_LLM_COMMON_SIZE + 1;
        }
        if (ids.isEmpty()) {
            return 1;
        }

        for (int i = 1; i < maxNum; i++) {
            if (!ids.contains(i)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Looks the clicked id up in the cached list and takes its first match, so the id must be
     * cached or get(0) throws. The item then becomes current, the grid is filtered to its rows,
     * and its text becomes the table heading.
     */
    public void listboxClick(ListboxEvent listboxEvent) {

        String itemId = listboxEvent.getItemId();
        List<ListboxItem> list = getLastListbox();
        List<ListboxItem> currentList = list.stream().filter(listboxItem -> listboxItem.getId().equals(itemId)).collect(Collectors.toList());
        ListboxItem currentItem = currentList.get(0);

        this.putCurrentListboxItem(currentItem);

        // 过滤
        this.filterEntryData(currentItem.getId());

        // 设置标题
        Label label = this.getView().getControl(LABEL_TABLE_NAME);
        label.setText(currentItem.getContent());

    }

    /**
     * Builds one filter condition on llmtabnum for the grid: for a table id N greater than 1 the
     * value is "t"+(N-1) (id "4" gives "t3"), and for common fields it is the empty string. Each
     * case uses its own compare code.
     */
    private void filterEntryData(String id) {
        EntryGrid entryGrid = this.getControl("llmentryentity");
        List<Map<String, List<Object>>> filters = new ArrayList<>(16);
        Map<String, List<Object>> map = new HashMap<>(10);
        int index = Integer.parseInt(id);
        List<Object> valueList = new ArrayList<>(16);

        valueList.add("llmtabnum");
        map.put("FieldName", valueList);

        valueList = new ArrayList<>(16);
        if (index > 1) {
            valueList.add("t" + (index - 1));
            map.put("Value", valueList);

            valueList = new ArrayList<>(16);
            valueList.add("67");
            map.put("Compare", valueList);
        } else {
            valueList.add("");
            map.put("Value", valueList);

            valueList = new ArrayList<>(16);
            valueList.add("37");
            map.put("Compare", valueList);
        }

        filters.add(map);


        entryGrid.getGridDataByFilter(filters);
    }


}
