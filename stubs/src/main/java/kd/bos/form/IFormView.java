// Stand-in for the host platform: a form as its plugins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    void invokeOperation(String operateKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    void updateView(String key, int row);

    void showTipNotification(String message);

    void showTipNotification(String message, int delayMs);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    /** Shows an error tip under a field; a null message hides it. */
    void showFieldTip(String fieldKey, String message);
}
