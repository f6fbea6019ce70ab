/*
 * Example case without a form: RequestUtil's file, export and PDF helpers on the host's example
 * data (examples/resources/ut_upload.txt, the bill's export data and template, the PDF report).
 */
package kd.bos.unittest.example;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.ExampleForms;
import kd.bos.form.unittest.TestMethod;
import kd.bos.mservice.QueryService;
import kd.bos.unittest.AbstractJUnitTestWithOutFormPlugIn;
import kd.bos.unittest.utils.RequestUtil;
import kd.bos.url.UrlService;

import org.junit.Test;

public class FileHelperCase extends AbstractJUnitTestWithOutFormPlugIn {

    private static final String UPLOADED = "/public/attachment/example/ut_upload.txt";

    @Test
    @TestMethod(1)
    @DisplayName("上传与下载")
    public void uploadAndDownload() throws Exception {
        // upload returns JSON whose status is "success" and whose path equals the absolute path
        // given.
        JSONObject up = JSON.parseObject(RequestUtil.upload(UPLOADED));
        assertEquals("success", up.getString("status"));
        assertEquals(UPLOADED, up.getString("path"));
        assertEquals("success", JSON.parseObject(RequestUtil.upload(UPLOADED, getClass())).getString("status"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // download writes the file into out and returns a JSON status; the third argument is
        // passed as the user agent.
        assertTrue(RequestUtil.download(UPLOADED, out, "Mozilla/5.0").contains("\"status\":\"success\""));
        assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).startsWith("示例附件"));
    }

    @Test
    @TestMethod(2)
    @DisplayName("临时文件链接")
    public void uploadFileLink() {
        // uploadFile returns a temporary link under the domain context URL's "/tempfile/" carrying
        // a "kdcs=" parameter. The reported size is the text's 49 UTF-8 bytes: 16 three-byte
        // characters plus a newline.
        JSONObject link = JSON.parseObject(RequestUtil.uploadFile("ut_upload.txt"));
        assertEquals("success", link.getString("status"));
        assertTrue(link.getString("url"), link.getString("url").startsWith(UrlService.getDomainContextUrl() + "/tempfile/"));
        assertTrue(link.getString("url"), link.getString("url").contains("kdcs="));
        assertEquals("示例附件：上传到文件服务的文本。\n".getBytes(StandardCharsets.UTF_8).length, link.getIntValue("size"));
    }

    @Test
    @TestMethod(3)
    @DisplayName("列表与模板引出")
    public void export() throws Exception {
        // The URL and map forms of export both return "{}" on success; the map adds a template id
        // and "fillparent".
        assertEquals("{}", RequestUtil.export("http://localhost:8080/ierp/export.do?formid=ut_bill&filename=list.xlsx&exportid=exp_list"));
        Map<String, String> request = new HashMap<>();
        request.put("formid", ExampleForms.BILL);
        request.put("filename", "bill.xlsx");
        request.put("exportid", "exp_tpl");
        request.put("templateid", "1001");
        request.put("fillparent", "true");
        assertEquals("{}", RequestUtil.export(request));
        // The template export is expected to fetch exp_tpl's billno and material.number fields as
        // page 0, and both exports to release their data.
        List<String> log = QueryService.getLog();
        assertTrue(log.toString(), log.contains("getExportData exp_tpl ut_bill billno,material.number 0"));
        assertTrue(log.toString(), log.contains("releaseExportData exp_list ut_bill"));
        assertTrue(log.toString(), log.contains("releaseExportData exp_tpl ut_bill"));
    }

    @Test
    @TestMethod(4)
    @DisplayName("读取PDF")
    public void readPdf() {
        List<String> lines = RequestUtil.readPdfByUrl("bos", ExampleForms.REPORT);
        // The title check passes with a count of 1 and fails with 2, as expected for a report that
        // shows "Bill report" once.
        assertTrue(lines.toString(), RequestUtil.checkPdfContent(lines, "Total 3"));
        assertTrue(lines.toString(), RequestUtil.checkPdfContent(lines, "Bill report", 1));
        assertFalse(lines.toString(), RequestUtil.checkPdfContent(lines, "Bill report", 2));
    }
}
