// Stand-in of the platform's label: its text is recorded on the view.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        view.record("label", key, text);
    }
}
