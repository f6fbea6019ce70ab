/*
 * Host stand-in: the runtime control of a base-data (F7) field.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class BasedataEdit extends Control {

    public BasedataEdit(String key) {
        super(key);
    }
}
