// Stand-in for the host platform's form data model (kd.bos.entity.datamodel): works directly on one data entity.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AbstractFormDataModel implements IDataModel {

    /** Entry that holds a field when setValue/getValue get a row index; others default to "entryentity". */
    private final Map<String, String> fieldEntries = new HashMap<>();
    /** Base-data fields: field -> referenced entity. An id given to setValue is turned into the stored record. */
    private final Map<String, String> refEntities = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final DynamicObject dataEntity;
    private boolean init;
    private int updateCacheCount;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        // base-data fields the module's forms set by id
        refEntities.put("personid", "hrpi_person");
        refEntities.put("attpersonid", "hrpi_person");
        refEntities.put("attfile", "wtp_attfilebase");
        refEntities.put("attfilebasef7", "wtp_attfilebase");
        refEntities.put("vacationtype", "wtbd_vacationtype");
        refEntities.put("entryvacationtype", "wtbd_vacationtype");
        refEntities.put("entryvacationtypechange", "wtbd_vacationtype");
        refEntities.put("valactattype", "wtbd_breastdaytype");
        refEntities.put("specialvamethod", "wtbd_breastdaytype");
    }

    private String entryOf(String field) {
        return fieldEntries.getOrDefault(field, "entryentity");
    }

    private Object toStored(String field, Object value) {
        String entity = refEntities.get(field);
        if (entity == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        if (value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0L)) {
            return null;
        }
        Object pk = value instanceof Number ? (Object) ((Number) value).longValue() : Long.valueOf(value.toString());
        DynamicObject ref = new HRBaseServiceHelper(entity).loadSingle(pk);
        if (ref == null) {
            ref = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            ref.set("id", pk);
        }
        return ref;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    @Override
    public Object getValue(String field, int row) {
        DynamicObject rowObj = getEntryRowEntity(entryOf(field), row);
        return rowObj == null ? null : rowObj.get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        dataEntity.set(field, toStored(field, value));
    }

    @Override
    public void setValue(String field, Object value, int row) {
        DynamicObject rowObj = getEntryRowEntity(entryOf(field), row);
        if (rowObj != null) {
            rowObj.set(field, toStored(field, value));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Row at the index; null when the index is outside the entry. */
    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** Focused row set by the caller or by the last created row; 0 for a filled entry, -1 for an empty one. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey);
        if (row != null && row < size) {
            return row;
        }
        return size > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject newRow = rows.addNew();
        int at = Math.max(0, Math.min(row, rows.size() - 1));
        rows.remove(rows.size() - 1);
        rows.add(at, newRow);
        currentRows.put(entryKey, at);
        return at;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> value : setter.getRowValues(i).entrySet()) {
                row.set(value.getKey(), toStored(value.getKey(), value.getValue()));
            }
        }
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public void updateCache() {
        updateCacheCount++;
    }
}
