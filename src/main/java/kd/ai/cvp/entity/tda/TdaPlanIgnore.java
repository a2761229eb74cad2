/*
 * Maps integer codes 1 to 3 to checkbox field keys. getKeyListByValue returns keys in constant
 * order whatever the input order, e.g. [3, 1] gives [footeritem, contentsitem].
 */
package kd.ai.cvp.entity.tda;

import java.util.ArrayList;
import java.util.List;

/**
 * 差异分析方案的忽略项：mulignore 中的编码与复选框字段
 */
public enum TdaPlanIgnore {
    FOOTER(1, "footeritem"),
    HEADER(2, "headeritem"),
    CONTENTS(3, "contentsitem");

    private final int value;
    private final String key;

    TdaPlanIgnore(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public static List<String> getKeyListByValue(List<Integer> values) {
        List<String> keys = new ArrayList<>();
        for (TdaPlanIgnore item : values()) {
            // contains boxes item.value to Integer. Codes outside 1 to 3 are ignored, duplicate
            // codes add no extra keys, and a null list throws NullPointerException.
            if (values.contains(item.value)) {
                keys.add(item.key);
            }
        }
        return keys;
    }
}
