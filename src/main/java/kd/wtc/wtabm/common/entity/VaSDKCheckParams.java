/*
 * Collects the ids the API time checks need (attendance files, leave types, special methods) and
 * holds the records loaded for them, indexed for lookup.
 */
package kd.wtc.wtabm.common.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * Callers add ids first, read them back to load records, then hand the records to the set methods;
 * any getter-by-id called before its set method returns null.
 */
public class VaSDKCheckParams {

    /**
     * LinkedHashSet drops repeated ids and keeps the order they were added, so each id appears
     * once in the loading query.
     */
    private final Set<Long> attFileBoIds = new LinkedHashSet<>(16);
    private final Set<Long> vaTypeIds = new LinkedHashSet<>(16);
    private final Set<Long> specialVaMethods = new LinkedHashSet<>(16);
    /**
     * Keyed by boid, not id: if two attendance-file versions share a boid, the later one in the
     * array wins.
     */
    private final Map<Long, DynamicObject> attFileMap = new HashMap<>(16);
    private final Map<Long, DynamicObject> vaTypeMap = new HashMap<>(16);
    private final Map<Long, DynamicObject> specialVaMethodMap = new HashMap<>(16);

    public void addAttFileBoIds(long attFileBoId) {
        attFileBoIds.add(attFileBoId);
    }

    public void addVaTypeIds(long vaTypeId) {
        vaTypeIds.add(vaTypeId);
    }

    public void addSpecialVaMethodId(long specialVaMethodId) {
        specialVaMethods.add(specialVaMethodId);
    }

    /**
     * Returns the set itself rather than a copy, so ids added afterwards also show up in this
     * collection.
     */
    public Collection<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Collection<Long> getVaTypeIds() {
        return vaTypeIds;
    }

    public Collection<Long> getSpecialVaMethods() {
        return specialVaMethods;
    }

    /** Indexes attendance-file versions by their boid. */
    public void setAttFileMap(DynamicObject[] attFiles) {
        index(attFileMap, attFiles, "boid");
    }

    public void setVaTypeMap(DynamicObject[] vaTypes) {
        index(vaTypeMap, vaTypes, "id");
    }

    public void setSpecialVaMethodMap(DynamicObject[] methods) {
        index(specialVaMethodMap, methods, "id");
    }

    public DynamicObject getAttFileByBoId(long boId) {
        return attFileMap.get(boId);
    }

    public DynamicObject getVaTypeById(long vaTypeId) {
        return vaTypeMap.get(vaTypeId);
    }

    public DynamicObject getSpecialVaMethodById(long methodId) {
        return specialVaMethodMap.get(methodId);
    }

    /** True when the text is a known start/end method value. */
    public boolean containsVaMethod(String method) {
        // A null method returns false without calling the enum lookup; any text the enum does not
        // recognize also gives false.
        return method != null && WtcTimeRangeBtnTypeEnum.getEnumByValue(method) != null;
    }

    private static void index(Map<Long, DynamicObject> map, DynamicObject[] records, String key) {
        // Clearing first makes each set call replace the whole index instead of merging with an
        // earlier one; a null array leaves the map empty.
        map.clear();
        if (records != null) {
            for (DynamicObject record : records) {
                // For a repeated key the later record overwrites the earlier one.
                map.put(record.getLong(key), record);
            }
        }
    }
}
