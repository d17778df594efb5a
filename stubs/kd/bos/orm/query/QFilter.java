// Stand-in for the host platform's QFilter (kd.bos): a condition evaluated in memory over records.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final List<String> OPS = Arrays.asList("=", "==", "!=", "<>", ">", ">=", "<", "<=", "in", "not in",
            "like", "not like", "is null", "is not null");

    private final String property;

    private final String cp;

    private final Object value;

    /** Joined conditions: {Boolean isAnd, QFilter}; AND binds tighter than OR. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        String op = cp == null ? "" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        if (!OPS.contains(op)) {
            throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
        this.property = property;
        this.cp = op;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {Boolean.TRUE, filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {Boolean.FALSE, filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when the record matches this filter with its joined conditions. */
    public boolean test(DynamicObject record) {
        boolean group = testSelf(record);
        boolean any = false;
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            if ((Boolean) nest[0]) {
                group = group && next;
            } else {
                any = any || group;
                group = next;
            }
        }
        return any || group;
    }

    /** True when the record matches every filter; null filters are skipped. */
    public static boolean testAll(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject record) {
        List<Object> actuals = new ArrayList<>();
        collect(record, property.split("\\."), 0, actuals);
        for (Object actual : actuals) {
            if (matches(normalize(actual))) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object a) {
        switch (cp) {
            case "=":
            case "==":
                return same(a, normalize(value));
            case "!=":
            case "<>":
                return !same(a, normalize(value));
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer c = compare(a, normalize(value));
                if (c == null) {
                    return false;
                }
                return cp.charAt(0) == '>' ? (c > 0 || c == 0 && cp.length() == 2) : (c < 0 || c == 0 && cp.length() == 2);
            case "in":
                return in(a);
            case "not in":
                return !in(a);
            case "like":
                return like(a);
            case "not like":
                return !like(a);
            case "is null":
                return a == null;
            default:
                return a != null;
        }
    }

    private boolean in(Object a) {
        for (Object v : valuesOf(value)) {
            if (same(a, normalize(v))) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object a) {
        if (a == null || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char ch : value.toString().toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(a.toString()).matches();
    }

    private static Collection<?> valuesOf(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        return Collections.singletonList(v);
    }

    /**
     * Values at a dotted path: every row of an entry met on the way is walked (any row may match); the rest of the
     * path is read as DynamicObject.get reads it (references, raw ids, values stored under a dotted name).
     */
    private static void collect(DynamicObject record, String[] parts, int i, List<Object> out) {
        String rest = String.join(".", Arrays.asList(parts).subList(i, parts.length));
        Object head = record.containsProperty(rest) ? null : record.get(parts[i]);
        boolean last = i == parts.length - 1;
        if (head instanceof Collection) {
            Collection<?> rows = (Collection<?>) head;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (Object row : rows) {
                if (last) {
                    out.add(row);
                } else if (row instanceof DynamicObject) {
                    collect((DynamicObject) row, parts, i + 1, out);
                } else {
                    out.add(null);
                }
            }
        } else if (head instanceof DynamicObject && !last) {
            collect((DynamicObject) head, parts, i + 1, out);
        } else {
            out.add(record.get(rest));
        }
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            return x != null && x.equals(toBoolean(b));
        }
        if (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date) {
            Integer c = compare(a, b);
            return c != null && c == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return null;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof String) {
            return (BigDecimal) DynamicObject.toNumber(v);
        }
        return null;
    }

    private static Boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return BooleanUtils.toBooleanObject(v.toString().trim());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp);
        if (!cp.startsWith("is")) {
            sb.append(' ').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        for (Object[] nest : nests) {
            sb.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
