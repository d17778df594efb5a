// Stand-in for the host platform's DynamicObject (kd.bos): schema-less record, written for this module's callers.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state = new DataEntityState();

    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /** Names of the properties this record holds, in the order they were set. */
    public Set<String> getPropertyNames() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public void set(String name, Object value) {
        if ("id".equals(name) && value instanceof Number && !(value instanceof Long)) {
            value = ((Number) value).longValue();
        }
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        // Any name is stored here, since a type declares no properties, whereas the platform's
        // DynamicObject rejects a property its type does not declare.
        values.put(name, value);
    }

    /** Raw value; a dotted name reads through references ("attfile.id"). */
    public Object get(String name) {
        if (values.containsKey(name) || name == null) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            // A name the record does not hold gives null in this stub, unlike the platform's
            // DynamicObject, which throws for a property its type does not declare.
            return null;
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if ("id".equals(rest) && (head instanceof Number || head instanceof String)) {
            return head;
        }
        return null;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return String.valueOf(v);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(getString(name));
    }

    public long getLong(String name) {
        Number n = toNumber(get(name));
        return n == null ? 0L : n.longValue();
    }

    public int getInt(String name) {
        Number n = toNumber(get(name));
        return n == null ? 0 : n.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        Number n = toNumber(v);
        if (n == null) {
            return BigDecimal.ZERO;
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        return n instanceof BigDecimal ? (BigDecimal) n : BigDecimal.valueOf(n.longValue());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v instanceof String && BooleanUtils.toBoolean(((String) v).trim());
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Date) {
            return (Date) v;
        }
        return v instanceof Long ? new Date((Long) v) : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** Rows of an entry; the collection is created on first read and stays live. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), this);
        if (v instanceof Collection) {
            for (Object row : (Collection<?>) v) {
                if (row instanceof DynamicObject) {
                    rows.add((DynamicObject) row);
                }
            }
        }
        values.put(name, rows);
        return rows;
    }

    /** Deep copy: values, entry rows (recursively) and referenced records; the from-database flag is kept. */
    public DynamicObject deepCopy() {
        return copyOf(this, new IdentityHashMap<Object, Object>());
    }

    private static DynamicObject copyOf(DynamicObject src, Map<Object, Object> done) {
        Object seen = done.get(src);
        if (seen != null) {
            return (DynamicObject) seen;
        }
        DynamicObject copy = new DynamicObject(src.type);
        done.put(src, copy);
        copy.state.setFromDatabase(src.state.getFromDatabase());
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            copy.values.put(e.getKey(), copyValue(e.getValue(), copy, done));
        }
        return copy;
    }

    private static Object copyValue(Object v, DynamicObject owner, Map<Object, Object> done) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            for (DynamicObject row : src) {
                rows.add(row == null ? null : copyOf(row, done));
            }
            return rows;
        }
        if (v instanceof DynamicObject) {
            return copyOf((DynamicObject) v, done);
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        if (v instanceof Collection) {
            Collection<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                list.add(copyValue(o, owner, done));
            }
            return list;
        }
        return v;
    }

    /** The number a value stands for: numbers as they are, references by id, booleans as 1/0, numeric text as BigDecimal; else null. */
    public static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return (type == null ? "DynamicObject" : type.getName()) + values.keySet() + "#" + getPkValue();
    }
}
