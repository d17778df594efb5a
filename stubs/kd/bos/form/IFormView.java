// Stand-in for the host platform's form view contract (kd.bos.form): written for this module's callers.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getEntityId();

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T> T getControl(String key);

    Object getService(Class<?> type);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void updateView(String key, int row);
}
