/*
 * Implemented by every field enum that AlgoMapClassEnum maps to a preset template.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 预置模板的字段：识别服务返回的键与字段显示名
 */
public interface PersetEnum {
    String getKey();

    String getName();
}
