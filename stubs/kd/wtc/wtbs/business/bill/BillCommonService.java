// Stand-in for the time base services' BillCommonService: shared bill helpers (copies, original-bill sync, attendance files, base data), written for this module's callers.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * Attendance files are read from wtp_attfilebase (boid, iscurrentversion, isdiscard, number, name, attperson).
 * A bill's "attfile" reference carries the file's business id as its id.
 */
public class BillCommonService {

    /** fail code given by supplementOtherEntryFail */
    private static final String OTHER_ENTRY_FAIL = "OTHER_ENTRY_FAIL";

    private static final BillCommonService INSTANCE = new BillCommonService();
    /** header fields never taken over from the original bill */
    private static final Set<String> NOT_SYNCED = new HashSet<>(Arrays.asList("id", "billno", "billstatus", "auditstatus",
            "ischange", "ishavechange", "originalid", "creator", "createtime", "modifier", "modifytime", "submitter", "submitdate"));

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Deep copies of the bills, same order. */
    public List<DynamicObject> copyDy(List<DynamicObject> bills) {
        List<DynamicObject> copies = new ArrayList<>(bills == null ? 0 : bills.size());
        if (bills != null) {
            for (DynamicObject bill : bills) {
                copies.add(bill == null ? null : bill.deepCopy());
            }
        }
        return copies;
    }

    /**
     * Change/cancel bills (parentField != 0) take over from their original bill what they leave unset: header values,
     * entry values of rows pointing to an original row (entryParentIdField), and for a cancel bill (flagField true)
     * without rows all rows of the original. Returns the originals found, by id.
     */
    public Map<Long, DynamicObject> synDyByParent(List<DynamicObject> bills, List<String> entryKeys, String parentField,
            String entryParentIdField, String flagField) {
        Map<Long, DynamicObject> originals = new HashMap<>();
        if (bills == null) {
            return originals;
        }
        for (DynamicObject bill : bills) {
            long parentId = WTCDynamicObjectUtils.getBaseDataId(bill, parentField);
            if (parentId == 0L) {
                continue;
            }
            DynamicObject original = originals.containsKey(parentId) ? originals.get(parentId) : loadOriginal(bill, parentId);
            if (original == null) {
                continue;
            }
            originals.put(parentId, original);
            for (String name : original.getPropertyNames()) {
                Object value = original.get(name);
                if (!NOT_SYNCED.contains(name) && !name.equals(parentField) && !name.equals(flagField)
                        && !(value instanceof Collection) && bill.get(name) == null) {
                    bill.set(name, value);
                }
            }
            for (String entryKey : entryKeys) {
                synEntries(bill, original, entryKey, entryParentIdField, bill.getBoolean(flagField));
            }
        }
        return originals;
    }

    /** true when the change bill keeps its original's attendance file (or there is no original). */
    public boolean checkCancelParentBoId(DynamicObject bill, DynamicObject original) {
        return original == null || bill.getLong("attfile.id") == original.getLong("attfile.id");
    }

    /** boid -> file number of the given attendance files that are discarded. */
    public Map<Long, String> getAttFileBoDyList(Set<Long> attFileBoIds) {
        Map<Long, String> discarded = new HashMap<>();
        for (Map.Entry<Long, DynamicObject> file : currentFiles(attFileBoIds).entrySet()) {
            if (file.getValue().getBoolean("isdiscard")) {
                discarded.put(file.getKey(), file.getValue().getString("number"));
            }
        }
        return discarded;
    }

    /** For bills whose attendance file is discarded: file id (= bill attfile.id) -> (person name, file number). */
    public Map<Long, Tuple<String, String>> getDiscardAttFileBoId(List<DynamicObject> bills) {
        Set<Long> boIds = new LinkedHashSet<>();
        for (DynamicObject bill : bills == null ? new ArrayList<DynamicObject>() : bills) {
            boIds.add(bill.getLong("attfile.id"));
        }
        Map<Long, Tuple<String, String>> discarded = new LinkedHashMap<>();
        for (Map.Entry<Long, DynamicObject> file : currentFiles(boIds).entrySet()) {
            DynamicObject record = file.getValue();
            if (record.getBoolean("isdiscard")) {
                discarded.put(file.getKey(), new Tuple<>(record.getString("attperson.name"), record.getString("number")));
            }
        }
        return discarded;
    }

