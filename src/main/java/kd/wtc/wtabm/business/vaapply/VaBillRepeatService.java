/*
 * Overlap check of leave bills. An entry's time range comes from its start and end with their
 * methods (StartTimeVo/EndTimeVo: day and half-day methods widen to the day or half-day bounds,
 * custom times are taken as they are). Two entries of the same person overlap when one starts
 * before the other ends; touching ends (a first half ending at noon, a second half starting there)
 * do not count. Entries of bills that are not leave (isnotleave) and entries of the leave
 * types the extension excludes are never checked. Errors are keyed by the checked bill's id.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;

public class VaBillRepeatService {

    /** Stored bill statuses that no longer hold leave: not approved, discarded. */
    private static final String[] INVALID_BILL_STATUS = {"E", "F"};

    /**
     * Checks the bills against each other, against the other entries of the same bill and against
     * the expand bills (other rows of the batch). Only the bills to check get errors.
     */
    public BillFailInfo checkStagingBillRepeat(VaRepeatExtensionParam param) {
        Map<Long, String> errors = new LinkedHashMap<>();
        Set<Long> excludedTypes = param.getNeedNotCheckedVaTypes();
        List<DynamicObject> bills = param.getBillDys();
        Set<Long> billIds = collectIds(bills, false);
        List<DynamicObject> partners = new ArrayList<>(bills);
        for (DynamicObject expandBill : param.getExpandBillDys()) {
            if (!billIds.contains(expandBill.getLong("id"))) {
                partners.add(expandBill);
            }
        }
        for (DynamicObject bill : bills) {
            List<Date[]> ranges = getRanges(bill, excludedTypes);
            boolean overlap = overlapsWithin(ranges);
            for (int i = 0; !overlap && i < partners.size(); i++) {
                DynamicObject partner = partners.get(i);
                if (partner == bill || isSameOrRelated(bill, partner) || !isSamePerson(bill, partner)) {
                    continue;
                }
                overlap = overlaps(ranges, getRanges(partner, excludedTypes));
            }
            if (overlap) {
                errors.put(bill.getLong("id"), VaKDStringHelper.repeatWithAddedBill());
            }
        }
        return new BillFailInfo(errors);
    }

    /**
     * Checks the bills against the stored leave bills of the same person, leaving out the bills
     * being checked and the expand bills, the originals they change, stored bills of the same batch
     * bill and invalid ones (not leave, already changed, not approved or discarded).
     */
    public BillFailInfo checkHisBillRepeat(VaRepeatExtensionParam param) {
        Map<Long, String> errors = new LinkedHashMap<>();
        Set<Long> excludedTypes = param.getNeedNotCheckedVaTypes();
        List<DynamicObject> checkBills = new ArrayList<>();
        List<List<Date[]>> checkRanges = new ArrayList<>();
        Set<Long> personIds = new HashSet<>();
        Set<Long> attFileIds = new HashSet<>();
        for (DynamicObject bill : param.getBillDys()) {
            List<Date[]> ranges = getRanges(bill, excludedTypes);
            if (!ranges.isEmpty()) {
                checkBills.add(bill);
                checkRanges.add(ranges);
                addIfSet(personIds, bill.getLong("personid.id"));
                addIfSet(attFileIds, bill.getLong("attfile.id"));
            }
        }
        if (checkBills.isEmpty() || (personIds.isEmpty() && attFileIds.isEmpty())) {
            return new BillFailInfo(errors);
        }
        List<DynamicObject> stagingBills = new ArrayList<>(param.getBillDys());
        stagingBills.addAll(param.getExpandBillDys());
        Set<Long> excludedIds = collectIds(stagingBills, true);

        QFilter filter = personIds.isEmpty() ? new QFilter("attfile.id", "in", attFileIds)
                : new QFilter("personid.id", "in", personIds);
        if (!personIds.isEmpty() && !attFileIds.isEmpty()) {
            filter = filter.or(new QFilter("attfile.id", "in", attFileIds));
        }
        // the id filter is a separate array element, so it applies to both person alternatives
        QFilter idFilter = excludedIds.isEmpty() ? null : new QFilter("id", "not in", excludedIds);
        DynamicObject[] storedBills = VaApplyServiceHelper.INSTANCE.loadDynamicObjectArray(new QFilter[]{filter, idFilter});
        List<DynamicObject> validBills = new ArrayList<>(storedBills.length);
        for (DynamicObject storedBill : storedBills) {
            if (!isInvalid(storedBill) && !isSameBatch(storedBill, param.getBatchParentId())) {
                validBills.add(storedBill);
            }
        }
        for (int i = 0; i < checkBills.size(); i++) {
            DynamicObject bill = checkBills.get(i);
            for (DynamicObject storedBill : validBills) {
                if (!isSameOrRelated(bill, storedBill) && isSamePerson(bill, storedBill)
                        && overlaps(checkRanges.get(i), getRanges(storedBill, excludedTypes))) {
                    errors.put(bill.getLong("id"), VaKDStringHelper.repeatWithHisBill(storedBill.getString("billno")));
                    break;
                }
            }
        }
        return new BillFailInfo(errors);
    }

    /**
     * Time ranges of the bill's entries, as StartTimeVo/EndTimeVo derive them from date and method;
     * none for a bill that is not leave.
     */
    private static List<Date[]> getRanges(DynamicObject bill, Set<Long> excludedTypes) {
        List<Date[]> ranges = new ArrayList<>(4);
        if (bill.getBoolean("isnotleave")) {
            return ranges;
        }
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            if (excludedTypes.contains(entry.getLong("entryvacationtype.id"))) {
                continue;
            }
            Date start = new StartTimeVo(entry.getDate("entrystartdate"), entry.getString("entrystartmethod")).getMinStartDateTime();
            Date end = new EndTimeVo(entry.getDate("entryenddate"), entry.getString("entryendmethod")).getMaxEndDateTime();
            if (start != null && end != null && end.after(start)) {
                ranges.add(new Date[]{start, end});
            }
        }
        return ranges;
    }

    private static boolean overlapsWithin(List<Date[]> ranges) {
        for (int i = 0; i < ranges.size(); i++) {
            for (int j = i + 1; j < ranges.size(); j++) {
                if (overlap(ranges.get(i), ranges.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean overlaps(List<Date[]> ranges, List<Date[]> others) {
        for (Date[] range : ranges) {
            for (Date[] other : others) {
                if (overlap(range, other)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean overlap(Date[] a, Date[] b) {
        return a[0].before(b[1]) && b[0].before(a[1]);
    }

    /** Same person: same person id when both have one, else the same attendance file. */
    private static boolean isSamePerson(DynamicObject a, DynamicObject b) {
        long personA = a.getLong("personid.id");
        long personB = b.getLong("personid.id");
        if (personA != 0L && personB != 0L) {
            return personA == personB;
        }
        long fileA = a.getLong("attfile.id");
        return fileA != 0L && fileA == b.getLong("attfile.id");
    }

    /** The same bill (by id), or one is the original of the other (change bill). */
    private static boolean isSameOrRelated(DynamicObject a, DynamicObject b) {
        long idA = a.getLong("id");
        long idB = b.getLong("id");
        return (idA != 0L && idA == idB) || (idA != 0L && idA == b.getLong("parentid"))
                || (idB != 0L && idB == a.getLong("parentid"));
    }

    private static boolean isInvalid(DynamicObject storedBill) {
        return storedBill.getBoolean("isnotleave") || storedBill.getBoolean("ishavechange")
                || ArrayUtils.contains(INVALID_BILL_STATUS, storedBill.getString("billstatus"));
    }

    private static boolean isSameBatch(DynamicObject storedBill, long batchParentId) {
        return batchParentId != 0L && storedBill.getLong(BatchVaInfoConstants.VA_BATCH_PARENT_ID) == batchParentId;
    }

    /** Non-zero ids of the bills, with their originals' ids (parentid) when asked. */
    private static Set<Long> collectIds(List<DynamicObject> bills, boolean withParents) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject bill : bills) {
            addIfSet(ids, bill.getLong("id"));
            if (withParents) {
                addIfSet(ids, bill.getLong("parentid"));
            }
        }
        return ids;
    }

    private static void addIfSet(Set<Long> ids, long id) {
        if (id != 0L) {
            ids.add(id);
        }
    }
}
