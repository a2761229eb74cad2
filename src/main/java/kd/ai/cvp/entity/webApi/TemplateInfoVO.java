/*
 * Bean describing one available template by id, number, name and description; the id is a boxed
 * Long, so it may be null.
 */
package kd.ai.cvp.entity.webApi;

/**
 * 开放接口-可用模板信息
 */
public class TemplateInfoVO {

    private Long id;
    private String number;
    private String name;
    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Leaves out description.
     */
    @Override
    public String toString() {
        return "TemplateInfoVO{id=" + id + ", number='" + number + "', name='" + name + "'}";
    }
}
