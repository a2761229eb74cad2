// Stand-in of the platform's label: its text is recorded on the view.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        view.record("label", key, text);
    }

    public String getText() {
        return text;
    }
}
