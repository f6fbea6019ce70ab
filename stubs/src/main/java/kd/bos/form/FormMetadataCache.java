/*
 * Host stand-in: the platform's cache of runtime forms: a form's control tree and its plug-in
 * scripts, by form number.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.FieldAp;

public class FormMetadataCache {

    private static FormMetadata form(String formId) {
        return (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
    }

    /**
     * Tab pages become containers, controls of base-data fields BasedataEdits; a control whose
     * parent is not a container sits at the root.
     */
    public static FormRoot getRootControl(String formId) {
        FormMetadata fm = form(formId);
        FormRoot root = new FormRoot(formId);
        if (fm == null) {
            return root;
        }
        EntityMetadata em = (EntityMetadata) MetadataDao.readRuntimeMeta(fm.getEntityId(), MetaCategory.Entity);
        Map<String, Control> controls = new HashMap<>();
        for (ControlAp<?> ap : fm.getItems()) {
            if (ap instanceof TabPageAp) {
                controls.put(ap.getId(), new Container(ap.getKey()));
            } else if (ap instanceof FieldAp && em != null && em.getItemById(((FieldAp) ap).getFieldId()) instanceof BasedataField) {
                controls.put(ap.getId(), new BasedataEdit(ap.getKey()));
            } else {
                controls.put(ap.getId(), new Control(ap.getKey()));
            }
        }
        for (ControlAp<?> ap : fm.getItems()) {
            Control parent = ap.getParentId() == null ? null : controls.get(ap.getParentId());
            Container holder = parent instanceof Container ? (Container) parent : root;
            holder.getItems().add(controls.get(ap.getId()));
        }
        return root;
    }

    public static String getFormPluginScripts(String formId, String scriptName) {
        FormMetadata fm = form(formId);
        return fm == null ? null : fm.getPluginScripts().get(scriptName);
    }
}
