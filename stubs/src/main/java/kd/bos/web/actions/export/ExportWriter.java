/*
 * Host stand-in: writes export rows with POI: title and data rows of a list, the three header rows
 * of a template (captions, keys, "caption # key") and one row per bill.
 */
package kd.bos.web.actions.export;

import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ExportWriter {

    private static void write(Row row, int col, Object value, CellStyle style) {
        row.createCell(col).setCellValue(value == null ? "" : value.toString());
        row.getCell(col).setCellStyle(style);
    }

    public static void writeLine(Workbook wb, Sheet sheet, ExportSheetStyle styles, JSONArray titles, int rowIndex) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < titles.size(); i++) {
            write(row, i, titles.get(i), styles.getTitleStyle());
        }
    }

    public static void writeLine(Workbook wb, Sheet sheet, ExportSheetStyle styles, JSONArray titles, JSONArray data, int rowIndex) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < titles.size() && i < data.size(); i++) {
            write(row, i, data.get(i), styles.getDataStyle());
        }
    }

    public static void writeHeader(Workbook wb, Sheet sheet, ExportSheetStyle styles, List<ExportWriterFormat> formats) {
        Row captions = sheet.createRow(0);
        Row keys = sheet.createRow(1);
        Row both = sheet.createRow(2);
        List<ExportWriterFormat.ExportField> fields = formats.get(0).getFields();
        for (int i = 0; i < fields.size(); i++) {
            write(captions, i, fields.get(i).getCaption(), styles.getTitleStyle());
            write(keys, i, fields.get(i).getKey(), styles.getTitleStyle());
            write(both, i, fields.get(i).getCaption() + " # " + fields.get(i).getKey(), styles.getTitleStyle());
        }
    }

    /**
     * Writes the bill's values in the template's field order on one row and answers 1.
     */
    public static int writeData(Workbook wb, Sheet sheet, ExportSheetStyle styles, JSONObject bill, int rowIndex,
            ExportWriterFormat format, boolean hasAttachment, String fileName, boolean fillParent) {
        Row row = sheet.createRow(rowIndex);
        List<ExportWriterFormat.ExportField> fields = format.getFields();
        for (int i = 0; i < fields.size(); i++) {
            write(row, i, bill.get(fields.get(i).getKey()), styles.getDataStyle());
        }
        return 1;
    }
}
