/*
 * Host stand-in: the root of a page's control tree.
 */
package kd.bos.form.container;

public class FormRoot extends Container {

    public FormRoot(String key) {
        super(key);
    }
}
