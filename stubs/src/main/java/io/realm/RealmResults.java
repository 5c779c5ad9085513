// Stand-in for Realm's io.realm.RealmResults (Realm's Android library is native code with no JVM build):
// a snapshot list of the stored objects a query matched.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> matches) {
        super(matches);
    }
}
