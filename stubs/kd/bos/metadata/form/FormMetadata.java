/* Stand-in for the platform class kd.bos.metadata.form.FormMetadata: names the app owning a form. */
package kd.bos.metadata.form;

public class FormMetadata {
    private String bizappId;

    public FormMetadata(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getBizappId() {
        return bizappId;
    }
}
