/*
 * Drives the difference-analysis plan bill form, which always opens as a modal and keeps three
 * ignore checkboxes in step with the comma-separated mulignore field. After data is loaded or
 * created, setDefaultValue turns mulignore back into ticked checkboxes. On save, setHideFieldValue
 * writes the ticked footer, header and contents boxes back into that field as the codes 1, 2 and
 * 3. Switching supportentity on seeds an empty entryentity with three default rows, and saving
 * with it off clears the entry. After a successful save the form notifies its parent view and
 * closes.
 */
package kd.ai.cvp.plugin.tda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.cvp.entity.tda.TdaPlanIgnore;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;

/**
 * 差异分析方案表单插件
 **/
public class TdaPlanPlugin extends AbstractBillPlugIn implements ItemClickListener, ClickListener {

    private final static String
            // 保存
            KEY_SAVE = "save",
    ITEM_ADD = "additem",
            ITEM_UPDATE = "updateitem",
            ITEM_DELETE = "deleteitem",

    /**业务数据差异分析工具栏**/
    ITEM_BIZDIFF = "bizdiffitem",
            ITEM_COMMON = "commonitem",

    /**多行文本数据解析**/
    KEY_MULIGNORE = "mulignore",
            ITEM_FOOTERITEM = "footeritem",
            ITEM_HEADERITEM = "headeritem",
            ITEM_CONTENTSITEM = "contentsitem",

            /**业务分录**/
            KEY_ENTRYENTITY = "entryentity",

    KEY_SUPPORTENTITY = "supportentity",
            KEY_SHOWLEVEL2 = "showlevel2";

    private static Log logger = LogFactory.getLog(TdaPlanPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 弹窗
        OpenStyle openStyle = e.getFormShowParameter().getOpenStyle();
        // The show type is overwritten before the form opens, so every opening of this bill
        // becomes a modal dialog, whatever style the caller passed.
        openStyle.setShowType(ShowType.Modal);
    }

    @Override
    public void afterLoadData(EventObject e) {

        IDataModel model = this.getModel();

        // 设置默认值
        this.setDefaultValue(model);
    }

    /**
     * Builds three detached rows of the entry's own type that only carry difftype and showname
     * values; they are never added to the model, and createDefaultEntryRows copies their values
     * into real rows.
     */
    private List<DynamicObject> createDefaultEntryRow(){
        List<DynamicObject> objs = new ArrayList<>(16);
        EntryProp entryProp = (EntryProp) this.getModel().getDataEntityType().getProperties().get(KEY_ENTRYENTITY);
        EntryType entryType = (EntryType) entryProp.getItemType();

        // 创建第一行
        DynamicObject row = new DynamicObject(entryType);
        row.set("difftype", "total");
        row.set("showname", "全部");
        objs.add(row);

        // 创建第二行
        DynamicObject row2 = new DynamicObject(entryType);
        row2.set("difftype", "entityDiff");
        row2.set("showname", "要素差异");
        objs.add(row2);

        // 创建第三行
        DynamicObject row3 = new DynamicObject(entryType);
        row3.set("difftype", "commonDiff");
        row3.set("showname", "普通差异");
        objs.add(row3);
        return objs;
    }

