// Stand-in for Realm's RealmResults: the objects that a query of the in-memory Realm found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
