// Stand-in for the host platform's rich text editor control (kd.bos.form.control): keeps its HTML text.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    private String text;

    public RichTextEditor(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
