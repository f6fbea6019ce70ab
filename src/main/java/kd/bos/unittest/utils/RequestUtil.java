/*
 * Test helper that calls platform services on a caller's behalf and returns their results as JSON
 * text. It forwards form actions, PDF reads and export queries to remote services by app id. It
 * moves files between the attachment file service, local streams and the temporary file cache. It
 * also rebuilds export workbooks and attachment bundles from paged query results. The file and
 * export methods catch failures and return a JSON map whose "status" is "success" or "error", with
 * "description" holding the exception message. The two static service fields are shared by every
 * call. Export runs export(url), then export(map), then one of the prepare or download paths, each
 * ending with releaseExportData.
 */
package kd.bos.unittest.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.url.UrlService;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class RequestUtil {

    public static final String SOURCE_PATH = "import_resources/";
    /**
     * An in-process form service instance, so getConfig runs locally instead of going through the
     * dispatcher.
     */
    private static final FormService formService = new FormServiceImpl();
    /**
     * The attachment file service used for downloads, permanent uploads, the list of forbidden
     * extensions and the default upload size limit.
     */
    private static final FileService fileService = FileServiceFactory.getAttachmentFileService();

    /**
     * 批量执行Action
     * 与服务端FormService中的同名方法对应
     * @param appId 应用ID
     * @param pageId 页面标识
     * @param jsonParam 参数
     * @return 执行结果
     */
    public static String batchInvokeAction(String appId,String pageId, String jsonParam) {
        // A blank app id falls back to "bos", so the dispatch always has a target application.
        if (StringUtils.isBlank(appId)) {
            appId = "bos";
        }
        // The page id and raw JSON are passed as the positional arguments of the remote
        // batchInvokeAction, and its string result is returned unchanged.
        return DispatchServiceHelper.invokeBOSServiceByAppId(appId,"FormService","batchInvokeAction",new Object[]{pageId,jsonParam});
    }

    /**
     * 获取配置信息
     *  与服务端FormService中的同名方法对应
     * @param jsonParam
     * @return
     */
    public static String getConfig(String jsonParam) {
        // The JSON text is parsed into a plain Map before being handed to the local form service,
        // so it must be a JSON object, not an array.
        Map<String,Object> paras = SerializationUtils.fromJsonString(jsonParam, Map.class);
        return formService.getConfig(paras);
    }

    /**
     * 根据文件地址下载文件
     * @param params
     * @return
     */
    public static String  download(Map<String,String> params) {
        // A non-blank "path" wins. The type and id pair is used only when path is blank, and the
        // method returns an empty string, not JSON, when neither is usable.
        String path = params.get("path");
        String type = params.get("type");
        String id = params.get("id");
        if (StringUtils.isNotBlank(path)) {
            return download(path);
        }
        //使用type和id下载文件
        if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(id)) {
            // The attachment service resolves the type value and id to a map whose "path" entry is
            // then downloaded like any other url.
            Map<String,Object> map = DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(),"getAttachmentInfoById",new Object[]{AttachmentType.getTypeByValue(type),id});
            String url = map.get("path").toString();
            String saveFileName = map.get("fileName").toString();
            return download(url);
        }
        return "";
    }

    public static String download(String url) {
        // The local name is the text after the last '/', for example "/a/b/report.xlsx" gives
        // "report.xlsx". A url with no slash is used whole, and the file is created relative to
        // the working directory.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File downloadFile = new File(fileName);
        OutputStream out = null;
        Map<String, Object> result = new HashMap();
        try {
            // If the local file cannot be opened, the error is returned as JSON and the file
            // service is never contacted.
            out = new FileOutputStream(downloadFile);
        } catch (FileNotFoundException e) {
            result.put("status", "error");
            result.put("description", e.getMessage());
            return SerializationUtils.toJsonString(result);
        }
        // The user agent comes from the current RequestContext, so a request context must already
        // be set up on this thread.
        return download(url,out,RequestContext.get().getUserAgent());
    }

    public static String download(String url,OutputStream out) {
        return download(url,out,RequestContext.get().getUserAgent());
    }

    /**
     * The stream is always closed in the finally block, even on success, so callers must not write
     * to it afterwards.
     */
    public static String download(String url,OutputStream out,String userAgent) {
        Map<String, Object> result = new HashMap();
        try {
            fileService.download(url,out,userAgent);
            result.put("url",url);
            result.put("status","success");
        } catch (Exception e) {
            result.put("status", "error");
            result.put("description", e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // A failed close overwrites an earlier success status with "error", while the
                // "url" entry stays in the map.
                result.put("status", "error");
                result.put("description", e.getMessage());
            }
        }
        return SerializationUtils.toJsonString(result);
    }

    public static String uploadFile(String path) {
        // Only the file name locates the resource. "/public/x/a.txt" loads "a.txt" from the system
        // class loader root, while the full path still decides where the file is stored.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        try (InputStream in = ClassLoader.getSystemResourceAsStream(fileName);) {
            return uploadFile(fileName, path, in);
        } catch (IOException e) {
            // Failures while closing the resource stream are rethrown unchecked here, unlike the
            // Class-based overload, which declares IOException.
            throw new RuntimeException("上传文件异常", e);
        }
    }

    public static String uploadFile(String path,Class<?> cls) throws IOException {
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        // Uses the given class's loader, for test resources that the system class loader cannot
        // see.
        try (InputStream in = cls.getClassLoader().getResourceAsStream(fileName);) {
            return uploadFile(fileName, path, in);
        }
    }

    /**
     * Any exception thrown while building or caching the item becomes an error JSON result instead
     * of propagating.
     */
    private static String uploadFile(String fileName, String path, InputStream in) {
        Map<String, Object> result = new HashMap();
        // 60*60*2 = 7200, passed to saveAsUrl as the lifetime of the temporary link.
        int timeout = 60*60*2;//两小时
        try {
            String filePath = null;
            // A path starting with '/' is used verbatim. Otherwise the file goes under a fresh
            // 18-character random directory, for example "data.xlsx" becomes
            // "/public/attachment/<random>/data.xlsx", so repeated uploads of one name do not
            // collide.
            if (path.indexOf('/') == 0) {
                filePath = path;
            } else {
                String file = getRandomString(18);
                filePath = "/public/attachment/" + file + "/"+ fileName;
            }

            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            FileItem fileItem = new FileItem(fileName,filePath,in);

            // The extension check runs before the size check, and the reported type is the text
            // after the last dot, so "a.b.EXE" reports "EXE". A name without a dot reports the
            // whole name.
            if (isForbidUpload(fileItem.getFileName())){
                String[] splits = fileItem.getFileName().trim().split("\\.");
                String fileType = splits[splits.length - 1];
                result.put("status", "error");
                String msg = "不允许上传该文件类型:"+fileType;
                result.put("description", msg);
                return SerializationUtils.toJsonString(result);
            }
            // The size is the stream's available() count taken before anything is read. The same
            // value is limit-checked and returned as "size".
            int size = fileItem.getInputStream().available();
            if (!checkMaxSize(size)){
                result.put("status", "error");
                String msg = "附件大小("+ fileItem.getInputStream().available()+")超过最大值("+getMaxSize()+")限制";
                result.put("description", msg);
                return SerializationUtils.toJsonString(result);
            }
            // The stream itself is stored in the temp cache, which returns a relative link. That
            // link is session-encrypted and then prefixed with the domain context URL.
            String tempUrl = cache.saveAsUrl(fileItem.getFileName(), fileItem.getInputStream(),
                    timeout);//生成临时文件的下载链接
            tempUrl = EncreptSessionUtils.encryptSession(tempUrl);
            String address = UrlService.getDomainContextUrl();
            if(!address.endsWith ("/")) {
                address = address + "/";
            }
            tempUrl = address + tempUrl;

            result.put("url",tempUrl);
            result.put("size",size);
            result.put("status","success");

        } catch (Exception e) {
            result.put("status", "error");
            result.put("description", e.getMessage());
        }


        return SerializationUtils.toJsonString(result);
    }

    /**
     * Each position flips a coin between a letter and a digit. Letters flip again between base 65
     * ('A') and 97 ('a') plus 0 to 25, so base 97 with 3 gives 'd'. Digits append 0 to 9 as text.
     */
    private static String getRandomString(int length) {
        StringBuilder val = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            // 输出字母还是数字
            if("char".equalsIgnoreCase(charOrNum)){
                // 输出是大写字母还是小写字母
                int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val.append((char) (random.nextInt(26) + temp));
            }else if("num".equalsIgnoreCase(charOrNum)){
                val.append(random.nextInt(10));
            }
        }

        return val.toString();
    }

    /**
     * Returns true when the extension after the last dot matches, ignoring case, an entry from the
     * file service list or the comma-separated "forbidfiletype" parameter. With the parameter
     * "exe,bat", "Run.BAT" is forbidden.
     */
    private static boolean isForbidUpload(String fileName) {
        List<String> forbiddenFileTpyeList = new ArrayList<>();
        try{
            // A failure fetching the service list is swallowed, so the check then relies only on
            // the system parameter.
            forbiddenFileTpyeList = fileService.getForbiddenExtensions();
        }catch (Exception e){

        }
        Object forbidden =
                DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache", new Object[] {"forbidfiletype"});
        // Only the whole parameter value is trimmed, so each entry between commas is compared
        // exactly as written.
        if(forbidden !=null && StringUtils.isNotEmpty((String)forbidden)){
            forbiddenFileTpyeList.addAll(Arrays.asList(forbidden.toString().trim().split(",")));
        }
        String[] splits =fileName.trim().split("\\.");
        String fileType = splits[splits.length-1];
        long occurCounts = forbiddenFileTpyeList
                .stream()
                .filter(s -> s.equalsIgnoreCase(fileType))
                .count();
        // One or more matching entries, including duplicates, count as forbidden.
        if (occurCounts == 0) {
            return false;
        } else {
            return true;
        }
    }

    private static int getMaxSize(){
        // "maxuploadsize" is read in megabytes, so 10 becomes 10*1024*1024 = 10485760 bytes. The
        // product is int arithmetic and stays exact only up to 2047.
        Object sizeMb =  DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache", new Object[] {"maxuploadsize"});
        if(sizeMb !=null && !"0".equals(sizeMb.toString())){
            int size = (int)sizeMb;
            return size * 1024 *1024;
        }else{
            // A missing parameter or the value "0" falls back to the file service's own upload
            // limit.
            return fileService.getMaxUploadSize();
        }

    }

    private static boolean checkMaxSize(int size) {
        int maxSize = getMaxSize();
        // A size equal to the limit passes, and only a strictly larger size is rejected.
        if (size > maxSize){
            return false;
        }
        return true;
    }

    /**
     * Stores the resource permanently through the file service, unlike uploadFile, which only
     * creates a temporary download link. The resource is again found by its file name alone.
     */
    public static String upload(String path,Class<?> cls) throws IOException{
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        try (InputStream in = cls.getClassLoader().getResourceAsStream(fileName);) {
            return upload(fileName, path, in);
        }
    }

    public static String upload(String path) throws IOException {
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        try (InputStream in = ClassLoader.getSystemResourceAsStream(fileName)) {
            return upload(fileName, path, in);
        }
    }

    /**
     * Returns JSON with the stored "path" on success. Relative paths always map to the same fixed
     * directory, so a second upload of the same name reaches the duplicate branch below.
     */
    private static String upload(String fileName, String path, InputStream in) {
        Map<String, Object> result = new HashMap();
        String filePath = null;
        try {
            if (path.indexOf('/') == 0) {
                filePath = path;
            } else {
                filePath = "/public/attachment/ixport/" + fileName;
            }

            FileItem fileItem = new FileItem(fileName, filePath, in);
            // The path returned by the file service, not the requested one, is reported as "path".
            String ret = fileService.upload(fileItem);

            result.put("path",ret);
            result.put("status","success");

        } catch (Exception e) {
            // A KDException saying the file already exists still counts as success, and reports
            // the stored location.
            if (e instanceof KDException && e.getMessage().contains("file is already exist")) {
                result.put("path",filePath);
                result.put("status","success");
            } else {
                result.put("status", "error");
                result.put("description", e.getMessage());
            }
        }

        return SerializationUtils.toJsonString(result);
    }

    private static Map getUrlParams(String url){
        Map<String,Object> map = new HashMap<>();
        url = url.replace('?',';');
        if(!url.contains(";")){
            return map;
        }
        if (url.split(";").length > 0) {
            // Only the segment after the first separator is parsed, and values are not
            // URL-decoded. A pair without text after '=' throws ArrayIndexOutOfBoundsException.
            String[] arr = url.split(";")[1].split("&");
            for (String s : arr) {
                String key = s.split("=")[0];
                String value = s.split("=")[1];
                map.put(key, value);
            }
            return map;
        } else {
            return map;
        }

    }

    public static String export(String url) throws IOException {
        // Constructing the URL checks the decoded text, so a malformed url throws
        // MalformedURLException, while parameters are still read from the raw string.
        URL theUrl = new URL(URLDecoder.decode(url));
        Map<String,String> request = getUrlParams(url);
        return export(request);
    }

    /**
     * On success the result map stays empty and "{}" is returned. Only missing required fields or
     * a caught exception produce a "status" entry.
     */
    public static String export(Map<String,String> request) throws IOException {

        String type = request.get("type"); // 导出 导出模板 导出附件
        String exportId = request.get("exportid"); // 导出索引
        String templateId = request.get("templateid"); // 导出模版ID
        boolean fillParent = Boolean.parseBoolean(request.get("fillparent")); // 是否同时填写主表数据
        String routeAppId = request.get("routeappid");
        String formId = request.get("formid"); // 单标识
        String fileName = request.get("filename"); // 文件名
        String plugin = request.get("plugin"); // 插件
        String extenddata = request.get("extenddata"); // 扩展数据

        Map<String, Object> result = new HashMap();
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(fileName)) {
            result.put("status", "error");
            result.put("description", "单标识(formid)或文件名(filename)为空");
            return SerializationUtils.toJsonString(result);
        }
        try {
            // Only the exact type "attachment" takes the bundle path, and any other value,
            // including null, builds a workbook.
            if (!"attachment".equals(type)) {
                // The streaming workbook keeps a window of 5000 rows in memory and flushes older
                // rows to compressed temporary files.
                try (SXSSFWorkbook wb = new SXSSFWorkbook(5000)) {
                    wb.setCompressTempFiles(true);
                    SXSSFSheet sheet = wb.createSheet("sheet1");
                    SXSSFSheet tempSheet = null;
                    ExportSheetStyle styles = new ExportSheetStyle(wb);
                    // A template id takes precedence over an export id. With neither, the workbook
                    // gets only an empty "sheet1".
                    if (StringUtils.isNotBlank(templateId)) {
                        // With fillparent, the template header is written to sheet2, its field row
                        // is copied as labels into sheet1, and sheet2 is removed afterwards.
                        if (fillParent) {
                            // 创建临时sheet，用于写入模板表头
                            tempSheet = wb.createSheet("sheet2");
                        }
                        prepareExportData(wb, sheet, styles, routeAppId, formId, exportId, templateId, plugin, extenddata,
                                fileName, tempSheet);
                    } else if (StringUtils.isNotBlank(exportId)) {
                        prepareListData(wb, sheet, styles, routeAppId, formId, exportId);
                    }
                    if (tempSheet != null) { // 移除临时sheet
                        wb.removeSheetAt(wb.getSheetIndex(tempSheet));
                    }
                    // dispose deletes the temporary backing files. try-with-resources then closes
                    // the workbook.
                    wb.dispose();
                }
            } else { // 下载附件(打包)
                downloadAttachment(routeAppId, formId, exportId, fileName);
            }
        } catch (Exception e) {
            result.put("status", "error");
            result.put("description", e.getMessage());
        }
        return SerializationUtils.toJsonString(result);
    }

    private static void prepareListData(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, String routeAppId,
                                        String formId, String exportId) {
        // Rows are fetched 2000 at a time. Titles are requested only while still unknown, and they
        // become row 0.
        int rowCount = 0, pageIndex = 0, pageSize = 2000;
        JSONObject dataAll = null;
        JSONArray dataArr = null;
        JSONArray titles = null;
        boolean hasNextPage = false;
        do { // 分页取前端展示数据迭代
            String dataJson = DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "getExportDataByList", new Object[] {exportId, formId,
                    titles == null, pageIndex, pageSize });
            dataAll = JSON.parseObject(dataJson);
            if (titles == null) {
                titles = JSON.parseArray(dataAll.getString("ListFieldCaptions"));
                ExportWriter.writeLine(wb, sheet, styles, titles, rowCount++); // 导出列表标题行
            }
            if (dataAll.containsKey("hasNextPage")) {
                hasNextPage = dataAll.getBooleanValue("hasNextPage");
            }
            dataArr = dataAll.getJSONArray("Data");
            for (int i = 0; i < dataArr.size(); i++) {
                ExportWriter.writeLine(wb, sheet, styles, titles, dataArr.getJSONArray(i), rowCount++);
            }
            pageIndex++;
        } while (dataArr.size() == pageSize || hasNextPage);
        // The server-side export data is released only after every page succeeds. An exception
        // skips this call.
        DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "releaseExportData", new Object[] {exportId, formId });
    }

    private static void prepareExportData(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, String routeAppId,
                                          String formId, String exportId, String templateId, String plugin, String extenddata, String fileName, SXSSFSheet tempSheet) {
        // The template id must parse as a long, otherwise NumberFormatException reaches export's
        // catch. A null plugin is sent as an empty string.
        String exportJSon = DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "MetadataService", "getExportWriter",
                new Object[] {formId, Long.parseLong(templateId), plugin == null ? "" : plugin, extenddata });

        List<ExportWriterFormat> format = JSON.parseArray(exportJSon, ExportWriterFormat.class);

        ExportWriter.writeHeader(wb, tempSheet != null ? tempSheet : sheet, styles, format);

        if (StringUtils.isNotBlank(exportId)) { // 有补充数据
            if (tempSheet != null) {
                SXSSFRow row = sheet.createRow(0);
                int i = 0;
                String cellVal = null, displayCellVal = null;
                // Row 2 of the temporary sheet holds the field keys. Each label is the text before
                // " # ", and keys ending in ".name" or ".number" get a localized suffix appended,
                // keeping the source cell's type and style.
                for (Cell cell : tempSheet.getRow(2)) {
                    cellVal = cell.getStringCellValue();
                    displayCellVal = cellVal.split(" # ")[0];
                    if (cellVal.endsWith(".name")) { // 修改显示字段
                        displayCellVal += ResManager.loadKDString(".名称", "FormAction_0", "bos-webactions", new Object[0]);
                    } else if (cellVal.endsWith(".number")) {
                        displayCellVal += ResManager.loadKDString(".编码", "FormAction_1", "bos-webactions", new Object[0]);
                    }
                    Cell tempCell = row.createCell(i, cell.getCellType());
                    tempCell.setCellStyle(cell.getCellStyle());
                    tempCell.setCellValue(displayCellVal);
                    i++;
                }
            }
            // 分页获取后端数据
            int pageIndex = 0, pageSize = Integer.parseInt(System.getProperty("Export_Page_Size", "300")),
                    rowIndex = tempSheet != null ? 1 : 3, offset;
            JSONArray billArr = null, pkArr = null;
            JSONObject dataAll = null;
            boolean hasNextPage = false;
            do {
                // The requested columns are the first format's field list joined with commas.
                String dataJson = DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "getExportData", new Object[] {exportId, formId,
                        String.join(",", format.get(0).listFields(new ArrayList<>())), pageIndex, pageSize });
                dataAll = JSON.parseObject(dataJson);
                billArr = dataAll.getJSONArray("data");
                pkArr = dataAll.getJSONArray("attachPkIds");
                if (dataAll.containsKey("hasNextPage")) {
                    hasNextPage = dataAll.getBooleanValue("hasNextPage");
                }
                for (int i = 0; i < billArr.size(); i++) {
                    offset = ExportWriter.writeData(wb, sheet, styles, billArr.getJSONObject(i), rowIndex, format.get(0),
                            pkArr != null && pkArr.size() > i && pkArr.get(i) != null, fileName, tempSheet != null);
                    // writeData reports how many rows the bill used. Values above 1 advance by
                    // that count, so a bill using 3 rows moves rowIndex by 3, and any other value
                    // advances by exactly one.
                    if (offset > 1) {
                        rowIndex += offset;
                    } else {
                        rowIndex++;
                    }
                }
                pageIndex++;
            } while (billArr.size() == pageSize || hasNextPage);
            DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "releaseExportData", new Object[] {exportId, formId });
        }
        // 增加模版说明
        if (StringUtils.isNotBlank(format.get(0).getDescription())) {
            wb.createSheet(ResManager.loadKDString("模板说明", "FormAction_2", "bos-webactions", new Object[0])).createRow(0)
                    .createCell(0).setCellValue(format.get(0).getDescription());
        }
    }

    /**
     * Fetches attachments 200 bills per page. Each bill's non-empty list becomes a directory
     * "pk-<pkId of its first entry>" of name and url files. Paging stops when billCount differs
     * from 200, then the export data is released.
     */
    public static void downloadAttachment(String routeAppId, String formId, String exportId, String fileName)
            throws IOException {
        BatchDownloadRequest attachReq = new BatchDownloadRequest("attachments.zip");
        int pageIndex = 0, pageSize = 200;
        JSONArray attachArr = null;
        JSONObject retObj = null;
        BatchDownloadRequest.Dir dir;
        BatchDownloadRequest.File[] files;
        JSONObject att;
        JSONArray attachs;
        List<BatchDownloadRequest.Dir> dirs = new ArrayList<>();
        do {
            String retJson = DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "getExportAttachment", new Object[] {exportId, formId,
                    pageIndex, pageSize });
            retObj = JSON.parseObject(retJson);
            attachArr = retObj.getJSONArray("attachs");
            for (int i = 0; i < attachArr.size(); i++) {
                attachs = attachArr.getJSONArray(i);
                // Bills with no attachments add no directory. When every bill is empty, no
                // directories are set on the request.
                if (!attachs.isEmpty()) {
                    dir = new BatchDownloadRequest.Dir("pk-" + attachs.getJSONObject(0).getString("pkId"));
                    files = new BatchDownloadRequest.File[attachs.size()];
                    for (int j = 0; j < files.length; j++) {
                        att = attachs.getJSONObject(j);
                        files[j] = new BatchDownloadRequest.File(att.getString("name"), att.getString("url"));
                    }
                    dir.setFiles(files);
                    dirs.add(dir);
                }
            }
            pageIndex++;
        } while (retObj.getIntValue("billCount") == pageSize);
        if (!dirs.isEmpty()) {
            attachReq.setDirs(dirs.toArray(new BatchDownloadRequest.Dir[0]));
        }
        DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "QueryService", "releaseExportData", new Object[] {exportId, formId });
    }

    /**
     * pdf文件根据地址下载并读取内容 与服务端PrintService中的同名方法对应
     *
     * @param url
     * @return
     */

    public static List<String> readPdfByUrl(String appId, String url) {
        if (StringUtils.isBlank(appId)) {
            appId = "bos";
        }
        // The remote PrintService reads the PDF at the url and returns its content as a list of
        // strings, which is passed back unchanged.
        return DispatchServiceHelper.invokeBOSServiceByAppId(appId, "PrintService", "readPdfByUrl", new Object[] {url});
    }

    /**
     * 校验pdf文件中是否存在指定内容
     * 
     * @param contant pdf文件内容
     * @param checkContent 指定的内容
     * @return 存在返回true，否则返回false
     */
    public static boolean checkPdfContent(List<String> contant, String checkContent) {
        // A null list gives false. The scan continues after a match, and an empty search string
        // matches any line.
        boolean result = false;
        if (contant != null) {
            for (String c : contant) {
                if (c.contains(checkContent)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 校验pdf文件指定位置的内容
     * 
     * @param contant pdf内容
     * @param checkContent 指定的内容
     * @param i 指定的位置
     * @return
     */
    public static boolean checkPdfContent(List<String> contant, String checkContent, int i) {
        boolean result = false;
        if (contant != null) {
            // The position is 1-based, so i = 1 checks the first element. A position outside 1 to
            // size throws IndexOutOfBoundsException.
            i--;
            if (contant.get(i).contains(checkContent)) {
                result = true;
            }
        }
        return result;
    }

}
