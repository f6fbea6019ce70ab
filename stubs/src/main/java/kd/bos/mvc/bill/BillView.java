/*
 * Host stand-in: the view of a bill page.
 */
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(String pageId, FormShowParameter showParameter, EntityMetadata entity) {
        super(pageId, showParameter, entity);
    }
}
