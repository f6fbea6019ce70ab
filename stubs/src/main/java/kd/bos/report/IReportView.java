/*
 * Host stand-in: the view of a report page.
 */
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
}
