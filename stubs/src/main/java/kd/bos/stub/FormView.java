// Platform stand-in: an open form. It builds its model, controls and plug-ins from the metadata, runs
// the open lifecycle, passes a person's actions to the plug-ins, and records what a person would see.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.CustomControl;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextAreaEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;

public class FormView implements IFormView {
    private final String formId;
    private final JSONObject meta;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final BillModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<Object> listed = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    private FormView(JSONObject meta, FormShowParameter parameter, FormView parent) {
        this.formId = meta.getString("id");
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new BillModel(Metadata.formType(meta), this);
        JSONObject declared = meta.getJSONObject("controls");
        if (declared != null) {
            for (String key : declared.keySet()) {
                Control c = newControl(declared.getString(key));
                c.bind(key, this);
                controls.put(key, c);
            }
        }
        JSONArray names = meta.getJSONArray("plugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(names.getString(i)).newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("插件 " + names.getString(i) + " 无法创建", e);
            }
        }
    }

    private static Control newControl(String type) {
        switch (type) {
            case "Button":
                return new Button();
            case "Label":
                return new Label();
            case "Toolbar":
                return new Toolbar();
            case "EntryGrid":
                return new EntryGrid();
            case "Tab":
                return new Tab();
            case "Listbox":
                return new Listbox();
            case "ComboEdit":
                return new ComboEdit();
            case "TextAreaEdit":
                return new TextAreaEdit();
            case "CustomControl":
                return new CustomControl();
            case "FilterContainer":
                return new FilterContainer();
            default:
                return new Control();
        }
    }

    /** The runner's empty home view: the root that every opened form has above it. */
    static FormView home() {
        JSONObject meta = new JSONObject();
        meta.put("id", "home");
        return new FormView(meta, new FormShowParameter(), null);
    }

    /** Opens a form over a parent, as the platform does: its view, then the open lifecycle. */
    static FormView open(FormShowParameter parameter, FormView parent) {
        JSONObject meta = Metadata.form(parameter.getFormId());
        if (meta == null) {
            parent.record("show", parameter.getFormId(), describe(parameter));
            return null;
        }
        FormView view = new FormView(meta, parameter, parent);
        for (AbstractFormPlugin p : view.plugins) {
            p.preOpenForm(new PreOpenFormEventArgs(parameter));
        }
        parent.record("show", view.formId, describe(parameter));
        Platform.opened(view);
        for (AbstractFormPlugin p : view.plugins) {
            p.initialize();
        }
        for (AbstractFormPlugin p : view.plugins) {
            p.registerListener(new EventObject(view));
        }
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pkId == null || meta.getString("entity") == null ? null
                : Store.get().loadSingle(meta.getString("entity"), pkId);
        if (pkId != null && stored == null) {
            throw new KDBizException("数据不存在：" + meta.getString("entity") + " " + pkId);
        }
        if (stored != null) {
            view.model.setDataEntity(stored);
            for (AbstractFormPlugin p : view.plugins) {
                p.afterLoadData(new EventObject(view.model));
            }
        } else {
            view.model.setDataEntity(new DynamicObject(view.model.getDataEntityType()));
            for (AbstractFormPlugin p : view.plugins) {
                p.createNewData(new BizDataEventArgs(view.model));
            }
            for (AbstractFormPlugin p : view.plugins) {
                p.afterCreateNewData(new EventObject(view.model));
            }
        }
        if (parameter instanceof ListShowParameter) {
            view.list((ListShowParameter) parameter);
        }
        view.bind();
        return view;
    }

    private static JSONObject describe(FormShowParameter parameter) {
        JSONObject d = new JSONObject(true);
        d.put("showType", String.valueOf(parameter.getOpenStyle().getShowType()));
        if (parameter.getOpenStyle().getTargetKey() != null) {
            d.put("targetKey", parameter.getOpenStyle().getTargetKey());
        }
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            d.put("pkId", ((BillShowParameter) parameter).getPkId());
        }
        if (parameter.getStatus() == OperationStatus.VIEW) {
            d.put("status", "VIEW");
        }
        if (parameter instanceof ListShowParameter) {
            d.put("billFormId", ((ListShowParameter) parameter).getBillFormId());
        }
        if (!parameter.getCustomParams().isEmpty()) {
            d.put("params", jsonable(parameter.getCustomParams()));
        }
        return d;
    }

    /** A list form lists the rows of its bill form's data that its filters keep. */
    private void list(ListShowParameter p) {
        JSONObject billMeta = Metadata.form(p.getBillFormId());
        String entity = billMeta == null ? p.getBillFormId() : billMeta.getString("entity");
        JSONArray rows = new JSONArray();
        for (DynamicObject row : Store.get().load(entity, p.getListFilterParameter().getQFilters()
                .toArray(new kd.bos.orm.query.QFilter[0]), null)) {
            listed.add(row.getPkValue());
            JSONObject shown = new JSONObject(true);
            shown.put("id", row.getPkValue());
            for (String key : new String[]{"number", "name"}) {
                if (row.containsProperty(key)) {
                    shown.put(key, row.getString(key));
                }
            }
            rows.add(shown);
        }
        record("list", p.getBillFormId(), rows);
    }

    // ---- what the view records ----

    /** Records one thing a person would see on this view; the caller may add to it. */
    public JSONObject record(String kind, Object subject, Object value) {
        JSONObject r = new JSONObject(true);
        r.put("form", formId);
        r.put(kind, jsonable(subject));
        if (value != null) {
            r.put("value", jsonable(value));
        }
        Platform.record(r);
        return r;
    }

    /** A value as it is recorded: data objects by their values, basedata by key, texts as text. */
    public static Object jsonable(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            if (obj.getDataEntityType().findProperty("fbasedataid") != null) {
                return jsonable(obj.get("fbasedataid"));
            }
            if (!"bd_attachment".equals(obj.getDataEntityType().getName()) && obj.getDataEntityType().findProperty("seq") == null) {
                return obj.getPkValue();
            }
            JSONObject o = new JSONObject(true);
            for (String key : obj.getDataEntityType().getProperties().keySet()) {
                o.put(key, jsonable(obj.get(key)));
            }
            return o;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object item : (Collection<?>) v) {
                a.add(jsonable(item));
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject(true);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.put(String.valueOf(e.getKey()), jsonable(e.getValue()));
            }
            return o;
        }
        if (v instanceof Object[]) {
            return jsonable(java.util.Arrays.asList((Object[]) v));
        }
        return JSON.toJSON(v);
    }

    /** A stored data object as a whole, rows and all, for printing. */
    public static JSONObject whole(DynamicObject obj) {
        JSONObject o = new JSONObject(true);
        for (String key : obj.getDataEntityType().getProperties().keySet()) {
            Object v = obj.get(key);
            if (v instanceof Collection && !(v instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection)) {
                JSONArray rows = new JSONArray();
                for (Object row : (Collection<?>) v) {
                    rows.add(whole((DynamicObject) row));
                }
                o.put(key, rows);
            } else {
                o.put(key, jsonable(v));
            }
        }
        return o;
    }

    // ---- IFormView ----

    public String getFormId() {
        return formId;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmbedded() {
        return parameter.getOpenStyle().getShowType() == ShowType.InContainer;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /** The selected rows of the grid of an entry; none when the entry has no grid. */
    public int[] selectedRows(String entryKey) {
        Control grid = controls.get(entryKey);
        return grid instanceof EntryGrid ? ((EntryGrid) grid).getSelectRows() : new int[0];
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Platform.view(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
        record("sendFormAction", ((FormView) view).formId, null);
    }

    @Override
    public void showTipNotification(String message) {
        record("tip", message, null);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error", message, null);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success", message, null);
    }

    @Override
    public void showErrMessage(String message, String title) {
        record("errMessage", message, title);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        record("visible", keys, visible);
    }

    /**
     * The body is empty here, so nothing is recorded or sent when a plug-in calls this; the
     * platform's updateView instead sends the model's current values to the view's controls in the
     * client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        record("return", data, null);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin p : plugins) {
            p.beforeClosed(e);
        }
        if (e.isCancel()) {
            return;
        }
        closed = true;
        record("close", formId, null);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null) {
            for (AbstractFormPlugin p : parent.plugins) {
                if (p == callBack.getPlugin() || (callBack.getPlugin() == null && p.getClass().getName().equals(callBack.getClassName()))) {
                    p.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
                }
            }
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        open(parameter, this);
    }

    @Override
    public void invokeOperation(String operateKey) {
        operate(operateKey, null);
    }

    // ---- a person's actions ----

    private Control control(String key) {
        Control c = controls.get(key);
        if (c == null) {
            throw new IllegalArgumentException("控件 " + key + " 不存在于 " + formId);
        }
        return c;
    }

    public void propertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin p : plugins) {
            p.propertyChanged(args);
        }
    }

    public void setValue(String key, Object value, Integer row) {
        if (row == null) {
            model.setValue(key, value);
        } else {
            model.setValue(key, value, row);
        }
    }

    public void click(String key) {
        control(key).click();
    }

    public void itemClick(String toolbarKey, String itemKey) {
        ((Toolbar) control(toolbarKey)).itemClick(itemKey);
    }

    public void listboxClick(String key, String itemId) {
        Listbox listbox = (Listbox) control(key);
        listbox.activeItem(itemId);
        listbox.listboxClick(itemId);
    }

    public void activeTab(String key, String page) {
        ((Tab) control(key)).activeTab(page);
    }

    public void selectRows(String gridKey, int... rows) {
        ((EntryGrid) control(gridKey)).selectRows(rows);
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        for (AbstractFormPlugin p : plugins) {
            p.customEvent(new CustomEventArgs(controls.containsKey(key) ? controls.get(key) : this, key, eventName, eventArgs));
        }
    }

    /** On a list form: the chosen rows go back to the parent and the list closes. */
    public void select(List<Object> pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            for (Object shown : listed) {
                if (String.valueOf(shown).equals(String.valueOf(pk))) {
                    rows.add(new ListSelectedRow(shown));
                }
            }
        }
        returnDataToParent(rows);
        close();
    }

    /** An operation: save stores the data, newentry adds a row to the entry, refresh binds again, others only pass. */
    public void operate(String operateKey, String entryKey) {
        FormOperate op = "save".equals(operateKey) ? new Save(operateKey)
                : "newentry".equals(operateKey) ? new FormOperate(operateKey) : new Donothing(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            record("cancelled", operateKey, null);
            return;
        }
        if (op instanceof Save) {
            Store.get().save(model.getDataEntity());
            model.setDataChanged(false);
            record("saved", model.getDataEntityType().getName(), model.getDataEntity().getPkValue());
        } else if ("newentry".equals(operateKey)) {
            int row = model.createNewEntryRow(entryKey);
            Control grid = controls.get(entryKey);
            if (grid instanceof EntryGrid) {
                ((EntryGrid) grid).added(row);
            }
        } else if ("refresh".equals(operateKey)) {
            refresh();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, new OperationResult(true));
        for (AbstractFormPlugin p : plugins) {
            p.afterDoOperation(after);
        }
    }

    /** Refresh: a stored record is loaded again, then the view is bound anew. */
    private void refresh() {
        Object pkId = model.getDataEntity().getPkValue();
        DynamicObject stored = pkId == null || meta.getString("entity") == null ? null : Store.get().loadSingle(meta.getString("entity"), pkId);
        if (stored != null) {
            model.setDataEntity(stored);
            for (AbstractFormPlugin p : plugins) {
                p.afterLoadData(new EventObject(model));
            }
        }
        bind();
    }

    /** Binding the data to the view: beforeBindData, then afterBindData, on every plug-in. */
    private void bind() {
        for (AbstractFormPlugin p : plugins) {
            p.beforeBindData(new EventObject(this));
        }
        for (AbstractFormPlugin p : plugins) {
            p.afterBindData(new EventObject(this));
        }
    }

    /** The open child embedded in a container of this view, or null. */
    public FormView embedded(String containerKey) {
        for (FormView v : Platform.views()) {
            if (v.parent == this && !v.closed && v.isEmbedded() && containerKey.equals(v.parameter.getOpenStyle().getTargetKey())) {
                return v;
            }
        }
        return null;
    }

    FormView parent() {
        return parent;
    }
}
