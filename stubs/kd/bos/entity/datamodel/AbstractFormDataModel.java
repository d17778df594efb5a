// Stand-in for the host platform's form data model (kd.bos.entity.datamodel): works directly on one data entity.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AbstractFormDataModel implements IDataModel {

    /** The entry whose rows setValue/getValue with a row index address. */
    private static final String ENTRY = "entryentity";

    /** Base-data fields of the module's forms: field -> referenced entity; an id given to setValue becomes the stored record. */
    private static final Map<String, String> REF_ENTITIES = new HashMap<>();

    static {
        REF_ENTITIES.put("personid", "hrpi_person");
        REF_ENTITIES.put("attpersonid", "hrpi_person");
        REF_ENTITIES.put("attfile", "wtp_attfilebase");
        REF_ENTITIES.put("attfilebasef7", "wtp_attfilebase");
        REF_ENTITIES.put("vacationtype", "wtbd_vacationtype");
        REF_ENTITIES.put("entryvacationtype", "wtbd_vacationtype");
        REF_ENTITIES.put("entryvacationtypechange", "wtbd_vacationtype");
        REF_ENTITIES.put("valactattype", "wtbd_breastdaytype");
        REF_ENTITIES.put("specialvamethod", "wtbd_breastdaytype");
    }

    private final Map<String, Integer> currentRows = new HashMap<>();
    private final DynamicObject dataEntity;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    private Object toStored(String field, Object value) {
        String entity = REF_ENTITIES.get(field);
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
    public void setValue(String field, Object value) {
        dataEntity.set(field, toStored(field, value));
    }

    @Override
    public void setValue(String field, Object value, int row) {
        DynamicObject rowObj = getEntryRowEntity(ENTRY, row);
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

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> value : setter.getRowValues(i).entrySet()) {
                row.set(value.getKey(), toStored(value.getKey(), value.getValue()));
            }
        }
    }

    /** No change events are fired here, so there is nothing to hold back. */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    /** The model works on the data entity itself: there is no cache to refresh. */
    @Override
    public void updateCache() {
    }
}
