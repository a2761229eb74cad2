/*
 * Describes one uploaded file by location, name, type and size, plus a string map of business
 * parameters.
 */
package kd.ai.cvp.entity;

import java.util.Map;

/**
 * 识别测试控件上传的文件
 */
public class OcrRecFile {

    private String url;
    private String name;
    private String fileType;
    /**
     * A long byte count, unlike ClsTargetFile, which keeps its size as a String.
     */
    private long size;
    /**
     * Same Map<String,String> shape that OcrServiceImpl.ocrImage forwards as bizParam. The setter
     * stores the caller's map itself, not a copy.
     */
    private Map<String, String> bizParam;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Map<String, String> getBizParam() {
        return bizParam;
    }

    public void setBizParam(Map<String, String> bizParam) {
        this.bizParam = bizParam;
    }
}
