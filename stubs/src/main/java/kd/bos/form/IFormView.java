// Stand-in of the platform's form view, as the plug-ins call it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares only a small part of the platform's IFormView, which has many more methods than these.
 */
public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    String getPageId();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showErrMessage(String message, String title);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void returnDataToParent(Object data);

    void close();

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey);
}
