/*
 * Mutable bean of setup values for the recognition test control, with no behaviour beyond its
 * getters and setters. The primitive fields billid and fileSizeMax default to zero until set, and
 * every string defaults to null. A consumer therefore cannot tell an unset size limit from a limit
 * of zero.
 */
package kd.ai.cvp.entity;

/**
 * 识别测试控件的初始化数据
 */
public class OCRRecVO {

    private String url;
    private long billid;
    private int fileSizeMax;
    /**
     * A plain string; nothing here fills it from RequestContext.
     */
    private String traceId;
    private String viewType;
    private String type;
    private String markdownName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getBillid() {
        return billid;
    }

    public void setBillid(long billid) {
        this.billid = billid;
    }

    public int getFileSizeMax() {
        return fileSizeMax;
    }

    public void setFileSizeMax(int fileSizeMax) {
        this.fileSizeMax = fileSizeMax;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMarkdownName() {
        return markdownName;
    }

    public void setMarkdownName(String markdownName) {
        this.markdownName = markdownName;
    }
}
