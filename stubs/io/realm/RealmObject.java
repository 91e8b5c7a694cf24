// Stand-in for Realm's RealmObject (the real one needs Realm's Gradle bytecode plugin and native
// code): the base class of the objects that the in-memory Realm stores.
package io.realm;

public abstract class RealmObject {
}
