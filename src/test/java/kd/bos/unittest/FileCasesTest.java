/*
 * Runs FileHelperCase through KDUnitTestRunner as a Java-class case, then calls RequestUtil
 * directly to cover the error paths the case never reaches. These cover refused uploads (missing
 * file, forbidden type, oversized file), downloads by path and by attachment id, and export paging
 * as recorded in QueryService's log. hostData registers the example forms and sets one
 * RequestContext before any test runs. Each test that changes a system property or public
 * parameter restores it in a finally block, so later tests see the defaults again.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.unittest.ExampleForms;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.mservice.QueryService;
import kd.bos.mservice.SystemParamService;
import kd.bos.mservice.attachment.AttachmentServiceImpl;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.unittest.example.FileHelperCase;
import kd.bos.unittest.utils.RequestUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J8 to J10: RequestUtil's file, export and PDF helpers as a case calls them, and their error paths.
 */
public class FileCasesTest {

    /**
     * Content of the example ut_upload.txt: 16 three-byte UTF-8 characters plus a newline, 49
     * bytes in all, which is the size the size-limit messages below are expected to report.
     */
    private static final String TEXT = "示例附件：上传到文件服务的文本。\n";

    @BeforeClass
    public static void hostData() {
        ExampleForms.register();
        RequestContext.set(new RequestContext());
    }

    @Test
    public void fileExportAndPdfHelpersWorkFromACase() {
        // Only "clazz" and "type" are set and the runner parameters are empty, so no form view is
        // passed; FileHelperCase extends the without-form base class.
        Map<String, Object> caseMap = new HashMap<>();
        caseMap.put("clazz", FileHelperCase.class);
        caseMap.put("type", KDCase.CasePluginType.javaclass);
        List<KDCaseMethodResult> results = KDUnitTestRunner.run(caseMap, new HashMap<>());
        // One result per @Test method of FileHelperCase; the loop then requires each of them to
        // have completed, and the failure message names the method and its message.
        assertEquals(4, results.size());
        for (KDCaseMethodResult r : results) {
            assertTrue(r.getMethodName() + ": " + r.getMessage(), r.isCompleted());
        }
    }

    @Test
    public void uploadsRefuseMissingFilesForbiddenTypesAndOversizedFiles() throws Exception {
        // A file that cannot be found is reported in the returned JSON with status "error" rather
        // than thrown.
        assertTrue(RequestUtil.upload("no_such_file.txt").contains("\"status\":\"error\""));
        // A relative name that is already stored reports where it stands, not the bare name.
        RequestUtil.upload("ut_upload.txt");
        assertTrue(RequestUtil.upload("ut_upload.txt").contains("\"path\":\"/public/attachment/ixport/ut_upload.txt\""));
        // "exe" is refused with no parameter set. Once forbidfiletype is "doc,ppt", the upper-case
        // "PPT" is refused too, and the message quotes the extension as it was written.
        assertTrue(RequestUtil.uploadFile("setup.exe").contains("不允许上传该文件类型:exe"));
        SystemParamService.setPublicParameter("forbidfiletype", "doc,ppt");
        try {
            assertTrue(RequestUtil.uploadFile("/public/a/notes.PPT").contains("不允许上传该文件类型:PPT"));
        } finally {
            // Setting the parameter to null restores its default for the tests that follow.
            SystemParamService.setPublicParameter("forbidfiletype", null);
        }
        int size = TEXT.getBytes(StandardCharsets.UTF_8).length;
        // With the file-service maximum at 5 and maxuploadsize at 0, the 49-byte file is expected
        // to fail with "附件大小(49)超过最大值(5)限制". With maxuploadsize at 1, the same file is expected to
        // be accepted and its size of 49 reported.
        System.setProperty("bos.fileservice.maxsize", "5");
        try {
            SystemParamService.setPublicParameter("maxuploadsize", 0);
            assertTrue(RequestUtil.uploadFile("ut_upload.txt").contains("附件大小(" + size + ")超过最大值(5)限制"));
            SystemParamService.setPublicParameter("maxuploadsize", 1);
            assertTrue(RequestUtil.uploadFile("ut_upload.txt", getClass()).contains("\"size\":" + size));
        } finally {
            System.clearProperty("bos.fileservice.maxsize");
            SystemParamService.setPublicParameter("maxuploadsize", null);
        }
    }

