// Stand-in for Realm's io.realm.RealmQuery (Realm's Android library is native code with no JVM build):
// filters the stored objects of one exact class, reading fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E> {

    private final List<E> matches;

    RealmQuery(List<E> all) {
        matches = all;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        for (Iterator<E> it = matches.iterator(); it.hasNext(); ) {
            Object v = get(it.next(), fieldName);
            if (value == null ? v != null : !value.equals(v)) it.remove();
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    /** Null when nothing matches. */
    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** The largest value of a numeric field, or null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E e : matches) {
            Number v = (Number) get(e, fieldName);
            if (v != null && (max == null || v.doubleValue() > max.doubleValue())) max = v;
        }
        return max;
    }

    static Object get(Object o, String fieldName) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + o.getClass().getName());
    }
}
