// Stand-in of the platform's filter container of a list page.
package kd.bos.filter;

import kd.bos.form.control.Control;

public class FilterContainer extends Control {
    private String billFormId;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setNeedShareScheme(boolean needShareScheme) {
    }
}
