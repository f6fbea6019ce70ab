/*
 * Host stand-in: a tab page container, which may be set to fill its space.
 */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp<Object> {

    private final boolean bKFull;

    public TabPageAp(String id, String key, String name, boolean bKFull) {
        super(id, key, name);
        this.bKFull = bKFull;
    }

    public boolean isBKFull() {
        return bKFull;
    }
}
