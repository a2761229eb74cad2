// Stand-in of the platform's query filter, evaluated for real on the stand-in's rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.property.FieldProp;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** The filters chained to this one, each with "and" or "or", applied from left to right. */
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[]{"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(row);
            result = "and".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        FieldProp prop = row.getDataEntityType().findProperty(property);
        String actual = prop == null ? "" : text(row.get(prop.getName()));
        // The stub decides in memory by comparing texts (1.50 matches 1.5, and true matches "1"),
        // while the platform turns a filter into a database condition.
        switch (cp) {
            case "=":
                return actual.equals(text(value));
            case "!=":
            case "<>":
                return !actual.equals(text(value));
            case "in":
                return texts(value).contains(actual);
            case "not in":
                return !texts(value).contains(actual);
            // Any other operator throws in this stub, while the platform's QFilter also takes
            // comparisons such as >, < and like.
            default:
                throw new UnsupportedOperationException("QFilter " + cp);
        }
    }

    private static List<String> texts(Object v) {
        Collection<?> items = v instanceof Collection ? (Collection<?>) v
                : v instanceof Object[] ? Arrays.asList((Object[]) v) : Arrays.asList(v);
        List<String> list = new ArrayList<>();
        for (Object item : items) {
            list.add(text(item));
        }
        return list;
    }

    /** A value as the filter compares it: by its text, a boolean as 1 or 0, a basedata by its key. */
    static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof DynamicObject) {
            return text(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) v).getLocaleValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ')
                .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        for (Object[] link : chain) {
            sb.append(' ').append(link[0]).append(' ').append(link[1]);
        }
        return sb.append(')').toString();
    }
}
