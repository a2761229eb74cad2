/*
 * Reads whole streams into byte arrays and tells PDF, PNG and JPEG files apart by their leading
 * bytes rather than by name.
 */
package kd.ai.cvp.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.IOUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 文件流处理
 */
public class StreamHandleUtils {

    /**
     * 读出整个流（读完关闭）
     */
    public static byte[] copyStream(InputStream in) {
        // The stream is closed here, and a read failure surfaces as a business exception.
        try (InputStream input = in) {
            return IOUtils.toByteArray(input);
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("读取文件失败。", "StreamHandleUtils_001", "ai-cvp-plugin", new Object[0]));
        }
    }

    /**
     * 按文件内容判断类型：pdf、png、jpg，无法识别时为 null
     */
    public static String getFileTypeWithByteArr(byte[] bytes) throws IOException {
        // Each signature is checked from byte 0; a null or empty array matches none, so the result
        // is null.
        if (startsWith(bytes, 0x25, 0x50, 0x44, 0x46)) {
            return "pdf";
        }
        if (startsWith(bytes, 0x89, 0x50, 0x4E, 0x47)) {
            return "png";
        }
        if (startsWith(bytes, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        return null;
    }

    private static boolean startsWith(byte[] bytes, int... head) {
        // An array shorter than the signature cannot match.
        if (bytes == null || bytes.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            // Masking with 0xFF turns a signed byte into 0–255 for comparison, e.g. byte -1
            // becomes 255 and equals 0xFF.
            if ((bytes[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
