// Stand-in for Realm's io.realm.Realm (Realm's Android library is native code with no JVM build).
// One in-memory store for the process lies behind every instance. Stored objects are the very
// instances given (no copies), so changes made to them are what later queries see.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    /** Stored objects in insertion order; guarded by itself. */
    private static final List<Object> STORE = new ArrayList<>();
    /** Write transactions: one thread at a time, not nested (as in Realm). */
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final Realm INSTANCE = new Realm();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    /** Nothing to release: every instance is the process's one in-memory store. */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<E> all = new ArrayList<>();
        synchronized (STORE) {
            for (Object o : STORE) {
                if (o.getClass() == clazz) all.add(clazz.cast(o));
            }
        }
        return new RealmQuery<>(all);
    }

    public void beginTransaction() {
        if (WRITE.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction");
        WRITE.lock();
    }

    public void commitTransaction() {
        if (!WRITE.isHeldByCurrentThread())
            throw new IllegalStateException("Not in a write transaction");
        WRITE.unlock();
    }

    public boolean isInTransaction() {
        return WRITE.isHeldByCurrentThread();
    }

    /**
     * Runs the transaction at once on the calling thread: the in-memory store needs no background
     * work, and callers only rely on it being done afterwards. Inside an open transaction it just
     * joins it.
     */
    public void executeTransactionAsync(Transaction transaction) {
        if (isInTransaction()) {
            transaction.execute(this);
            return;
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** A new instance through the no-arg constructor, its RealmList fields set to empty lists. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == RealmList.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(object, new RealmList<Object>());
                    }
                }
            }
            store(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        store(object);
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E e : objects) stored.add(copyToRealm(e));
        return stored;
    }

    public void insertOrUpdate(RealmModel object) {
        store(object);
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    private static void store(Object object) {
        synchronized (STORE) {
            for (Object o : STORE) {
                if (o == object) return;
            }
            STORE.add(object);
        }
    }

    static void remove(Object object) {
        synchronized (STORE) {
            for (Iterator<Object> it = STORE.iterator(); it.hasNext(); ) {
                if (it.next() == object) it.remove();
            }
        }
    }
}
