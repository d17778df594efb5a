// Stand-in for the HR base layer's HRBaseServiceHelper (kd.hr.hbp): data access of one entity over an in-memory store
// that stands in for the database. Reads give deep copies marked as from the database.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    /** entity name -> (id -> stored record); guarded by itself. */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** Empties the whole store (all entities). */
    public static void clearAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    /**
     * Puts copies of the records in, replacing stored records with the same id. Records and entry rows whose id
     * is null or 0 get a new id first (also on the given objects). Returns copies of what was stored.
     */
    public DynamicObject[] save(DynamicObject[] records) {
        if (records == null) {
            return new DynamicObject[0];
        }
        List<DynamicObject> saved = new ArrayList<>();
        synchronized (STORE) {
            Map<Object, DynamicObject> table = table(entityName);
            for (DynamicObject record : records) {
                if (record == null) {
                    continue;
                }
                fillIds(record);
                DynamicObject copy = record.deepCopy();
                markFromDatabase(copy);
                table.put(key(copy.getPkValue()), copy);
                saved.add(fresh(copy));
            }
        }
        return saved.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        synchronized (STORE) {
            return fresh(table(entityName).get(key(pk)));
        }
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> result = new ArrayList<>();
        if (pks != null) {
            for (Object pk : pks) {
                DynamicObject record = loadSingle(pk);
                if (record != null) {
                    result.add(record);
                }
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return select(entityName, null, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /** Records matching all filters, holding "id" and the listed fields (a dotted field is kept under its dotted name). */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return select(entityName, fields, filters).toArray(new DynamicObject[0]);
    }

    /** First record by primary key, or by a QFilter / QFilter[]; null when none. */
    public DynamicObject queryOne(String fields, Object pkOrFilters) {
        QFilter[] filters;
        if (pkOrFilters instanceof QFilter[]) {
            filters = (QFilter[]) pkOrFilters;
        } else if (pkOrFilters instanceof QFilter) {
            filters = new QFilter[] {(QFilter) pkOrFilters};
        } else {
            filters = new QFilter[] {new QFilter("id", "=", key(pkOrFilters))};
        }
        return queryOriginalOne(fields, filters);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter filter) {
        return queryOriginalOne(fields, new QFilter[] {filter});
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = select(entityName, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public int count(String entity, QFilter[] filters) {
        return select(entity == null ? entityName : entity, "id", filters).size();
    }

    /** Removes the records matching all filters; returns how many. */
    public int deleteByFilter(QFilter[] filters) {
        int removed = 0;
        synchronized (STORE) {
            Iterator<DynamicObject> it = table(entityName).values().iterator();
            while (it.hasNext()) {
                if (QFilter.testAll(it.next(), filters)) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    private static List<DynamicObject> select(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        synchronized (STORE) {
            for (DynamicObject stored : table(entity).values()) {
                if (QFilter.testAll(stored, filters)) {
                    result.add(project(stored, fields));
                }
            }
        }
        return result;
    }

    private static DynamicObject project(DynamicObject stored, String fields) {
        DynamicObject full = fresh(stored);
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            return full;
        }
        DynamicObject row = new DynamicObject(full.getDynamicObjectType());
        row.getDataEntityState().setFromDatabase(true);
        row.set("id", full.getPkValue());
        for (String field : fields.split(",")) {
            String name = field.trim();
            Object v = name.isEmpty() ? null : full.get(name);
            if (v instanceof DynamicObjectCollection) {
                row.getDynamicObjectCollection(name).addAll((DynamicObjectCollection) v);
            } else if (!name.isEmpty()) {
                row.set(name, v);
            }
        }
        return row;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        Map<Object, DynamicObject> table = STORE.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(entity, table);
        }
        return table;
    }

    private static DynamicObject fresh(DynamicObject stored) {
        return stored == null ? null : stored.deepCopy();
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).trim().matches("-?\\d+")) {
            return Long.valueOf(((String) pk).trim());
        }
        return pk;
    }

    private static void fillIds(DynamicObject record) {
        forEachRecord(record, r -> {
            Object pk = r.getPkValue();
            if (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L) {
                r.set("id", DB.genGlobalLongId());
            }
        });
    }

    private static void markFromDatabase(DynamicObject record) {
        forEachRecord(record, r -> r.getDataEntityState().setFromDatabase(true));
    }

    /** Runs the action on the record, then on every row of its entries (recursively). */
    private static void forEachRecord(DynamicObject record, Consumer<DynamicObject> action) {
        action.accept(record);
        for (String name : record.getPropertyNames()) {
            Object v = record.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    forEachRecord(row, action);
                }
            }
        }
    }
}
