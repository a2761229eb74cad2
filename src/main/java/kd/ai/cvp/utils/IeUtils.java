/*
 * Form helpers for information extraction: clearing a form's changed flag after a plugin assigns
 * values, and listing a business object's header fields as one-entry maps of name to localized
 * display name.
 */
package kd.ai.cvp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;

public class IeUtils {

    /**
     * The primary key property name, left out of the field list.
     */
    private static final String KEY_PRIMARY = "id";

    /**
     * 由插件赋值的字段不算用户修改，界面保持未修改状态。
     */
    public static void setDataChangeFalse(IFormView view, String key) {
        // The whole model is marked unchanged; the key plays no part.
        view.getModel().setDataChanged(false);
    }

    /**
     * 业务对象的表头字段，每个字段一项：{字段标识: 显示名称}，不含主键和分录。
     */
    public static List<Map<String, String>> getBusinessFieldsList(MainEntityType entityType, String formId) {
        List<Map<String, String>> fields = new ArrayList<>(16);
        for (IDataEntityProperty property : entityType.getProperties().values()) {
            // Entry properties are skipped, so only header fields remain.
            if (property instanceof EntryProp || KEY_PRIMARY.equals(property.getName())) {
                continue;
            }
            // Order follows the entity's property map, with one single-entry map per field.
            fields.add(Collections.singletonMap(property.getName(), property.getDisplayName().getLocaleValue()));
        }
        return fields;
    }
}
