/*
 * Request bean for a complex document extraction: a file url, three boolean switches and a table
 * output format. OcrServiceImpl.complexDocExtractForOpanAPI takes the same five values as
 * parameters.
 */
package kd.ai.cvp.entity.ie;

/**
 * 复杂文档提取接口的请求
 */
public class ComplexExtractVO {

    private String fileUrl;
    /**
     * The primitive booleans default to false when not set, so every switch is off unless turned
     * on.
     */
    private boolean extractTable;
    private boolean extractImageInDoc;
    private boolean docWithSiteAndPage;
    /** 表格数据的形式，如markdown或html */
    private String tableOutType;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean getExtractTable() {
        return extractTable;
    }

    public void setExtractTable(boolean extractTable) {
        this.extractTable = extractTable;
    }

    public boolean getExtractImageInDoc() {
        return extractImageInDoc;
    }

    public void setExtractImageInDoc(boolean extractImageInDoc) {
        this.extractImageInDoc = extractImageInDoc;
    }

    public boolean getDocWithSiteAndPage() {
        return docWithSiteAndPage;
    }

    public void setDocWithSiteAndPage(boolean docWithSiteAndPage) {
        this.docWithSiteAndPage = docWithSiteAndPage;
    }

    public String getTableOutType() {
        return tableOutType;
    }

    public void setTableOutType(String tableOutType) {
        this.tableOutType = tableOutType;
    }
}
