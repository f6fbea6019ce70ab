/*
 * Host stand-in: the platform's print service: the text lines of a PDF kept by the file service,
 * read with PDFBox.
 */
package kd.bos.mservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;

public class PrintService {

    public List<String> readPdfByUrl(String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileServiceFactory.getAttachmentFileService().download(url, out, null);
        try (PDDocument document = PDDocument.load(out.toByteArray())) {
            List<String> lines = new ArrayList<>();
            for (String line : new PDFTextStripper().getText(document).split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
    }
}