    @Test
    public void downloadsByPathOrAttachmentAndReportFailures() throws Exception {
        // download(path) is expected to write a file named after the path's last part into the
        // working directory. It is deleted in between so that the attachment download is seen to
        // create it again.
        String path = "/public/attachment/test/ut_upload.txt";
        RequestUtil.upload(path);
        File local = new File("ut_upload.txt");
        try {
            assertTrue(RequestUtil.download(path).contains("\"status\":\"success\""));
            assertEquals(TEXT, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
            local.delete();
            // Registers attachment "A1" of type attachment for the uploaded path, so the id-based
            // download request can resolve it.
            AttachmentServiceImpl.putAttachment(AttachmentType.attachment, "A1", path, "ut_upload.txt");
            Map<String, String> byId = new HashMap<>();
            byId.put("type", "attachment");
            byId.put("id", "A1");
            assertTrue(RequestUtil.download(byId).contains("\"status\":\"success\""));
            assertTrue(local.isFile());
        } finally {
            local.delete();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A path with nothing stored returns a "file not found" message with the path, and an
        // empty request map returns an empty string.
        assertTrue(RequestUtil.download("/public/none.txt", out).contains("file not found: /public/none.txt"));
        assertEquals("", RequestUtil.download(new HashMap<>()));
    }

    @Test
    public void exportsPageThroughTheQueryServiceAndReleaseTheirData() throws Exception {
        // The log is cleared so the whole call sequence below can be compared as one string.
        QueryService.getLog().clear();
        // 2001 rows of list export are expected to take two getExportDataByList pages, 0 and 1,
        // with the flag true on the first and false on the second, followed by one release.
        QueryService.putExportData("big", ExampleForms.exportData(2001));
        Map<String, String> request = new HashMap<>();
        request.put("formid", "ut_bill");
        request.put("filename", "big.xlsx");
        request.put("exportid", "big");
        assertEquals("{}", RequestUtil.export(request));

        QueryService.putExportData("tpl", ExampleForms.exportData(3));
        request.put("exportid", "tpl");
        request.put("templateid", "1001");
        // With a page size of 2, the 3 template rows come in two pages: page 0 holds 2 rows and
        // page 1 holds 1.
        System.setProperty("Export_Page_Size", "2");
        try {
            assertEquals("{}", RequestUtil.export(request));
        } finally {
            System.clearProperty("Export_Page_Size");
        }

        // Adding "type" = "attachment" switches the fetch to getExportAttachment; the 200 rows are
        // expected to take pages 0 and 1.
        QueryService.putExportData("att", ExampleForms.exportData(200));
        request.put("exportid", "att");
        request.put("type", "attachment");
        assertEquals("{}", RequestUtil.export(request));
        assertEquals("[getExportDataByList big ut_bill true 0, getExportDataByList big ut_bill false 1, releaseExportData big ut_bill, "
                + "getExportData tpl ut_bill billno,material.number 0, getExportData tpl ut_bill billno,material.number 1, "
                + "releaseExportData tpl ut_bill, getExportAttachment att ut_bill 0, getExportAttachment att ut_bill 1, "
                + "releaseExportData att ut_bill]", QueryService.getLog().toString());

        // Without formid the export returns the message naming formid or filename as empty;
        // "filename" is still present here.
        request.remove("formid");
        assertTrue(RequestUtil.export(request).contains("单标识(formid)或文件名(filename)为空"));
    }
}
