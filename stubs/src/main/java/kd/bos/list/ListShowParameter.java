// Stand-in of the platform's show parameter of a list form over a bill form's data.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    // How the list page looks and selects: the stand-in shows no page and selects by its select step,
    // so these change nothing.
    public void setMultiSelect(boolean multiSelect) {
    }

    public void setLookUp(boolean lookUp) {
    }

    public void setShowFilter(boolean showFilter) {
    }

    public void setHasRight(boolean hasRight) {
    }

    public void setShowApproved(boolean showApproved) {
    }

    public void setShowTitle(boolean showTitle) {
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
    }

    public void setShowUsed(boolean showUsed) {
    }
}
