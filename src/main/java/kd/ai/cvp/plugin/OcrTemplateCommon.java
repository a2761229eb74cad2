/*
 * Turns an uploaded file held in the temporary file cache into the inputs a recognition test
 * needs: the base64 image, the image's url and the original upload's url. Non-PDF files are passed
 * through as they are. For a PDF, only the first page is rendered to PNG, and that PNG is saved
 * back to the temp cache under a new url.
 */
package kd.ai.cvp.plugin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import kd.ai.cvp.common.Enum.DistingushFileTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.entity.OcrRecFile;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;

/**
 * 识别测试的公共处理
 */
public class OcrTemplateCommon {

    /**
     * 读取临时缓存中的上传文件；PDF只取第一页渲染为图片
     *
     * @return base64Str（识别的图片）、fileUrl（识别的图片路径）、originFileUrl（上传文件路径），PDF多页时另有 alertMsg
     */
    public static Map<String, String> preRequest(OcrRecFile ocrRecFile) throws IOException {
        Map<String, String> paramMap = new HashMap<>(4);
        String url = ocrRecFile.getUrl();
        paramMap.put("originFileUrl", url);
        InputStream in = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, url);
        // The comparison ignores case, and a null file type does not match, so such a file takes
        // the non-PDF branch; getFileBase64ByIO closes the stream there.
        if (!DistingushFileTypeEnum.PDF.getValue().equalsIgnoreCase(ocrRecFile.getFileType())) {
            paramMap.put("fileUrl", url);
            paramMap.put("base64Str", OcrControlUtils.getFileBase64ByIO(in));
            return paramMap;
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Declaring in here closes the cache stream and the document even if loading or rendering
        // throws.
        try (InputStream file = in; PDDocument document = PDDocument.load(file)) {
            int pages = document.getNumberOfPages();
            // A one-page PDF gets no alertMsg key at all, so callers must treat its absence as
            // "nothing to warn".
            if (pages > 1) {
                paramMap.put("alertMsg", ResManager.loadKDString(String.format("PDF文件共%s页，仅识别第一页。", pages), "OcrTemplateCommon_001", "ai-cvp-plugin", new Object[0]));
            }
            // Page index 0 is rendered at 200 DPI.
            BufferedImage page = new PDFRenderer(document).renderImageWithDPI(0, 200);
            ImageIO.write(page, "png", image);
        }
        byte[] bytes = image.toByteArray();
        // The PNG name appends to the full upload name, e.g. "bill.pdf" becomes "bill.pdf.png".
        paramMap.put("fileUrl", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(ocrRecFile.getName() + ".png", bytes, 7200));
        paramMap.put("base64Str", Base64.getEncoder().encodeToString(bytes));
        return paramMap;
    }
}
