package kd.ai.cvp.entity.ie;

/**
 * 信息提取任务的结果，与复杂文档提取的结果同构
 */
public class TieViewResult extends CtieResultVO {
}
