package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.AbstractFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.example.VaApplyExample;

/**
 * Shared test fixture on top of VaApplyExample: stored records, leave bills as the bill page holds
 * them, and views over them. Public for the tests of the checker and batch packages (load).
 */
public final class VaTestData {

    static final long BILL_ID = 100L;
    static final long ROW_ID = 200L;

    private VaTestData() {
    }

    /** The stored record (whole, as a page's base-data field holds it). */
    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /**
     * The example's bill with ids, loaded references and the row's computed duration in hours
     * (unit "B", days = hours / 8), as the bill page holds it after the row was entered.
     */
    static DynamicObject pageBill(Date start, String startMethod, Date end, String endMethod, int hours) {
        DynamicObject bill = VaApplyExample.newBill(start, startMethod, end, endMethod);
        bill.set("id", BILL_ID);
        bill.set("billno", "VA-" + BILL_ID);
        bill.set("attfile", load("wtp_attfilebase", VaApplyExample.ATTFILE_BOID));
        bill.set("attfilebasef7", load("wtp_attfilebase", VaApplyExample.ATTFILE_BOID));
        bill.set("personid", load("hrpi_person", VaApplyExample.PERSON_ID));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        row.set("id", ROW_ID);
        setType(row, VaApplyExample.VA_TYPE_ID);
        setHours(row, hours);
        return bill;
    }

    static void setType(DynamicObject row, long typeId) {
        row.set("entryvacationtype", load("wtbd_vacationtype", typeId));
    }

    static void setHours(DynamicObject row, int hours) {
        row.set("entryunit", "B");
        row.set("entryvatimehour", new BigDecimal(hours));
        row.set("entryvatimeday", new BigDecimal(hours).divide(new BigDecimal(8)));
    }

    /** The bill page (entity of the bill) in the given status. */
    static AbstractFormView billView(DynamicObject bill, OperationStatus status) {
        BillShowParameter sp = new BillShowParameter();
        sp.setStatus(status);
        return new AbstractFormView(bill.getDynamicObjectType().getName(), sp, new AbstractFormDataModel(bill));
    }
}
