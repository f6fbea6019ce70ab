/*
 * Host stand-in: an export template: its fields (key and caption) and its description.
 */
package kd.bos.web.actions.export;

import java.util.ArrayList;
import java.util.List;

public class ExportWriterFormat {

    private List<ExportField> fields = new ArrayList<>();
    private String description;

    public List<ExportField> getFields() {
        return fields;
    }

    public void setFields(List<ExportField> fields) {
        this.fields = fields;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Adds the fields' keys to the list and answers it.
     */
    public List<String> listFields(List<String> keys) {
        for (ExportField field : fields) {
            keys.add(field.getKey());
        }
        return keys;
    }

    public static class ExportField {

        private String key;
        private String caption;

        public ExportField() {
        }

        public ExportField(String key, String caption) {
            this.key = key;
            this.caption = caption;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
