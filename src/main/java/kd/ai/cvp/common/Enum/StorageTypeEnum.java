/*
 * OcrServiceImpl picks ATTACHMENT when the attachment service reports that the path exists, and
 * TMP otherwise.
 */
package kd.ai.cvp.common.Enum;

/**
 * 文件存储位置：附件服务或临时文件缓存
 */
public enum StorageTypeEnum {
    ATTACHMENT,
    TMP
}
