/*
 * Bundles values fixed at construction (operate key, attachment url, combined recognizer id and
 * size limit) with a status and ClsTaskDataVO results that are set afterwards.
 */
package kd.ai.cvp.entity.classifier;

/**
 * 发往组合识别器测试控件的数据
 */
public class ClsCustomVO {

    private final String operateKey;
    private final String attUrl;
    /**
     * The same long id that ClassifierOperateTest.operate expects.
     */
    private final long classifierId;
    private final int fileSizeMax;
    /**
     * status and claData stay null until their setters run.
     */
    private String status;
    private ClsTaskDataVO claData;

    public ClsCustomVO(String operateKey, String attUrl, long classifierId, int fileSizeMax) {
        this.operateKey = operateKey;
        this.attUrl = attUrl;
        this.classifierId = classifierId;
        this.fileSizeMax = fileSizeMax;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getAttUrl() {
        return attUrl;
    }

    public long getClassifierId() {
        return classifierId;
    }

    public int getFileSizeMax() {
        return fileSizeMax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ClsTaskDataVO getClaData() {
        return claData;
    }

    public void setClaData(ClsTaskDataVO claData) {
        this.claData = claData;
    }
}
