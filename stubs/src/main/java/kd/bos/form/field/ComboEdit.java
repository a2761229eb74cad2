// Stand-in of the platform's combo field control: the items set on it are recorded on the view.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> items = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        Map<String, String> shown = new LinkedHashMap<>();
        for (ComboItem item : this.items) {
            shown.put(item.getValue(), item.getCaption() == null ? null : item.getCaption().getLocaleValue());
        }
        view.record("combo", key, shown);
    }
}
