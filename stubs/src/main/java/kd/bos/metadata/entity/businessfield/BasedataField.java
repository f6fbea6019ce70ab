/*
 * Host stand-in: a base-data (F7) field: the number of the base-data form it picks from and the id
 * of the organisation field it depends on.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    private String baseEntityId;
    private String orgFieldId;

    public BasedataField(String id, String key, String name) {
        super(id, key, name);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public BasedataField setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        return this;
    }

    public String getOrgFieldId() {
        return orgFieldId;
    }

    public BasedataField setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
        return this;
    }
}
