/*
 * Host stand-in: the host's data for the example: one small bill form (ut_bill) with a header, an
 * F7 field, an entry and two operations, and the base-data form its F7 opens (bd_material); the
 * bill's export data sets (exp_list, exp_tpl, exp_att) and template (1001); a PDF report in the
 * file service (REPORT).
 */
package kd.bos.form.unittest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.MetadataService;
import kd.bos.mservice.QueryService;
import kd.bos.web.actions.export.ExportWriterFormat;

public class ExampleForms {

    public static final String BILL = "ut_bill";
    public static final String MATERIAL = "bd_material";
    public static final String REPORT = "/public/attachment/example/ut_report.pdf";

    public static void register() {
        EntityMetadata bill = new EntityMetadata("ut_bill_entity", BILL);
        BillEntity head = new BillEntity("head", BILL, "测试单");
        head.getOperations().add(new Operation("save", "保存", "save", "47150e89000000ac"));
        head.getOperations().add(new Operation("submit", "提交", "submit", "47156aff000000ac"));
        bill.getItems().add(head);
        bill.getItems().add(new Field("billno", "billno", "单据编号").setDefValue("新单据").setMustInput(true).setParentId("head"));
        bill.getItems().add(new Field("remark", "remark", "备注").setDefValue("无").setParentId("head"));
        bill.getItems().add(new CheckBoxField("checked", "checked", "已检查").setDefValue(Boolean.TRUE).setParentId("head"));
        bill.getItems().add(new BasedataField("material", "material", "物料").setBaseEntityId(MATERIAL).setParentId("head"));
        bill.getItems().add(new EntryEntity("entry", "entryentity", "分录").setParentId("head"));
        bill.getItems().add(new Field("qty", "qty", "数量").setDefValue(1).setParentId("entry"));
        MetadataDao.save(bill);

        FormMetadata billForm = new FormMetadata("ut_bill_form", BILL, bill.getId());
        billForm.getItems().add(new TabPageAp("tab", "tabpageap", "基本信息", false));
        billForm.getItems().add(new FieldAp("billno_ap", "billno", "单据编号", "billno").setParentId("tab"));
        billForm.getItems().add(new FieldAp("remark_ap", "remark", "备注", "remark").setParentId("tab"));
        billForm.getItems().add(new FieldAp("checked_ap", "checked", "已检查", "checked").setParentId("tab"));
        billForm.getItems().add(new FieldAp("material_ap", "material", "物料", "material").setParentId("tab"));
        billForm.getItems().add(new EntryAp("entry_ap", "entryentity", "分录", "entry").setParentId("tab"));
        billForm.getItems().add(new FieldAp("qty_ap", "qty", "数量", "qty").setParentId("entry_ap"));
        billForm.getPluginScripts().put("ut_bill_plugin",
                "var plugin = new UnitTestPlugin();\nfunction greet(name) { return '你好,' + name; }\n");
        MetadataDao.save(billForm);

        EntityMetadata material = new EntityMetadata("bd_material_entity", MATERIAL);
        material.getItems().add(new BaseEntity("mhead", MATERIAL, "物料"));
        material.getItems().add(new Field("number", "number", "编码").setParentId("mhead"));
        MetadataDao.save(material);
        FormMetadata materialForm = new FormMetadata("bd_material_form", MATERIAL, material.getId());
        materialForm.getItems().add(new FieldAp("number_ap", "number", "编码", "number"));
        MetadataDao.save(materialForm);

        for (String exportId : new String[]{"exp_list", "exp_tpl", "exp_att"}) {
            QueryService.putExportData(exportId, exportData(3));
        }
        ExportWriterFormat format = new ExportWriterFormat();
        format.getFields().add(new ExportWriterFormat.ExportField("billno", "单据编号"));
        format.getFields().add(new ExportWriterFormat.ExportField("material.number", "物料"));
        format.setDescription("按模板填写单据编号和物料");
        MetadataService.putExportTemplate(1001L, Arrays.asList(format));
        storeReport();
    }

    /**
     * Bills B1…Bn of the example bill, each with one attachment.
     */
    public static QueryService.ExportData exportData(int bills) {
        QueryService.ExportData data = new QueryService.ExportData();
        data.keys.addAll(Arrays.asList("billno", "material.number"));
        data.captions.addAll(Arrays.asList("单据编号", "物料"));
        for (int i = 1; i <= bills; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("billno", "B" + i);
            row.put("material.number", "M" + i);
            row.put("attachPkId", "att" + i);
            data.rows.add(row);
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("pkId", "att" + i);
            attachment.put("name", "B" + i + ".txt");
            attachment.put("url", "/public/attachment/example/B" + i + ".txt");
            List<Map<String, Object>> attachments = new ArrayList<>();
            attachments.add(attachment);
            data.attachs.add(attachments);
        }
        return data;
    }

    private static void storeReport() {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(72, 700);
                content.showText("Bill report B1");
                content.newLineAtOffset(0, -20);
                content.showText("Total 3 bills");
                content.endText();
            }
            document.save(out);
            FileServiceFactory.getAttachmentFileService().upload(new FileItem("ut_report.pdf", REPORT, new ByteArrayInputStream(out.toByteArray())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (KDException e) {
            if (!e.getMessage().startsWith("file is already exist")) {
                throw e;
            }
        }
    }
}
