// Stand-in for Realm's io.realm.RealmObject (Realm's Android library is native code with no JVM build).
// It has no fields, so Gson and Java serialization of the models see only their own fields.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes this very instance from the process-wide store. */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
