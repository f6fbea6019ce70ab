/*
 * Host stand-in: a page's controller, which the view's plug-ins register with.
 */
package kd.bos.mvc.form;

public interface IFormController {

    void registerListener();
}
