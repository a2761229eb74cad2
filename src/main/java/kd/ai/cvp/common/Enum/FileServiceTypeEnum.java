/*
 * A single constant naming the attachment file service; it carries no value.
 */
package kd.ai.cvp.common.Enum;

/**
 * 文件服务类型
 */
public enum FileServiceTypeEnum {
    ATTACHMENT_FILE_SERVICE
}
