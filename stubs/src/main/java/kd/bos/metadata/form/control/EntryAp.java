/*
 * Host stand-in: an entry grid control, bound to an entry entity by its id.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<Object> {

    private final String entryId;

    public EntryAp(String id, String key, String name, String entryId) {
        super(id, key, name);
        this.entryId = entryId;
    }

    public String getEntryId() {
        return entryId;
    }
}
