// Stand-in of the platform's text-area field control.
package kd.bos.form.field;

public class TextAreaEdit extends FieldEdit {
}
