/*
 * Host stand-in: the cell styles of an export workbook.
 */
package kd.bos.web.actions.export;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportSheetStyle {

    private final CellStyle titleStyle;
    private final CellStyle dataStyle;

    public ExportSheetStyle(Workbook wb) {
        titleStyle = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        titleStyle.setFont(font);
        dataStyle = wb.createCellStyle();
    }

    public CellStyle getTitleStyle() {
        return titleStyle;
    }

    public CellStyle getDataStyle() {
        return dataStyle;
    }
}
