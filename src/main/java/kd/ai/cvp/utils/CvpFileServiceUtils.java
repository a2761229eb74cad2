package kd.ai.cvp.utils;

import java.io.InputStream;

import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;

/**
 * 按存储位置读写文件
 */
public class CvpFileServiceUtils {

    public static InputStream getFileIn(StorageTypeEnum storageType, String path) {
        if (storageType == StorageTypeEnum.TMP) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(path);
        }
        return FileServiceFactory.getAttachmentFileService().getInputStream(path);
    }
}
