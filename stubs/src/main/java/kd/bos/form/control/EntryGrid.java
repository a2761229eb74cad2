// Stand-in of the platform's entry grid: selected rows, the rows it shows, and its filter.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private List<DynamicObject> shown;

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public void getGridDataByFilter(List<Map<String, List<Object>>> filters) {
        shown = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(key)) {
            boolean kept = true;
            for (Map<String, List<Object>> f : filters) {
                String text = row.getString(String.valueOf(f.get("FieldName").get(0)));
                kept &= String.valueOf(f.get("Value").get(0)).equals(text == null ? "" : text);
            }
            if (kept) {
                shown.add(row);
            }
        }
        view.record("filter", key, filters);
    }

    /** A row added to the entry: the grid shows it under any filter, and selects it. */
    public void added(int row) {
        if (shown != null) {
            shown.add(view.getModel().getEntryEntity(key).get(row));
        }
        selectRows(row);
    }

    /** What the grid shows: its row count (the rows its filter kept and those added since). */
    public EntryData getEntryData() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        int count = 0;
        for (DynamicObject row : rows) {
            if (shown == null || shown.contains(row)) {
                count++;
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", count);
        return new EntryData(data);
    }
}
