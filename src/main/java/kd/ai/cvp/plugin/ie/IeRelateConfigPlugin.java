/*
 * Drives an edit form that maps the extraction fields of one or more extraction plans
 * (cvp_ie_mouldplan) onto fields of a chosen business object. The plans picked in mulieplan are
 * loaded into a map keyed by plan id string, where each value is a default TieRelateConfigField.
 * That map also holds the business object's field list under the reserved key "businessFields".
 * From that map the currentmould combo, the entry combos and the entry rows are built. All
 * mappings are kept in the relateconfig JSON string, keyed by plan id. Rows shown on screen belong
 * only to the current plan, so they are written back into that JSON when the current plan is
 * switched and again on save. Saving is cancelled unless the rows pass validRelateInfo.
 */
package kd.ai.cvp.plugin.ie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ai.cvp.entity.ie.TieRelateConfigField;
import kd.ai.cvp.utils.IeUtils;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Form plugin bound to cvp_ie_relateconfig records; the entry grid holds one
 * extraction-field/business-field pair per row.
 */
public class IeRelateConfigPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(IeRelateConfigPlugin.class);
    /**
     * Keys of the map returned by getEntryComboBoxFields, read back in buildEntryAndEntryComboBox.
     */
    private static String MARK_BUSINESS_LIST = "businessList";
    private static String MARK_DISTINGUISH_FIELDS = "distinguishFields";

    /**
     * Entry column holding the extraction field number (an extractNumber value).
     */
    private static String REC_FIELD = "recfield";

    /**
     * Entry column holding the business field key chosen for that row.
     */
    private static String BUSINESS_FIELD = "businessfield";

    private static String keyEntryEntity = "entryentity";

    private static final String keyTbmain = "tbmain";

    private static final String keyRelateConfig = "relateconfig";

    private static final String fieldNumber = "billno";

    private static final String fieldCurrentMould = "currentmould";

    /**
     * Plan number looked up in afterBindData to preselect a plan on stored records that have none.
     */
    private static final String fnumber_ie_plan = "ie_mp_A39B74A5";

    /**
     * Suffix appended to captions of fields that come from a plan's llmentryentity rows.
     */
    private static final String LABEL_LLM = "（大模型提取）";

    private static final String op_save = "save";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbarap = this.getView().getControl(keyTbmain);
        toolbarap.addItemClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The cast assumes the form is always opened as a bill; pkId is null for a new record, so
        // the preset check is skipped then.
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        Object pkId = billShowParameter.getPkId();
        if (pkId != null) {
            DynamicObject ieRelateConfigObj = BusinessDataServiceHelper.loadSingle(pkId, "cvp_ie_relateconfig");
            if (ieRelateConfigObj != null) {
                final boolean preset = ieRelateConfigObj.getBoolean("preset");
                // Preset records are switched to view status before opening, so their mapping
                // cannot be edited in this form.
                if (preset) {
                    billShowParameter.setStatus(OperationStatus.VIEW);
                }
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String key = property.getName();
        IFormView view = this.getView();
        ChangeData[] changeSet = e.getChangeSet();
        try {
            // The switch runs once per change entry, so a change that touches several rows repeats
            // the refresh for each one.
            for (ChangeData changeData : changeSet) {
                Object oldValue = changeData.getOldValue();
                switch (key) {
                    case "mulieplan":
                        // A change of plan set rebuilds everything and reselects the first plan as
                        // current.
                        updatePlanConfig(view, true);
                        break;
                    case "businessobj":
                        // Stored mappings refer to the old business object's fields, so they are
                        // wiped before the combos are rebuilt; the current plan is kept.
                        this.getModel().setValue(keyRelateConfig, "");
                        updatePlanConfig(view, false);
                        break;
                    case fieldCurrentMould:
                        // Only a switch from one plan to another saves: the grid still shows the
                        // old plan's rows, so they are stored under the old id before the rebuild
                        // replaces them with the new plan's rows. A first selection, where the old
                        // value is null, triggers nothing here.
                        if (oldValue != null && !changeData.getNewValue().equals(oldValue)) {
                            boolean saveSuc = saveEntryByField(oldValue);
                            if (saveSuc) {
                                updatePlanConfig(view, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (KDBizException kde) {
            logger.error("业务异常，提取关联设置异常。", kde);
            this.getView().showTipNotification(
                    !StringUtils.isEmpty(kde.getMessage()) ? kde.getMessage() : "提取关联设置异常，请联系管理员处理。");
        }
    }

    /**
     * Always returns true after the write-back, so the caller's refresh always runs.
     */
    private boolean saveEntryByField(Object oldValue) {
        updateModelConfigStr(oldValue);
        return true;
    }

    /**
     * Stores the grid rows of one plan into relateconfig, replacing that plan's previous entry and
     * leaving other plans' entries untouched. For example, {"101":…,"102":…} with templateId 102
     * gets only key "102" rewritten. A null id throws. An empty grid returns early, keeping
     * whatever was stored before.
     */
    private void updateModelConfigStr(Object templateId) {
        if (templateId == null) {
            throw new KDBizException("系统异常，请联系管理员");
        }
        //save record field
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(keyEntryEntity);
        //分录为空时不处理。
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }

        // The returned map is keyed by the original templateId object, not its string, which is
        // why the lookup below uses templateId itself.
        Map<Object, Object> relateConfigMap = buildRelateConfigMap(templateId, entryEntity);
        String relateConfigStr = String.valueOf(getModel().getValue(keyRelateConfig));
        String templateIdStr = String.valueOf(templateId);
        if (!StringUtils.isEmpty(relateConfigStr)) {
            JSONObject relateConfigObj = JSON.parseObject(relateConfigStr);
            Object filed = relateConfigObj.get(templateIdStr);
            if (filed != null) {
                relateConfigObj.remove(templateIdStr);
            }
            relateConfigObj.put(templateIdStr, relateConfigMap.get(templateId));
            relateConfigStr = relateConfigObj.toJSONString();
        } else {
            // With nothing stored yet, the JSON starts with only this plan's entry.
            relateConfigStr = JSON.toJSONString(relateConfigMap);
        }
        //更新到relateconfig
        getModel().setValue(keyRelateConfig, relateConfigStr);
        //设置界面变为未修改
        IeUtils.setDataChangeFalse(this.getView(), keyRelateConfig);
    }

    /**
     * Builds a one-entry map from templateId to a TieRelateConfigField named after the plan. Its
     * value list holds a one-pair map per row {recfield: businessfield}, and extractFields holds
     * {extractName: "", extractNumber: recfield}. For rows (T1.amt, price) and (no, null) this
     * gives value [{"T1.amt":"price"},{"no":""}]. A null field becomes "", and a non-numeric id
     * fails Long.parseLong.
     */
    private Map<Object, Object> buildRelateConfigMap(Object templateId, DynamicObjectCollection entryEntity) {
        Map<Object, Object> planConfigMap = new HashMap<>(10);
        TieRelateConfigField relateConfigField = new TieRelateConfigField();
        DynamicObject templateObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(String.valueOf(templateId)), "cvp_ie_mouldplan");
        OrmLocaleValue templateNameLocale = (OrmLocaleValue) templateObj.get("name");
        String templateName = templateNameLocale.getLocaleValue();
        relateConfigField.setName(templateName);
        List<Map<String, String>> list = new ArrayList<>(entryEntity.size());
        List<Map<String, String>> recList = new ArrayList<>(16);
        entryEntity.forEach(entry -> {
            Map<String, String> valueMap = new HashMap<>(10);
            Map<String, String> extractMap = new HashMap<>(10);
            Object recfiled = entry.get(REC_FIELD);
            Object businessfiled = entry.get(BUSINESS_FIELD);
            String recfiledStr = recfiled != null ? String.valueOf(recfiled) : "";
            extractMap.put("extractName", "");
            extractMap.put("extractNumber", recfiledStr);
            recList.add(extractMap);
            valueMap.put(recfiledStr, businessfiled != null ? String.valueOf(businessfiled) : "");
            list.add(valueMap);
        });
        relateConfigField.setValue(list);
        relateConfigField.setExtractFields(recList);
        planConfigMap.put(templateId, relateConfigField);
        return planConfigMap;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        Object source = args.getSource();
        try {
            // Only Save operations are checked; a failed validation or any exception cancels the
            // operation so nothing is persisted.
            if (source instanceof Save) {
                boolean saveResult = doSave();
                if (!saveResult) {
                    args.setCancel(true);
                }
            }
        } catch (Exception e) {
            this.getView().showErrMessage(e.getMessage(), ResManager.loadKDString("提取关联设置异常", "IeRelateConfigPlugin_4", "ai-cvp-plugin"));
            logger.error("提取关联操作异常 " + e.getMessage(), e);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        //保存成功后刷新界面
        if (op_save.equalsIgnoreCase(formOperate.getOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            this.getView().updateView();
        }
    }

    /**
     * Order matters: validation first, then the current grid is folded into relateconfig. Only
     * then does prepareToSave count the JSON keys, so the count includes the current plan.
     */
    private boolean doSave() {
        boolean validFlag = validRelateInfo(this.getView(), this.getModel());
        if (!validFlag) {
            return false;
        }
        Object value = getModel().getValue(fieldCurrentMould);
        saveEntryByField(value);
        prepareToSave();
        return true;
    }

    /**
     * Sets relateplannum to the number of plan ids stored in relateconfig, e.g. {"101":…,"102":…}
     * gives 2. It also stamps the current user id, as a string, and the time.
     */
    private void prepareToSave() {
        IDataModel model = getModel();
        String relateConfigStr = model.getValue(keyRelateConfig).toString();
        RequestContext rc = RequestContext.get();
        JSONObject configMap = JSON.parseObject(relateConfigStr);
        int size = configMap.size();
        model.setValue(keyRelateConfig, relateConfigStr);
        model.setValue("relateplannum", size);
        model.setValue("modifier", String.valueOf(rc.getCurrUserId()));
        model.setValue("modifytime", new Date());
    }

    /**
     * Runs checks in order and stops at the first failure, showing a tip and returning false. The
     * checks are: a current plan is chosen; no other record uses the same business object; the
     * grid has rows; no row has an empty extraction field; at least one row has a business field;
     * and no business field is used by two rows.
     */
    public boolean validRelateInfo(IFormView view, IDataModel model) {
        DynamicObject relateConfigObj = model.getDataEntity();
        String billno = (String) relateConfigObj.get(fieldNumber);
        Object pkValue = relateConfigObj.getPkValue();
        //判断currentmould字段是否等于null
        Object value = model.getValue(fieldCurrentMould);
        if (value == null) {
            view.showTipNotification(billno + ResManager.loadKDString("请先选择“当前信息提取方案名称”并添加关联配置后再保存。", "IeRelateConfigPlugin_8", "ai-cvp-plugin"));
            return false;
        }
        DynamicObject bus = (DynamicObject) model.getValue("businessobj");
        if (bus != null) {
            // The business object's primary key is its entity number string, and that string is
            // also the filter value.
            String businessName = (String) bus.getPkValue();
            //查询是否存在另一个业务对象相同的信息提取配置，如果存在需要提示如下的内容：“该业务对象已配置提取关联设置,请重新选择”
            DynamicObject relateConfigBusObj = getRelateConfigByBusinessObj(businessName);
            // A match on the same business object is allowed only when it is this record itself.
            if (relateConfigBusObj != null && !relateConfigBusObj.getPkValue().equals(pkValue)) {
                view.showTipNotification(ResManager.loadKDString("该业务对象【" + bus.getString("name") + "】已配置提取关联设置,请重新选择", "IeRelateConfigPlugin_6", "ai-cvp-plugin"));
                return false;
            }
        }
        // The plan name is used only in messages, with a fixed fallback when the plan cannot be
        // loaded.
        DynamicObject planObj = BusinessDataServiceHelper.loadSingle(value, "cvp_ie_mouldplan");
        String planName;
        if (planObj != null) {
            planName = planObj.getString("name");
        } else {
            planName = "未知名称";
        }
        DynamicObjectCollection entryentity = model.getEntryEntity(keyEntryEntity);
        //判断是否没有行数
        if (entryentity == null || entryentity.size() == 0) {
            view.showTipNotification("【" + planName + "】方案未配置任何关联配置，请关联配置。");
            return false;
        }
        //判断是否存在提取字段未配置的空行
        long recFieldCount = entryentity.stream().filter(entry -> {
            return entry.get(REC_FIELD) == null || StringUtils.isEmpty(entry.get(REC_FIELD).toString());
        }).count();
        if (recFieldCount > 0) {
            view.showTipNotification("【" + planName + "】方案中存在未配置提取字段的空行，请关联配置或删除该行。");
            return false;
        }
        //判断是否存在业务字段有配置
        long businessfieldCount = entryentity.stream().filter(entry -> {
            return entry.get(BUSINESS_FIELD) != null && !StringUtils.isEmpty(entry.get(BUSINESS_FIELD).toString());
        }).count();
        if (businessfieldCount < 1) {
            view.showTipNotification("【" + planName + "】方案未配置任何业务字段，请关联配置。");
            return false;
        }
        // Caption lists of the business object's fields, used to name duplicated fields in the
        // message.
        List<Map<String, String>> objInfoList = getBusinessFields(this.getModel());
        Set<Object> set = new HashSet<>();
        List<String> nameList = new ArrayList<>(16);
        boolean repeateFlag = false;
        for (DynamicObject obj : entryentity) {
            if (obj.get(BUSINESS_FIELD) != null && !StringUtils.isEmpty(obj.get(BUSINESS_FIELD).toString())) {
                //判断是否存在多条记录填写了同一个业务字段
                boolean add = set.add(obj.get(BUSINESS_FIELD).toString());
                if (!add) {
                    if (objInfoList != null && !objInfoList.isEmpty()) {
                        // Looks up the caption of the duplicated field in the maps whose key is
                        // the field key.
                        List<String> names = objInfoList.stream().filter(objInfo -> objInfo.containsKey(obj.get(BUSINESS_FIELD).toString()))
                                .map(objInfo -> objInfo.get(obj.get(BUSINESS_FIELD).toString()))
                                .collect(Collectors.toList());
                        if (!nameList.contains(names.get(0))) {
                            nameList.add(names.get(0));
                        }
                    }
                    repeateFlag = true;
                }
            }
        }
        if (repeateFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("检测到【" + planName + "】方案中存在业务字段【" + (!nameList.isEmpty() ? String.join(",", nameList) : "") + "】对应多条识别字段，请进行修改后保存", "IeRelateConfigPlugin_2", "ai-cvp-plugin"));
            return false;
        }
        return true;
    }

    /**
     * Finds a relate config whose businessobj equals the given entity number; only id, billno and
     * description are loaded.
     */
    private DynamicObject getRelateConfigByBusinessObj(String businessName) {
        QFilter filter = new QFilter("businessobj", "=", businessName);
        QFilter[] filters = {filter};
        String selectFields = "id,billno,description";
        return BusinessDataServiceHelper.loadSingle("cvp_ie_relateconfig", selectFields, filters);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        //id为0时不需要设置默认方案。
        DynamicObjectCollection rows = (DynamicObjectCollection) model.getValue("mulieplan");
        // Only stored records, whose id is non-zero, with no plans get the default plan; new
        // records are left empty.
        if (model.getValue("id") != null && Long.parseLong(model.getValue("id").toString()) != 0 && (rows == null || rows.size() == 0)) {
            //方案数据行为空时设置默认方案
            QFilter qFilter = new QFilter("number", "=", fnumber_ie_plan);
            DynamicObject iePlanObj = BusinessDataServiceHelper.loadSingle("cvp_ie_mouldplan", "id", new QFilter[]{qFilter});
            if (iePlanObj != null) {
                // mulieplan is multi-select basedata, so the value is set as an array of primary
                // keys.
                model.setValue("mulieplan", new String[]{iePlanObj.getPkValue().toString()});
            } else {
                logger.info("未找到默认的信息提取方案...");
            }
        }
        // Rebuilds with current-plan selection, then clears the modified flag so the defaults set
        // here do not mark the form as edited.
        updatePlanConfig(view, true);
        model.setDataChanged(false);
    }

    /**
     * No plans in mulieplan clears the grid and combos; otherwise the entry combos and rows are
     * built from the template map.
     */
    private void updatePlanConfig(IFormView view, boolean isUpdateCurPlan) {
        Map<String, Object> templates = queryTemplateAndBusFields(view);
        boolean buildFlag = structComboBox(view, templates, isUpdateCurPlan);
        //查询模板是否为空
        if (buildFlag) {
            buildEntryAndEntryComboBox(view, templates);
        } else {
            clearComboEdit();
        }
    }

    /**
     * Clears the grid, the current plan and the item lists of all three combo fields.
     */
    private void clearComboEdit() {
        //清空关联配置下拉菜单样式
        getModel().deleteEntryData(keyEntryEntity);
        getModel().setValue(fieldCurrentMould, "");
        ComboEdit currentCombo = this.getView().getControl(fieldCurrentMould);
        currentCombo.setComboItems(new ArrayList<ComboItem>(1));

        ComboEdit recfiled = this.getView().getControl(REC_FIELD);
        recfiled.setComboItems(new ArrayList<ComboItem>(1));

        ComboEdit businessfield = this.getView().getControl(BUSINESS_FIELD);
        businessfield.setComboItems(new ArrayList<ComboItem>(1));
    }

    /**
     * @param view 动态模型和界面对象
     * @param templates 业务字段和方案模板字段的key-value值
     */
    private void buildEntryAndEntryComboBox(IFormView view, Map<String, Object> templates) {
        Map<String, Object> entryMap = getEntryComboBoxFields(view, templates);
        List<Map<String, String>> distinguishFields = (List<Map<String, String>>) entryMap.get(MARK_DISTINGUISH_FIELDS);
        List<Map<String, Object>> businessList = (List<Map<String, Object>>) entryMap.get(MARK_BUSINESS_LIST);
        //判断entryMap是否存在，值为空表明没有维护字段说明不用处理
        if (businessList == null || distinguishFields == null || distinguishFields.isEmpty()) {
            return;
        }
        // Combo items are set before values are written. fillValue reads relateconfig before
        // updateModelRelateConfig rewrites it, so saved rows load first.
        setEntryComboBox(view, distinguishFields, businessList);

        fillValue(view, distinguishFields);

        updateModelRelateConfig(view, templates);
    }

    /**
     * Reconciles relateconfig with the selected plans. Entries of plans still selected are kept,
     * newly selected plans get default entries, and entries of plans no longer selected are
     * dropped. For example, stored {101,102} with plans 102 and 103 selected yields {102 stored,
     * 103 default}. A size of 1 means the map holds only "businessFields", i.e. no plans.
     */
    private void updateModelRelateConfig(IFormView view, Map<String, Object> templates) {
        IDataModel model = view.getModel();
        Object value = model.getValue(keyRelateConfig);
        if (null != value && !StringUtils.isEmpty(String.valueOf(value))) {
            //存在方案时，更新方案的优先级，更新value值
            if (templates.size() > 1) {
                // Plan ids are every key except the reserved "businessFields" key.
                List<String> templateIds = templates.entrySet().stream().filter(ent -> !"businessFields".equals(ent.getKey())).map(ent -> String.valueOf(ent.getKey())).collect(Collectors.toList());

                JSONObject modelObj = JSON.parseObject(String.valueOf(value));
                //获取目前存在的ID
                List<String> inIds = templateIds.stream().filter(tid -> modelObj.get(tid) != null).collect(Collectors.toList());
                //排除存在的Id,获取目前不存在set条件
                templateIds.removeAll(inIds);
                List<Map.Entry<String, Object>> inEntry = modelObj.entrySet().stream().filter(entry -> inIds.contains(String.valueOf(entry.getKey()))).collect(Collectors.toList());
                JSONObject jsonObject = new JSONObject();
                templateIds.forEach(tid -> {
                    Object template = templates.get(tid);
                    jsonObject.put(tid, template);
                });
                //交换排序
                inEntry.forEach(entry -> {
                    jsonObject.put(entry.getKey(), entry.getValue());
                });
                // Values written here for new plans are TieRelateConfigField objects, serialized
                // by fastjson.
                model.setValue(keyRelateConfig, jsonObject.toJSONString());
                //没有方案的情况，设置relateconfig为空
            } else {
                model.setValue(keyRelateConfig, StringUtils.getEmpty());
            }
        } else {
            //存在方案时，更新relateconfig的值
            if (templates.size() > 1) {
                // With nothing stored, every selected plan starts from its default entry, and the
                // seed is not counted as a user change.
                Map<Object, Object> tempMap = new HashMap<Object, Object>(templates.size() - 1);
                templates.entrySet().stream().forEach(e -> {
                    if (!"businessFields".equals(e.getKey())) {
                        tempMap.put(e.getKey(), e.getValue());
                    }
                });
                model.setValue(keyRelateConfig, JSON.toJSONString(tempMap));
                model.setDataChanged(false);
            }
        }
    }

    /**
     * 填充记录字段和业务字段的值为默认标记
     */
    private void fillValue(IFormView view, List<Map<String, String>> distinguishFields) {
        // Recreates the grid for the current plan. If relateconfig has an entry for it with a
        // non-empty value list, there is one row per stored pair; otherwise there is one row per
        // extraction field with an empty business field. The current plan must be set, since its
        // id is read with toString.
        IDataModel model = view.getModel();
        model.deleteEntryData(keyEntryEntity);
        String relateConfigStr = String.valueOf(model.getValue(keyRelateConfig));
        Object currentTemplateId = model.getValue(fieldCurrentMould);
        int count = 0;
        List<Map<String, String>> value = new ArrayList<>(16);
        if (!StringUtils.isEmpty(relateConfigStr)) {
            JSONObject jsonObject = JSON.parseObject(relateConfigStr);
            Object templateConfigObj = jsonObject.get(currentTemplateId.toString());
            if (templateConfigObj != null) {
                TieRelateConfigField tieRelateConfigField = JSON.parseObject(templateConfigObj.toString(), TieRelateConfigField.class);
                value = tieRelateConfigField.getValue();
                count = value.size();
            }
        }
        count = count == 0 ? distinguishFields.size() : count;
        model.batchCreateNewEntryRow(keyEntryEntity, count);
        for (int i = 0; i < count; i++) {
            // Each stored map is built with one pair, so each row receives one
            // recfield/businessfield pair.
            if (!value.isEmpty()) {
                Map<String, String> map = value.get(i);
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry next = (Map.Entry) iterator.next();
                    model.setValue(REC_FIELD, next.getKey(), i);
                    model.setValue(BUSINESS_FIELD, next.getValue(), i);
                }
            } else {
                model.setValue(REC_FIELD, distinguishFields.get(i).get("extractNumber"), i);
                model.setValue(BUSINESS_FIELD, "", i);
            }
            model.setDataChanged(false);
        }
    }

    /**
     * @param distinguishFields 识别字段的值
     * @param businessList 业务字段的值
     */
    private void setEntryComboBox(IFormView view, List<Map<String, String>> distinguishFields, List<Map<String, Object>> businessList) {
        // Extraction combo items use extractName as caption and extractNumber as value. Business
        // combo items use each map key as value and each map value as caption.
        ComboEdit recCombo = view.getControl(REC_FIELD);
        ComboEdit busCombo = view.getControl(BUSINESS_FIELD);
        //设置识别字段
        List<ComboItem> distList = new ArrayList<>(distinguishFields.size());
        distinguishFields.forEach(disMap -> {
            setDistinguishCombo(distList, disMap);
        });
        recCombo.setComboItems(distList);

        //设置业务字段
        List<ComboItem> busList = new ArrayList<>(businessList.size());
        businessList.forEach(map -> {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry next = (Map.Entry) iterator.next();
                setCombo(busList, next.getValue().toString(), next.getKey().toString());
            }
        });
        busCombo.setComboItems(busList);

    }

    private void setDistinguishCombo(List<ComboItem> list, Map<String, String> disMap) {
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(disMap.get("extractName")));
        comboItem.setValue(disMap.get("extractNumber"));
        list.add(comboItem);
    }


    private void setCombo(List<ComboItem> list, String caption, String value) {
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(caption));
        comboItem.setValue(value);
        list.add(comboItem);
    }

    /**
     * @param templates 业务字段和方案模板字段的key-value值
     */
    private Map<String, Object> getEntryComboBoxFields(IFormView view, Map<String, Object> templates) {
        Map<String, Object> resultMap = new HashMap<>(10);
        List<Map<String, Object>> businessList = (List<Map<String, Object>>) templates.get("businessFields");
        resultMap.put(MARK_BUSINESS_LIST, businessList);
        Object value = view.getModel().getValue(fieldCurrentMould);
        TieRelateConfigField tieRelateConfigField = null;
        if (value != null) {
            tieRelateConfigField = (TieRelateConfigField) templates.get(value.toString());
            if (tieRelateConfigField != null) {
                List<Map<String, String>> extractFields = tieRelateConfigField.getExtractFields();
                resultMap.put(MARK_DISTINGUISH_FIELDS, extractFields);
            }
        }
        return resultMap;
    }

    /**
     * @param view 动态模型和界面对象
     * @param templates 业务字段和方案模板字段的key-value值
     * @param isUpdateCurPlan 是否更新当前信息提取方案名称等操作
     */
    private boolean structComboBox(IFormView view, Map<String, Object> templates, boolean isUpdateCurPlan) {
        // Returns false when no plan is selected; otherwise it optionally repopulates the
        // current-plan combo before returning true.
        DynamicObjectCollection rows = (DynamicObjectCollection) view.getModel().getValue("mulieplan");
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        if (isUpdateCurPlan) {
            doStructComboBox(view, templates);
        }
        return true;
    }

    /**
     * @param templates 业务字段和方案模板字段的key-value值
     */
    private void doStructComboBox(IFormView view, Map<String, Object> templates) {
        // 从templates中筛选出方案模板
        if (templates != null && templates.size() > 0) {
            // Keeps only plan entries; the JSON round trip turns each TieRelateConfigField into a
            // JSONObject whose "name" createComboItems reads.
            Map<Object, Object> tempMap = new HashMap<Object, Object>(templates.size() - 1);
            templates.forEach((key, value) -> {
                //排除业务字段 businessFields
                if (!"businessFields".equals(key)) {
                    tempMap.put(key, value);
                }
            });
            if (tempMap.size() > 0) {
                //设置当前方案和当前方案配置
                setComboEdit(view, fieldCurrentMould, JSON.parseObject(JSON.toJSONString(tempMap)));
            }
        }
    }

    /**
     * @param view 动态和界面的模型数据
     * @param currentTemplatePlan currentmould 当前方案字段
     * @param parseObject key为方案模板号，value为方案配置元数据
     */
    private void setComboEdit(IFormView view, String currentTemplatePlan, JSONObject parseObject) {
        List<ComboItem> comboList = createComboItems(parseObject);
        //comboEdit 的数据和动态数据一致才会显示内容。单独的setCaption方或 setValue是不好使的
        ComboEdit comboEdit = view.getControl(currentTemplatePlan);
        comboEdit.setComboItems(comboList);
        //设置 currentmould默认选中第一个
        if (comboList != null && !comboList.isEmpty()) {
            // The first item in the JSON object's iteration order becomes the current plan.
            ComboItem c = comboList.get(0);
            view.getModel().setValue(currentTemplatePlan, c.getValue());
            IeUtils.setDataChangeFalse(view, currentTemplatePlan);
        }
    }

    /**
     * @param config key为方案模板号，value为方案配置元数据
     */
    private List<ComboItem> createComboItems(JSONObject config) {
        if (config == null) {
            return Collections.emptyList();
        }
        Set<Map.Entry<String, Object>> entries = config.entrySet();
        List<ComboItem> list = new ArrayList<>(config.size());
        entries.forEach(entry -> {
            String key = entry.getKey();
            Object value = entry.getValue();
            ComboItem comboItem = new ComboItem();
            JSONObject jsonObject = JSON.parseObject(String.valueOf(value));
            String name = jsonObject.getString("name");
            comboItem.setCaption(new LocaleString(name));
            comboItem.setValue(key);
            list.add(comboItem);
        });
        return list;
    }

    /**
     * @return 业务字段和方案模板字段的key-value值
     */
    private Map<String, Object> queryTemplateAndBusFields(IFormView view) {
        IDataModel model = view.getModel();
        Map<String, Object> templates = new HashMap<>(16);
        setBusinessFields(model, templates);
        DynamicObjectCollection rows = (DynamicObjectCollection) model.getValue("mulieplan");
        setTemplateFields(templates, rows);
        return templates;
    }

    private void setTemplateFields(Map<String, Object> templates, DynamicObjectCollection rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        rows.forEach(row -> setOneTemplateFields(templates, row));

    }

    private void setOneTemplateFields(Map<String, Object> templates, DynamicObject base) {
        // Each mulieplan row holds the selected plan in fbasedataid; the full plan is loaded to
        // read its flags and LLM entries.
        DynamicObject templateObj = BusinessDataServiceHelper.loadSingle(base.getDynamicObject("fbasedataid").getPkValue(), "cvp_ie_mouldplan");
        TieRelateConfigField tieRelateConfigField = getRelateConfigByOneTemplate(templateObj);
        Object pkValue = templateObj.getPkValue();
        templates.put(String.valueOf(pkValue), tieRelateConfigField);
    }

    /**
     * Builds a plan's default config. With commonextract, it adds every enabled, status "C" common
     * extraction record, oldest first. With usellmextract, it then appends each llmentryentity
     * row. With neither flag, the lists stay empty.
     */
    private TieRelateConfigField getRelateConfigByOneTemplate(DynamicObject templateObj) {
        TieRelateConfigField tieRelateConfigField = new TieRelateConfigField();
        OrmLocaleValue templateNameLocale = (OrmLocaleValue) templateObj.get("name");
        String templateName = templateNameLocale.getLocaleValue();
        tieRelateConfigField.setName(templateName);
        List<Map<String, String>> relateList = new ArrayList<>(16);
        List<Map<String, String>> extractFields = new ArrayList<>(16);
        //查询该模板是否启用了通用提取配置
        boolean commonextract = templateObj.getBoolean("commonextract");
        boolean usellmextract = templateObj.getBoolean("usellmextract");
        if (commonextract) {
            QFilter enableFilter = new QFilter("enable", "=", "1");
            QFilter statusFilter = new QFilter("status", "=", "C"); // 仅查询已审核的记录
            DynamicObject[] objCol = BusinessDataServiceHelper.load("cvp_ie_extract_common", "id,extractfield,extractnum,fieldtype,tabnum,tabname,createtime", new QFilter[]{enableFilter, statusFilter}, "createtime asc");
            if (objCol != null && objCol.length > 0) {
                for (DynamicObject obj : objCol) {
                    doBuildRelateConfig(obj, relateList, extractFields, false);
                }
            }
        }
        if (usellmextract) {
            DynamicObjectCollection llmentryentity = templateObj.getDynamicObjectCollection("llmentryentity");
            if (llmentryentity != null && !llmentryentity.isEmpty()) {
                for (DynamicObject obj : llmentryentity) {
                    doBuildRelateConfig(obj, relateList, extractFields, true);
                }
            }
        }
        tieRelateConfigField.setValue(relateList);
        tieRelateConfigField.setExtractFields(extractFields);
        return tieRelateConfigField;
    }

    /**
     * Adds one extraction field to both lists. If table number and table name are both set, the
     * number and caption are qualified. For example, tabnum "T1", extractnum "amt", tabname
     * "Items" and extractfield "Amount" give number "T1.amt" and caption "Items.Amount" (plus the
     * LLM suffix for LLM rows). Otherwise the plain number and field are used, and the value map
     * gets that number with an empty business field.
     */
    private void doBuildRelateConfig(DynamicObject entity, List<Map<String, String>> relateList, List<Map<String, String>> extractFields, boolean isLLMExtract) {
        String extractfield = null;
        DynamicObject fieldtype = null;
        String extractnum = null;
        String tableNum = null;
        String tabName = null;
        if (isLLMExtract) {
            extractfield = entity.getString("llmextractfield");
            fieldtype = entity.getDynamicObject("llmfieldtype");
            extractnum = entity.getString("llmextractnum");
            tableNum = entity.getString("llmtabnum");
            tabName = entity.getString("llmtabname");
        } else {
            extractfield = entity.getString("extractfield");
            fieldtype = entity.getDynamicObject("fieldtype");
            extractnum = entity.getString("extractnum");
            tableNum = entity.getString("tabnum");
            tabName = entity.getString("tabname");
        }

        Map<String, String> extractMap = new HashMap<>(10);
        Map<String, String> map = new HashMap<>(10);
        if (StringUtils.isNotEmpty(tableNum) && StringUtils.isNotEmpty(tabName)) {
            extractMap.put("extractName", tabName.concat(".").concat(extractfield).concat(isLLMExtract ? LABEL_LLM : ""));
            extractMap.put("extractNumber", tableNum.concat(".").concat(extractnum));
            map.put(tableNum.concat(".").concat(extractnum), "");
        } else {
            extractMap.put("extractName", extractfield.concat(isLLMExtract ? LABEL_LLM : ""));
            extractMap.put("extractNumber", extractnum);
            map.put(extractnum, "");
        }
        extractFields.add(extractMap);
        relateList.add(map);
    }

    /**
     * Stored under the reserved key that every plan-id scan skips.
     */
    private void setBusinessFields(IDataModel model, Map<String, Object> templates) {
        List<Map<String, String>> businessFields = getBusinessFields(model);
        templates.put("businessFields", businessFields);
    }

    /**
     * Returns an empty list when no business object is chosen; otherwise it returns IeUtils' field
     * maps, key to caption, for that entity.
     */
    private List<Map<String, String>> getBusinessFields(IDataModel model) {
        MainEntityType busEntityType = getBusinessEntityType(model);
        List<Map<String, String>> businessFields = new ArrayList<>(16);
        if (busEntityType != null) {
            businessFields = IeUtils.getBusinessFieldsList(busEntityType, "cvp_ie_relateconfig");
        }
        return businessFields;
    }

    private MainEntityType getBusinessEntityType(IDataModel model) {
        DynamicObject target = (DynamicObject) model.getValue("businessobj");
        if (target == null) {
            return null;
        }
        // The business object's primary key is an entity number, used to fetch its metadata.
        String entityNumber = (String) target.getPkValue();
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

}
