/*
 * Host stand-in: the platform's metadata service, here the export templates the host holds.
 */
package kd.bos.mservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.web.actions.export.ExportWriterFormat;

public class MetadataService {

    private static final Map<Long, List<ExportWriterFormat>> TEMPLATES = new ConcurrentHashMap<>();

    public static void putExportTemplate(long templateId, List<ExportWriterFormat> formats) {
        TEMPLATES.put(templateId, formats);
    }

    public String getExportWriter(String formId, long templateId, String plugin, String extenddata) {
        List<ExportWriterFormat> formats = TEMPLATES.get(templateId);
        if (formats == null) {
            throw new IllegalStateException("export template not found: " + templateId);
        }
        return JSON.toJSONString(formats);
    }
}
