/*
 * Request bean for creating an information extraction task. Its three strings match the parameters
 * of OcrServiceImpl.createTieTask4OpenAPI, which sends pageListStr as pageList.
 */
package kd.ai.cvp.entity.ie;

/**
 * 信息提取任务创建接口的请求
 */
public class TieOpenAPIVO {

    private String fileUrl;
    /** 待提取的页码，如 1,2 */
    private String pageListStr;
    /**
     * Must name an existing cvp_ie_mouldplan record, or task creation is refused.
     */
    private String planNumber;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPageListStr() {
        return pageListStr;
    }

    public void setPageListStr(String pageListStr) {
        this.pageListStr = pageListStr;
    }

    public String getPlanNumber() {
        return planNumber;
    }

    public void setPlanNumber(String planNumber) {
        this.planNumber = planNumber;
    }
}
