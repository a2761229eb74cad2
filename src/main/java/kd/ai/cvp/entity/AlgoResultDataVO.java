/*
 * Bean with a response code, a message and untyped data, accessed only through its getters and
 * setters.
 */
package kd.ai.cvp.entity;

/**
 * 识别结果：repCode 为0表示成功，data 为识别的字段
 */
public class AlgoResultDataVO {

    private int repCode;
    private String repMessage;
    /**
     * Object, so any field structure fits.
     */
    private Object data;

    public int getRepCode() {
        return repCode;
    }

    public void setRepCode(int repCode) {
        this.repCode = repCode;
    }

    public String getRepMessage() {
        return repMessage;
    }

    public void setRepMessage(String repMessage) {
        this.repMessage = repMessage;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
