// Stand-in for the host platform's attachment panel (kd.bos.form.control): shows the stored attachments
// (bos_attachment) of the bill on its view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentPanel extends Control {

    public AttachmentPanel(String key) {
        super(key);
    }

    /**
     * One map of values per attachment stored for the view's bill: finterid = the bill's primary key as text,
     * fbilltype = the view's entity. Empty when the panel is on no view or the bill has no key.
     */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> attachments = new ArrayList<>();
        IFormView view = getView();
        DynamicObject bill = view == null || view.getModel() == null ? null : view.getModel().getDataEntity();
        if (bill == null || bill.getPkValue() == null) {
            return attachments;
        }
        QFilter filter = new QFilter("finterid", "=", String.valueOf(bill.getPkValue()))
                .and("fbilltype", "=", view.getEntityId());
        for (DynamicObject attachment : new HRBaseServiceHelper("bos_attachment").query(new QFilter[] {filter})) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String name : attachment.getPropertyNames()) {
                values.put(name, attachment.get(name));
            }
            attachments.add(values);
        }
        return attachments;
    }
}
