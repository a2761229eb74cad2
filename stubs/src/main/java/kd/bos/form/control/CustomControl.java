// Stand-in of the platform's custom control: the data a plug-in sends to it is recorded on the view.
package kd.bos.form.control;

public class CustomControl extends Control {
    public void setData(Object data) {
        view.record("custom", key, data);
    }
}
