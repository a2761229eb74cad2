/*
 * Keeps results in a LinkedHashMap that preserves the order in which files were added; the map is
 * final and callers fill it through getResults.
 */
package kd.ai.cvp.entity.classifier;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组合识别器测试结果：文件id - 该文件的识别结果
 */
public class ClsTaskDataVO {

    private final Map<String, ClsMServiceSingleData> results = new LinkedHashMap<>();

    public Map<String, ClsMServiceSingleData> getResults() {
        return results;
    }
}
