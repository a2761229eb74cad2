/*
 * Two constants; OcrServiceImpl passes one of them to LicenseUtils.ensureCallNumToAlgo when it
 * settles a call.
 */
package kd.ai.cvp.common.Enum;

/**
 * 调用来源：预置模板或自定义模板，许可按来源核销调用量
 */
public enum SourceTypeEnum {
    PRESETTEMPLATE,
    SELFDESIGNTEMPLATE
}
