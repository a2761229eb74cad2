/*
 * Pairs a file url with a map of recognized values. The map is held by reference, so later changes
 * to it show through getData.
 */
package kd.ai.cvp.entity;

import java.util.Map;

/**
 * 识别测试结果：文件路径与按字段显示名给出的识别值
 */
public class OcrRecResponseVO {

    private String url;
    private Map<String, String> data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
