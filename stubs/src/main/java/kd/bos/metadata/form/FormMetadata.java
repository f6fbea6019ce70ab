/*
 * Host stand-in: a form's design metadata: its entity, its controls in order, its plug-in scripts,
 * and the errors of its last runtime build.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;

public class FormMetadata {

    private final String id;
    private final String number;
    private final String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();
    private final Map<String, String> pluginScripts = new HashMap<>();
    private final List<ErrorInfo> buildErrors = new ArrayList<>();
    private EntityMetadata entityMetadata;

    public FormMetadata(String id, String number, String entityId) {
        this.id = id;
        this.number = number;
        this.entityId = entityId;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getEntityId() {
        return entityId;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public Map<String, String> getPluginScripts() {
        return pluginScripts;
    }

    public void bindEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    /**
     * Rebuilds the runtime form: a control without a key cannot be built and is recorded as an
     * error.
     */
    public void buildRuntimeMetadata(String version) {
        buildErrors.clear();
        for (ControlAp<?> item : items) {
            if (StringUtils.isBlank(item.getKey())) {
                buildErrors.add(new ErrorInfo(item.getClass().getSimpleName(), "control " + item.getId() + " has no key"));
            }
        }
    }

    public List<ErrorInfo> getBuildErrors() {
        return buildErrors;
    }
}
