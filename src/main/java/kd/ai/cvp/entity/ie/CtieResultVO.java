/*
 * Result bean with a task id, a status string and a map of names to values. TieViewResult extends
 * it unchanged, so both share this layout.
 */
package kd.ai.cvp.entity.ie;

import java.util.Map;

/**
 * 提取任务的结果：任务id、状态、提取到的内容（名称-值）
 */
public class CtieResultVO {

    private String taskId;
    private String status;
    /**
     * The setter stores the caller's map by reference.
     */
    private Map<String, String> result;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public void setResult(Map<String, String> result) {
        this.result = result;
    }
}
