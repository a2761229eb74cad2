// Stand-in of the platform's toolbar: item clicks reach its item listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemListeners.add(listener);
    }

    /** A person's click on one of its items. */
    public void itemClick(String itemKey) {
        for (ItemClickListener l : new ArrayList<>(itemListeners)) {
            l.itemClick(new ItemClickEvent(this, itemKey));
        }
    }
}