    /**
     * Runs after load and after new-data creation, and ends by clearing the changed flag, so
     * ticking boxes from stored data does not count as a user edit.
     */
    private void setDefaultValue(IDataModel model){
        DynamicObject planObj = model.getDataEntity();

        // 多行字段处理
        String mulIgnore = planObj.getString(KEY_MULIGNORE);
        // An empty mulignore skips the parsing and leaves every ignore checkbox at its loaded
        // value.
        if (StringUtils.isNotEmpty(mulIgnore)){

            // For example "1,3," splits into "1" and "3", because split drops the trailing empty
            // piece and the filter drops inner empty pieces such as in "1,,3". The result is [1,
            // 3], and TdaPlanIgnore maps those codes to the checkbox keys that are then set to
            // true.
            List<Integer> ignoreList = Arrays.stream(mulIgnore.split(","))
                    .filter(StringUtils::isNotEmpty)
                    .map(Integer::parseInt)
                    .collect(Collectors.toList());

            List<String> ignoreKeys = TdaPlanIgnore.getKeyListByValue(ignoreList);
            if (!ignoreKeys.isEmpty()){
                for (String ignoreKey : ignoreKeys) {
                    model.setValue(ignoreKey,true);
                }
            }
        }

        // 设置页面数据未改变
        model.setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String key = property.getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (ChangeData changeData : changeSet) {
            // 启用业务分录
            if (key.equals(KEY_SUPPORTENTITY)) {
                // 有无数据分录
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
                // Rows are seeded only when supportentity switches to true and the entry is empty,
                // so turning it off and on again never duplicates existing rows; a false or
                // non-Boolean value does nothing.
                if (changeData.getNewValue() instanceof Boolean
                        && changeData.getNewValue().equals(Boolean.TRUE)
                        // 分录数量为0时，给分录设置默认值
                        && entryEntity.size() == 0) {
                    // 给分录创建 3行默认值
                    this.createDefaultEntryRows();
                }
            }
        }
    }


    private void createDefaultEntryRows(){
        IDataModel model = getModel();

        // 设置默认值
        List<DynamicObject> defaultEntryRow = this.createDefaultEntryRow();
        // The rows are created first and then filled by index 0 to 2. This lines up with the new
        // rows because the only caller runs this when the entry is empty.
        model.batchCreateNewEntryRow(KEY_ENTRYENTITY, defaultEntryRow.size());

        // 设置默认值
        for (int i = 0; i < defaultEntryRow.size(); i++) {
            DynamicObject object =  defaultEntryRow.get(i);
            if (object != null){
                // 差异类型
                model.setValue("difftype", object.getString("difftype"),i);
                // 显示名称
                model.setValue("showname", object.getString("showname"),i);

            }
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterBindData(e);

        BillModel model = (BillModel) e.getSource();
        setDefaultValue(model);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();

        IDataModel model = this.getModel();
        try {
            // 保存
            if (source instanceof Save) {
                // 校验隐藏的字段的值，并设置到指定字段
                if (model.getValue(KEY_SUPPORTENTITY).equals(Boolean.FALSE)){
                    model.deleteEntryData(KEY_ENTRYENTITY);
                }
                this.setHideFieldValue(model);
            }
        } catch (Exception e) {
            logger.error("差异分析方案保存校验异常，请联系管理员处理。", e);
            this.getView().showErrorNotification(ResManager
                    .loadKDString("差异分析方案保存异常，请联系管理员处理。",
                            "TdaPlanPlugin_001",
                            "ai-cvp-plugin"));
            args.setCancel(true);
        }
    }

    /**
     * Writes the checkbox states as codes; for example, footer and contents ticked gives "1,3,",
     * and none ticked gives an empty string. setDefaultValue's parsing accepts the trailing comma.
     * Each value is cast to Boolean, so an empty checkbox value throws, and beforeDoOperation
     * catches that and cancels the save.
     */
    private void setHideFieldValue(IDataModel model){
        Object footerValue = model.getValue(ITEM_FOOTERITEM);
        Object headerValue = model.getValue(ITEM_HEADERITEM);
        Object contentValue = model.getValue(ITEM_CONTENTSITEM);

        StringBuilder ignoreSb = new StringBuilder();
        if ((Boolean) footerValue){
            ignoreSb.append("1,");
        }
        if ((Boolean) headerValue){
            ignoreSb.append("2,");
        }
        if ((Boolean) contentValue){
            ignoreSb.append("3,");
        }
        model.setValue(KEY_MULIGNORE,ignoreSb.toString());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // 保存
        if (KEY_SAVE.equals(operateKey) && args.getOperationResult() != null
                //判断操作是否成功
                && args.getOperationResult().isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {

                parentView.showSuccessNotification(ResManager
                        .loadKDString("保存成功",
                                "TdaPlanPlugin_002",
                                "ai-cvp-plugin"));
            }

            // The view closes even when there is no parent view to notify.
            this.getView().close();
        }
    }

}
