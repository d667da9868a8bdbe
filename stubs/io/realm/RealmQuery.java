package io.realm;

// Stand-in for Realm's io.realm.RealmQuery (in-memory Realm, see RealmStore). Conditions are tested
// on the field values by reflection; a dotted path follows links and lists (a list matches when
// any element does). Conditions are ANDed; or() binds looser than AND, groups nest.

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {

    private final Realm realm;
    private final RealmStore store;
    private final Class<?> clazz;
    private final Supplier<List<E>> source;
    // each group is an OR of AND-lists
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final Deque<Boolean> groupNegations = new ArrayDeque<>();
    private boolean negateNext;
    private final List<UnaryOperator<List<E>>> ordering = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<?> clazz, Supplier<List<E>> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /** A condition on the values found at the path: true when any of them passes the test. */
    private RealmQuery<E> condition(String fieldName, boolean flattenLast, Predicate<Object> test) {
        RealmStore.checkPath(clazz, fieldName);
        String[] path = fieldName.split("\\.");
        return add(object -> {
            for (Object value : values(object, path, flattenLast)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<Object> values(Object object, String[] path, boolean flattenLast) {
        List<Object> current = Collections.singletonList(object);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item == null) {
                    next.add(null);
                    continue;
                }
                Object value = RealmStore.read(RealmStore.field(item.getClass(), path[i]), item);
                if (value instanceof Collection && (i < path.length - 1 || flattenLast)) {
                    next.addAll((Collection<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private static boolean equalText(Object value, String text, Case casing) {
        if (casing == Case.INSENSITIVE && value instanceof String && text != null) {
            return ((String) value).equalsIgnoreCase(text);
        }
        return RealmStore.same(value, text);
    }

    // ---- conditions

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, false, value -> value == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, false, value -> value != null);
    }

    /** Empty string, byte array or list (including a linking-objects field). */
    public RealmQuery<E> isEmpty(String fieldName) {
        return condition(fieldName, false, value -> value instanceof String && ((String) value).isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof byte[] && ((byte[]) value).length == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, true, v -> equalText(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, true, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, true, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return condition(fieldName, true, v -> !equalText(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, true, v -> !RealmStore.same(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return condition(fieldName, true, v -> v != null && RealmStore.compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return condition(fieldName, true, v -> v != null && RealmStore.compare(v, value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return condition(fieldName, true, v -> v != null && RealmStore.compare(v, value) < 0);
    }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String fieldName, int from, int to) {
        return condition(fieldName, true, v -> v != null
                && RealmStore.compare(v, from) >= 0 && RealmStore.compare(v, to) <= 0);
    }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return condition(fieldName, true, v -> v != null
                && RealmStore.compare(v, from) >= 0 && RealmStore.compare(v, to) <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, true, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> beginGroup() {
        groupNegations.push(negateNext);
        negateNext = false;
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        negateNext = groupNegations.pop();
        return add(anyOf(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    /** True when all conditions of any one OR-term hold (copies the terms, so later additions don't count). */
    private static Predicate<Object> anyOf(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> terms = new ArrayList<>();
        for (List<Predicate<Object>> term : group) {
            if (!term.isEmpty()) {
                terms.add(new ArrayList<>(term));
            }
        }
        if (terms.isEmpty()) {
            return object -> true;
        }
        return object -> {
            for (List<Predicate<Object>> term : terms) {
                if (term.stream().allMatch(condition -> condition.test(object))) {
                    return true;
                }
            }
            return false;
        };
    }

    // ---- sort and distinct (applied in the order they are called)

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        ordering.add(sorter(fieldNames, sortOrders));
        return this;
    }

    UnaryOperator<List<E>> sorter(String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> comparator = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            RealmStore.checkPath(clazz, fieldNames[i]);
            String[] path = fieldNames[i].split("\\.");
            Comparator<E> byField = (a, b) -> RealmStore.compare(first(a, path), first(b, path));
            comparator = comparator.thenComparing(sortOrders[i] == Sort.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<E> order = comparator;
        return list -> {
            List<E> sorted = new ArrayList<>(list);
            sorted.sort(order);
            return sorted;
        };
    }

    private static Object first(Object object, String[] path) {
        List<Object> values = values(object, path, true);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Keeps the first object for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        RealmStore.checkPath(clazz, fieldName);
        String[] path = fieldName.split("\\.");
        ordering.add(list -> {
            Set<Object> seen = new HashSet<>();
            List<E> kept = new ArrayList<>();
            for (E object : list) {
                Object value = first(object, path);
                if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
                    value = ((Number) value).longValue();
                }
                if (seen.add(value)) {
                    kept.add(object);
                }
            }
            return kept;
        });
        return this;
    }

    // ---- results

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        return new RealmResults<>(realm, store, (Class<E>) clazz, source, anyOf(groups.peek()),
                new ArrayList<>(ordering));
    }

    /** Runs synchronously: the results are loaded at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }

    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    /** null when no object has a value. */
    private Number extreme(String fieldName, int sign) {
        RealmStore.checkPath(clazz, fieldName);
        Object best = null;
        for (E object : findAll()) {
            for (Object value : values(object, fieldName.split("\\."), true)) {
                if (value != null && (best == null || sign * RealmStore.compare(value, best) > 0)) {
                    best = value;
                }
            }
        }
        return (Number) best;
    }
}
