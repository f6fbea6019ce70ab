/*
 * Host stand-in: a runtime control that holds other controls.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }
}
