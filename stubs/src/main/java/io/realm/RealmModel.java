// Stand-in for Realm's io.realm.RealmModel (Realm's Android library is native code with no JVM build).
package io.realm;

public interface RealmModel {
}
