/*
 * Bean holding a name and two lists of string maps, value and extractFields. Both lists are null
 * until set, are stored by reference and have no check on their map keys.
 */
package kd.ai.cvp.entity.ie;

import java.util.List;
import java.util.Map;

public class TieRelateConfigField {

    private String name;

    private List<Map<String, String>> value;

    private List<Map<String, String>> extractFields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Map<String, String>> getValue() {
        return value;
    }

    public void setValue(List<Map<String, String>> value) {
        this.value = value;
    }

    public List<Map<String, String>> getExtractFields() {
        return extractFields;
    }

    public void setExtractFields(List<Map<String, String>> extractFields) {
        this.extractFields = extractFields;
    }
}
