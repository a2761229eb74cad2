/*
 * Reads and writes file bytes in one of two stores, chosen by StorageTypeEnum: the temporary file
 * cache for TMP and the attachment file service otherwise.
 */
package kd.ai.cvp.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

/**
 * 按存储位置读写文件
 */
public class CvpFileServiceUtils {

    /**
     * Any type other than TMP is read from the attachment service.
     */
    public static InputStream getFileIn(StorageTypeEnum storageType, String path) {
        if (storageType == StorageTypeEnum.TMP) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(path);
        }
        return FileServiceFactory.getAttachmentFileService().getInputStream(path);
    }

    /**
     * 保存文件
     *
     * @return 存储路径
     */
    public static String saveFile(StorageTypeEnum storageType, String fileName, byte[] bytes) {
        if (storageType == StorageTypeEnum.TMP) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, bytes, 7200);
        }
        // The random UUID keeps uploads with the same name apart, e.g. "a.png" goes under
        // "cvp/ocr/<uuid>-a.png".
        String path = "cvp/ocr/" + UUID.randomUUID() + "-" + fileName;
        // Returns the path the service reports, which callers pass back to getFileIn.
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, new ByteArrayInputStream(bytes)));
    }
}
