// Stand-in for the host platform's form view (kd.bos.form): nothing is drawn; it holds its model, cache,
// controls and related views, and records what it was asked to show so a caller can read it back.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class AbstractFormView implements IFormView {

    /** What one showConfirm call asked for (no box is shown and no answer comes back). */
    public static class ConfirmBox {
        public final String message;
        public final String callBackId;
        public final Map<Integer, String> btnNames;
        public final String customValue;

        ConfirmBox(String message, String callBackId, Map<Integer, String> btnNames, String customValue) {
            this.message = message;
            this.callBackId = callBackId;
            this.btnNames = btnNames;
            this.customValue = customValue;
        }
    }

    private final String entityId;
    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final PageCache pageCache = new PageCache();
    private final ClientViewProxy clientProxy = new ClientViewProxy();
    private IFormView parentView;
    private final Map<String, IFormView> views = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<ConfirmBox> confirms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> updatedViews = new ArrayList<>();

    /** A view over a model; the entity id defaults to the model's entity, the form id to the entity id. */
    public AbstractFormView(String entityId, FormShowParameter showParameter, IDataModel model) {
        this.model = model;
        this.showParameter = showParameter == null ? new FormShowParameter() : showParameter;
        String entity = entityId;
        if (entity == null && model != null && model.getDataEntity() != null) {
            entity = model.getDataEntity().getDynamicObjectType().getName();
        }
        this.entityId = entity;
        if (this.showParameter.getFormId() == null) {
            this.showParameter.setFormId(entity);
        }
    }

    /** A view over one bill, with a plain show parameter whose form id is the entity id. */
    public AbstractFormView(String entityId, DynamicObject dataEntity) {
        this(entityId, null, new AbstractFormDataModel(dataEntity));
    }

    /** Puts a control on the view (found by its key through getControl) and returns it. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    /** Links the parent view: it becomes reachable by its page id, and this view by ours from the parent. */
    public void setParentView(IFormView parent) {
        this.parentView = parent;
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
            addView(parent);
            if (parent instanceof AbstractFormView) {
                ((AbstractFormView) parent).addView(this);
            }
        }
    }

    private void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public IClientViewProxy getClientProxy() {
        return clientProxy;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /** This view, a view linked to it, or one its parent can reach; null otherwise. */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        if (pageId == null) {
            return null;
        }
        if (pageId.equals(getPageId())) {
            return this;
        }
        IFormView view = views.get(pageId);
        if (view == null && parentView != null && !pageId.equals(parentView.getPageId())) {
            view = parentView.getViewNoPlugin(pageId);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public Object getService(Class<?> type) {
        return type != null && type.isInstance(clientProxy) ? clientProxy : null;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /** Visibility last set for the key; null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** Records the form; it becomes a child page of this view. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    /** Recorded; no box is shown and no answer comes back: nothing here clicks one. */
    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue) {
        confirms.add(new ConfirmBox(message, callBack == null ? null : callBack.getCallBackId(), btnNames, customValue));
    }

    public List<ConfirmBox> getConfirms() {
        return confirms;
    }

    /** Merges the patch into the control's metadata (nested maps are merged one level deep). */
    @SuppressWarnings("unchecked")
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Map<String, Object> current = controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            Object old = current.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) old);
                merged.putAll((Map<String, Object>) e.getValue());
                current.put(e.getKey(), merged);
            } else {
                current.put(e.getKey(), e.getValue());
            }
        }
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** Recorded as the key. */
    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    /** Recorded as "key[row]". */
    @Override
    public void updateView(String key, int row) {
        updatedViews.add(key + "[" + row + "]");
    }

    public List<String> getUpdatedViews() {
        return updatedViews;
    }
}
