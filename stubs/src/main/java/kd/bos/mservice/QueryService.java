/*
 * Host stand-in: the platform's query service for exports: serves the export data sets the host
 * holds in pages, releases them, and logs each request it was asked.
 */
package kd.bos.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class QueryService {

    private static final Map<String, ExportData> DATA = new ConcurrentHashMap<>();
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    /**
     * An export data set: the fields' keys and captions, one map per bill, and each bill's
     * attachments ({pkId, name, url}).
     */
    public static class ExportData {
        public List<String> keys = new ArrayList<>();
        public List<String> captions = new ArrayList<>();
        public List<Map<String, Object>> rows = new ArrayList<>();
        public List<List<Map<String, Object>>> attachs = new ArrayList<>();
    }

    public static void putExportData(String exportId, ExportData data) {
        DATA.put(exportId, data);
    }

    public static List<String> getLog() {
        return LOG;
    }

    private static ExportData data(String exportId) {
        ExportData data = DATA.get(exportId);
        if (data == null) {
            throw new IllegalStateException("export data not found: " + exportId);
        }
        return data;
    }

    private static <T> List<T> page(List<T> all, int pageIndex, int pageSize, JSONObject answer) {
        int from = Math.min(pageIndex * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        answer.put("hasNextPage", to < all.size());
        return all.subList(from, to);
    }

    public String getExportDataByList(String exportId, String formId, boolean needTitle, int pageIndex, int pageSize) {
        LOG.add("getExportDataByList " + exportId + " " + formId + " " + needTitle + " " + pageIndex);
        ExportData data = data(exportId);
        JSONObject answer = new JSONObject();
        if (needTitle) {
            answer.put("ListFieldCaptions", JSON.toJSONString(data.captions));
        }
        JSONArray rows = new JSONArray();
        for (Map<String, Object> row : page(data.rows, pageIndex, pageSize, answer)) {
            JSONArray values = new JSONArray();
            for (String key : data.keys) {
                values.add(row.get(key));
            }
            rows.add(values);
        }
        answer.put("Data", rows);
        return answer.toJSONString();
    }

    public String getExportData(String exportId, String formId, String fields, int pageIndex, int pageSize) {
        LOG.add("getExportData " + exportId + " " + formId + " " + fields + " " + pageIndex);
        ExportData data = data(exportId);
        JSONObject answer = new JSONObject();
        JSONArray bills = new JSONArray();
        JSONArray pkIds = new JSONArray();
        for (Map<String, Object> row : page(data.rows, pageIndex, pageSize, answer)) {
            JSONObject bill = new JSONObject();
            for (String field : fields.split(",")) {
                bill.put(field, row.get(field));
            }
            bills.add(bill);
            pkIds.add(row.get("attachPkId"));
        }
        answer.put("data", bills);
        answer.put("attachPkIds", pkIds);
        return answer.toJSONString();
    }

    public String getExportAttachment(String exportId, String formId, int pageIndex, int pageSize) {
        LOG.add("getExportAttachment " + exportId + " " + formId + " " + pageIndex);
        JSONObject answer = new JSONObject();
        List<List<Map<String, Object>>> bills = page(data(exportId).attachs, pageIndex, pageSize, answer);
        answer.put("attachs", JSON.toJSON(bills));
        answer.put("billCount", bills.size());
        return answer.toJSONString();
    }

    public void releaseExportData(String exportId, String formId) {
        LOG.add("releaseExportData " + exportId + " " + formId);
        DATA.remove(exportId);
    }
}
