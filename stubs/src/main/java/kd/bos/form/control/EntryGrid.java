// Stand-in of the platform's entry grid: selected rows, the rows it shows, and its filter.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private List<Map<String, List<Object>>> filter;

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public void getGridDataByFilter(List<Map<String, List<Object>>> filters) {
        this.filter = filters;
        view.record("filter", key, filters);
    }

    public List<Map<String, List<Object>>> getFilter() {
        return filter;
    }

    /** What the grid shows: its row count. */
    public EntryData getEntryData() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", rows.size());
        return new EntryData(data);
    }
}
