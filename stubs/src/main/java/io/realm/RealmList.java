// Stand-in for Realm's io.realm.RealmList (Realm's Android library is native code with no JVM build):
// a plain ArrayList holding the stored instances themselves.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
