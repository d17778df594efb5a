// Stand-in for the time base services' WtcAbstractUnityBillAutoOperator: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * Rule side of the operator: the rule in force for a file on a date (file version -> rule version), its entry row
 * per business type, the base set and change set of that row, all rules and types, and the person-info results.
 * Subclasses name the entities and fields.
 */
public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {

    private boolean initInfosRetrieved;

    protected WtcAbstractUnityBillAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    /** Rule entity (versioned, entryentity rows per type). */
    protected abstract String getRuleEntity();

    /** Reference field on the attendance file that names the rule (by boid). */
    protected abstract String getFileRuleField();

    /** Type reference on a rule row. */
    protected abstract String getRuleTypeField();

    protected abstract String getBaseSetEntity();

    /** Base-set reference on a rule row. */
    protected abstract String getBaseSetField();

    protected abstract String getChangeSetEntity();

    /** Change-set reference on a rule row. */
    protected abstract String getChangeSetField();

    protected abstract String getTypeEntity();

    /** Rule version in force for the file, keyed by each date of the range (see versionDates); never null. */
    public Map<Date, DynamicObject> getRuleDy(long attFileId, Date start, Date end) {
        long fileBo = getAttFileBoId(attFileId);
        return byDate(start, end, date -> getRuleOn(fileBo, date));
    }

    /** Rule entry row of the type (calculation fields: isquota, issplit, isdisposable, isnonquotaapply, deductrule ...). */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileId, Date start, Date end, long typeId) {
        long fileBo = getAttFileBoId(attFileId);
        return byDate(start, end, date -> getRuleEntryOn(fileBo, date, typeId));
    }

    /** Base set version of the type's rule row in force on each date. */
    public Map<Date, DynamicObject> getBaseSetDy(long attFileId, Date start, Date end, long typeId) {
        long fileBo = getAttFileBoId(attFileId);
        return byDate(start, end, date -> refOn(getRuleEntryOn(fileBo, date, typeId), getBaseSetField(), getBaseSetEntity(), date));
    }

    /** Change set version of the type's rule row in force on each date. */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileId, Date start, Date end, long typeId) {
        long fileBo = getAttFileBoId(attFileId);
        return byDate(start, end, date -> refOn(getRuleEntryOn(fileBo, date, typeId), getChangeSetField(), getChangeSetEntity(), date));
    }

    /** Every stored version (any data status) of the rules named by any version of the file, ascending by bsed. */
    public List<DynamicObject> getAllRule(long attFileId) {
        Set<Long> ruleIds = new HashSet<>();
        getFileVersions(getAttFileBoId(attFileId)).forEach(file -> ruleIds.add(file.getLong(getFileRuleField() + ".id")));
        ruleIds.remove(0L);
        List<DynamicObject> rules = new ArrayList<>();
        if (ruleIds.isEmpty()) {
            return rules;
        }
        Collections.addAll(rules, new HRBaseServiceHelper(getRuleEntity()).loadDynamicObjectArray(
                new QFilter[]{WTCHisServiceHelper.boQFilter(ruleIds)}));
        rules.forEach(rule -> ruleIds.remove(rule.getLong("boid")));
        ruleIds.forEach(id -> {
            DynamicObject rule = getRecord(getRuleEntity(), id);
            if (rule != null) {
                rules.add(rule);
            }
        });
        rules.sort(Comparator.comparing((DynamicObject rule) -> rule.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
        return rules;
    }

    /** Enabled, audited types usable by the org of the file's current version. */
    public List<DynamicObject> getAllType(long attFileId) {
        DynamicObject file = BillAttFileService.getCurrentVersion(getFileVersions(getAttFileBoId(attFileId)));
        long orgId = file == null ? 0L : file.getLong("org.id");
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(getTypeEntity(), orgId);
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(getTypeEntity()).query(new QFilter[]{filter, orgFilter})));
    }

    /** The context, with the person-info retrieval results of its entries and of the entry currently checked. */
    @Override
    public UnifyBillInfoContext getInfoContext() {
        UnifyBillInfoContext context = super.getInfoContext();
        if (context == null) {
            return null;
        }
        if (!initInfosRetrieved) {
            initInfosRetrieved = true;
            for (UnifyBillApplyInitInfo info : context.getInitInfos()) {
                for (UnifyBillApplyServiceEntryInitInfo entry : info.getEntryInitInfos()) {
                    retrievePersonInfo(context, billIdOf(info), entryKeyOf(entry), entry.getEntryIndex(), info.getAttFileBoId(),
                            personIdOf(info.getBillDy()), entry.getStartDate(), entry.getEndDate(), entry.getTypeId());
                }
            }
        }
        UnifyBillEntityCheckContext check = context.getApplyAttr() == null ? null : context.getApplyAttr().getBillEntityCheckContext();
        if (check != null && check.getBillDy() != null) {
            retrieveCheckedEntry(context, check);
        }
        return context;
    }

    // ---- rules ----

    protected DynamicObject getRuleOn(long fileBo, Date date) {
        DynamicObject file = getVersionOn(ATT_FILE, fileBo, date);
        return file == null ? null : getVersionOn(getRuleEntity(), file.getLong(getFileRuleField() + ".id"), date);
    }

    protected DynamicObject getRuleEntryOn(long fileBo, Date date, long typeId) {
        DynamicObject rule = getRuleOn(fileBo, date);
        if (rule == null) {
            return null;
        }
        for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
            if (row.getLong(getRuleTypeField() + ".id") == typeId) {
                return row;
            }
        }
        return null;
    }

    private DynamicObject refOn(DynamicObject row, String field, String entity, Date date) {
        return row == null ? null : getVersionOn(entity, row.getLong(field + ".id"), date);
    }

    private static Map<Date, DynamicObject> byDate(Date start, Date end, Function<Date, DynamicObject> lookup) {
        Map<Date, DynamicObject> result = new LinkedHashMap<>();
        for (Date date : versionDates(start, end)) {
            DynamicObject dy = lookup.apply(date);
            if (dy != null) {
                result.put(date, dy);
            }
        }
        return result;
    }

    // ---- person info ----

    private void retrieveCheckedEntry(UnifyBillInfoContext context, UnifyBillEntityCheckContext check) {
        DynamicObject bill = check.getBillDy();
        long billId = bill.getLong("id");
        String entryKey = StringUtils.defaultIfEmpty(check.getEntryKey(), "entryentity");
        List<UnifyBillApplyServiceEntryInitInfo> all = new ArrayList<>();
        for (UnifyBillApplyInitInfo info : context.getInitInfos()) {
            all.addAll(info.getEntryInitInfos());
            for (UnifyBillApplyServiceEntryInitInfo entry : info.getEntryInitInfos()) {
                if (billIdOf(info) == billId && entry.getEntryIndex() == check.getRowIndex() && entryKey.equals(entryKeyOf(entry))) {
                    retrievePersonInfo(context, billId, entryKey, check.getRowIndex(), info.getAttFileBoId(), personIdOf(bill),
                            entry.getStartDate(), entry.getEndDate(), entry.getTypeId());
                    return;
                }
            }
        }
        long fileId = bill.getLong("attfile.id");
        if (all.size() == 1 && context.getInitInfos().size() == 1) {
            UnifyBillApplyServiceEntryInitInfo entry = all.get(0);
            long initFile = context.getInitInfos().get(0).getAttFileBoId();
            retrievePersonInfo(context, billId, entryKey, check.getRowIndex(), initFile != 0L ? initFile : fileId, personIdOf(bill),
                    entry.getStartDate(), entry.getEndDate(), entry.getTypeId());
            return;
        }
        DynamicObject row = check.getEntryDy();
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
        if (row == null && check.getRowIndex() >= 0 && check.getRowIndex() < rows.size()) {
            row = rows.get(check.getRowIndex());
        }
        if (row != null) {
            ApplyBillCheckEnum keys = ApplyBillCheckEnum.VACATION;
            retrievePersonInfo(context, billId, entryKey, check.getRowIndex(), fileId, personIdOf(bill),
                    row.getDate(keys.getStartDate()), row.getDate(keys.getEndDate()), row.getLong(keys.getType() + ".id"));
        }
    }

    /**
     * Results of one entry under its bill-entry key, when its base set checks person info: for each item
     * "entity.field" of the base set's personinfofields, the person's value (all items) and the items without
     * a value (illegal). Person records are read by person.id (hrpi_person itself by id).
     */
    private void retrievePersonInfo(UnifyBillInfoContext context, long billId, String entryKey, int rowIndex, long attFileId,
                                    long personId, Date start, Date end, long typeId) {
        String key = RuleConditionCommonService.getBillEntrySeqKey(billId, entryKey, rowIndex);
        long fileBo = getAttFileBoId(attFileId);
        DynamicObject baseSet = pickVersion(getBaseSetDy(fileBo, start, end, typeId));
        if (baseSet == null || !baseSet.getBoolean("ischeckpersoninfo")) {
            context.getPersonInfoRetrievalResult().remove(key);
            context.getIllegalPersonInfoRetrievalResult().remove(key);
            return;
        }
        long person = personId != 0L ? personId : getAttPersonId(fileBo, start);
        Map<String, Object> retrieved = new LinkedHashMap<>();
        Map<String, Object> illegal = new LinkedHashMap<>();
        for (String item : StringUtils.split(StringUtils.defaultString(baseSet.getString("personinfofields")), ",")) {
            String field = item.trim();
            if (field.isEmpty()) {
                continue;
            }
            Object value = personValue(person, field);
            retrieved.put(field, value);
            if (value == null || value instanceof String && StringUtils.isBlank((String) value)) {
                illegal.put(field, value);
            }
        }
        context.getPersonInfoRetrievalResult().put(key, retrieved);
        context.getIllegalPersonInfoRetrievalResult().put(key, illegal);
    }

    private static Object personValue(long personId, String item) {
        int dot = item.indexOf('.');
        if (dot <= 0 || personId == 0L) {
            return null;
        }
        String entity = item.substring(0, dot);
        String field = item.substring(dot + 1);
        QFilter filter = "hrpi_person".equals(entity) ? new QFilter("id", "=", personId) : new QFilter("person.id", "=", personId);
        for (DynamicObject dy : new HRBaseServiceHelper(entity).query(new QFilter[]{filter})) {
            Object value = dy.get(field);
            if (value != null && !(value instanceof String && StringUtils.isBlank((String) value))) {
                return value;
            }
        }
        return null;
    }

    private static long billIdOf(UnifyBillApplyInitInfo info) {
        return info.getBillDy() != null ? info.getBillDy().getLong("id") : info.getBillId();
    }

    private static String entryKeyOf(UnifyBillApplyServiceEntryInitInfo entry) {
        return StringUtils.defaultIfEmpty(entry.getEntryKey(), "entryentity");
    }

    private static long personIdOf(DynamicObject bill) {
        return bill == null ? 0L : bill.getLong("personid.id");
    }
}
