// Stand-in for Realm's RealmQuery: filters and sorts the rows of one in-memory Realm table.
package io.realm;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return keep(row -> Objects.equals(Realm.valueOf(row, fieldName), value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return keep(row -> Realm.valueOf(row, fieldName) != null);
    }

    public long count() {
        return rows.size();
    }

    /**
     * Returns a plain list that holds the rows as they are at this call, unlike Realm, whose
     * RealmResults stay live and update after later writes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        results.addAll(rows);
        return results;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        Comparator<E> order = Comparator.comparing(row -> (Comparable) Realm.valueOf(row, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        RealmResults<E> results = findAll();
        results.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        return results;
    }

    private RealmQuery<E> keep(Predicate<E> test) {
        rows.removeIf(test.negate());
        return this;
    }
}
