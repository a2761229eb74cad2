// Stand-in of the platform's listbox: its items, the active one, and the listeners a click tells.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
    private final List<ListboxClickListener> listeners = new ArrayList<>();

    public void addListboxClickListener(ListboxClickListener listener) {
        listeners.add(listener);
    }

    public void addItems(List<ListboxItem> items) {
        view.record("listbox", key, items);
    }

    public void activeItem(String id) {
        view.record("active", key, id);
    }

    /** A click on an item, by a person or a plug-in. */
    public void listboxClick(String id) {
        for (ListboxClickListener l : new ArrayList<>(listeners)) {
            l.listboxClick(new ListboxEvent(this, id));
        }
    }
}
