/* Stand-in for the platform interface kd.bos.form.IFormView: the page view the host hands in. */
package kd.bos.form;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack);

    void showErrorNotification(String message);
}
