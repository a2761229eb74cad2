// Stand-in of the platform's tab: the current page, and the listeners a page selection tells.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> selectListeners = new ArrayList<>();
    private final List<ItemClickListener> itemListeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        selectListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemListeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Makes a page the current one, as a person's click on it does. */
    public void activeTab(String tabKey) {
        currentTab = tabKey;
        view.record("tab", key, tabKey);
        for (TabSelectListener l : new ArrayList<>(selectListeners)) {
            l.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
