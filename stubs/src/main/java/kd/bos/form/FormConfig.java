/*
 * Host stand-in: the configuration of an opened page, as the form service's getConfig answers it.
 */
package kd.bos.form;

public class FormConfig {

    private String pageId;
    private String formId;

    public FormConfig(String pageId, String formId) {
        this.pageId = pageId;
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getFormId() {
        return formId;
    }
}