    /** Current version of the attendance file with this boid; null if none. (Stand-in: no permission filter.) */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr applyAttr) {
        return currentFiles(Collections.singleton(attFileBoId)).get(attFileBoId);
    }

    /** Each bill's attfile becomes the current version of its file, keeping the business id as id. */
    public void initAttFileDyByAttFileBoId(List<DynamicObject> bills) {
        Set<Long> boIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            boIds.add(bill.getLong("attfile.id"));
        }
        Map<Long, DynamicObject> files = currentFiles(boIds);
        for (DynamicObject bill : bills) {
            DynamicObject file = files.get(bill.getLong("attfile.id"));
            if (file != null) {
                DynamicObject attFile = file.deepCopy();
                attFile.set("id", bill.getLong("attfile.id"));
                bill.set("attfile", attFile);
            }
        }
    }

    /** Replaces the reference in field of every entry row by the full record of entity. */
    public void initEntryBaseData(List<DynamicObject> bills, String entryKey, String field, String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject bill : bills) {
            rows.addAll(bill.getDynamicObjectCollection(entryKey));
        }
        fillBaseData(rows, field, entity);
    }

    /** Same for the sub-entry rows (subEntryKey) of every entry row. */
    public void initDetailBaseData(List<DynamicObject> bills, String entryKey, String subEntryKey, String field, String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
                rows.addAll(entry.getDynamicObjectCollection(subEntryKey));
            }
        }
        fillBaseData(rows, field, entity);
    }

    /** Failed bills: every row of the entry without an error gets the "other entry failed" error. */
    public void supplementOtherEntryFail(List<BillUnifyResult> results, String entryKey) {
        for (BillUnifyResult result : results) {
            if (result.isSuccess() || result.getBillDyn() == null) {
                continue;
            }
            Map<Integer, List<BillValidateErrorInfo>> errors = result.getBillValidateErrorInfo() == null
                    ? new TreeMap<>() : result.getBillValidateErrorInfo();
            int rows = result.getBillDyn().getDynamicObjectCollection(entryKey).size();
            for (int index = 0; index < rows; index++) {
                if (!errors.containsKey(index)) {
                    BillValidateErrorInfo info = new BillValidateErrorInfo();
                    info.setFailCode(OTHER_ENTRY_FAIL);
                    List<String> reasons = new ArrayList<>(1);
                    reasons.add(BillCommonKDString.otherEntryFail());
                    info.setFailReasonList(reasons);
                    List<BillValidateErrorInfo> infos = new ArrayList<>(1);
                    infos.add(info);
                    errors.put(index, infos);
                }
            }
            result.setBillValidateErrorInfo(errors);
        }
    }

    /** "wtss" (self-service) for self-service pages, else "wtam". */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        String entityId = view == null ? null : view.getEntityId();
        return StringUtils.contains(entityId, "self") ? "wtss" : "wtam";
    }

    /** The self-service change form when opened from a self-service page, else the general one. */
    public String getOpenChangeViewEntity(IFormView view, DynamicObject bill, String changeEntity, String selfChangeEntity) {
        String entityId = view != null ? view.getEntityId() : bill == null ? null : bill.getDynamicObjectType().getName();
        return StringUtils.contains(entityId, "self") ? selfChangeEntity : changeEntity;
    }

    /** Switch (system property wtc.bill.checkbustypeonop, default on): operations enforce the bill business type. */
    public boolean isCheckBillBusTypeOnOp() {
        return Boolean.parseBoolean(System.getProperty("wtc.bill.checkbustypeonop", "true"));
    }

    /** Work-experience warnings count for submitting operations only. */
    public boolean needCheckWorkExp(List<DynamicObject> bills, String opKey) {
        return bills != null && !bills.isEmpty() && StringUtils.equalsAny(opKey, "submit", "submiteffect");
    }

    /** Copies the values of properties both records hold (except id, seq and entry rows) from source to target. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (String name : source.getPropertyNames()) {
            Object value = source.get(name);
            if (target.containsProperty(name) && !"id".equals(name) && !"seq".equals(name) && !(value instanceof Collection)) {
                target.set(name, value);
            }
        }
    }

    // ---- helpers ----

    /** Current version per boid (the latest stored one when none is marked current). */
    private static Map<Long, DynamicObject> currentFiles(Collection<Long> boIds) {
        Set<Long> ids = new HashSet<>(boIds);
        ids.remove(0L);
        Map<Long, DynamicObject> files = new HashMap<>();
        BillAttFileService.getInstance().getAllAttFileVersion(ids)
                .forEach((boId, versions) -> files.put(boId, BillAttFileService.getCurrentVersion(versions)));
        return files;
    }

    private static void fillBaseData(List<DynamicObject> rows, String field, String entity) {
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            if (row.getLong(field + ".id") != 0L) {
                ids.add(row.getLong(field + ".id"));
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> records = new HashMap<>();
        for (DynamicObject record : new HRBaseServiceHelper(entity).loadDynamicObjectArray(ids.toArray())) {
            records.put(record.getLong("id"), record);
        }
        for (DynamicObject row : rows) {
            DynamicObject record = records.get(row.getLong(field + ".id"));
            if (record != null) {
                row.set(field, record);
            }
        }
    }

    private static DynamicObject loadOriginal(DynamicObject bill, long parentId) {
        String entity = bill.getDynamicObjectType().getName();
        for (String candidate : new LinkedHashSet<>(Arrays.asList(entity.replace("vaupdate", "vaapply"), entity))) {
            DynamicObject original = new HRBaseServiceHelper(candidate).loadSingle(parentId);
            if (original != null) {
                return original;
            }
        }
        return null;
    }

    private static void synEntries(DynamicObject bill, DynamicObject original, String entryKey, String entryParentIdField, boolean cancel) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
        DynamicObjectCollection originalRows = original.getDynamicObjectCollection(entryKey);
        if (cancel && rows.isEmpty()) {
            for (DynamicObject originalRow : originalRows) {
                DynamicObject row = originalRow.deepCopy();
                row.set("id", 0L);
                row.set(entryParentIdField, originalRow.getLong("id"));
                rows.add(row);
            }
            return;
        }
        for (DynamicObject row : rows) {
            long parentRowId = WTCDynamicObjectUtils.getBaseDataId(row, entryParentIdField);
            for (DynamicObject originalRow : originalRows) {
                if (parentRowId == 0L || originalRow.getLong("id") != parentRowId) {
                    continue;
                }
                for (String name : originalRow.getPropertyNames()) {
                    if (!"id".equals(name) && !"seq".equals(name) && !row.containsProperty(name)) {
                        Object value = originalRow.get(name);
                        row.set(name, value instanceof DynamicObjectCollection ? copyRows((DynamicObjectCollection) value) : value);
                    }
                }
            }
        }
    }

    private static DynamicObjectCollection copyRows(DynamicObjectCollection source) {
        DynamicObjectCollection copy = new DynamicObjectCollection();
        for (DynamicObject row : source) {
            DynamicObject rowCopy = row.deepCopy();
            rowCopy.set("id", 0L);
            copy.add(rowCopy);
        }
        return copy;
    }
}
