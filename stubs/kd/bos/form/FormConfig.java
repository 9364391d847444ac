/* Stand-in for the platform class kd.bos.form.FormConfig: a form's caption, app number and entity. */
package kd.bos.form;

public class FormConfig {
    private String caption;
    private String bizAppNumber;
    private String entityTypeId;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
