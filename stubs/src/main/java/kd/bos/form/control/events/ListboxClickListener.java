// Stand-in of the platform's listener ListboxClickListener.
package kd.bos.form.control.events;

public interface ListboxClickListener {
    default void listboxClick(ListboxEvent evt) {
    }
}
