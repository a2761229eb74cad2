/*
 * Single-property bean holding a template name, which is null until set.
 */
package kd.ai.cvp.entity;

/**
 * 识别方案中配置的模板
 */
public class OcrPlanTemplateField {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
