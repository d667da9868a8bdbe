package io.realm;

// Stand-in for Realm's native storage core (no Java class of this name in Realm): the data of one
// Realm file, shared by every Realm instance of that configuration, plus the reflection on model
// fields. Managed objects are the stored instances of the project's model classes.

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.log.RealmLog;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    final List<Watch> watches = new CopyOnWriteArrayList<>();
    private volatile long version;
    private boolean created;
    private byte[] key;
    private int openInstances;

    /** A change listener: fire runs after a commit that changed what state returns. */
    static final class Watch {
        final Realm realm;
        final Supplier<Object> state;
        final Runnable fire;
        /** Realm tells a listener on the looper thread that added it, as the real Realm does. */
        final android.os.Looper looper = android.os.Looper.myLooper();
        Object last;

        Watch(Realm realm, Supplier<Object> state, Runnable fire) {
            this.realm = realm;
            this.state = state;
            this.fire = fire;
            this.last = state.get();
        }
    }

    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore();
                STORES.put(configuration.getPath(), store);
            }
            byte[] key = configuration.getEncryptionKey();
            if (store.created && !Arrays.equals(store.key, key)) {
                throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                        "Realm file decryption failed: " + configuration.getPath());
            }
            store.created = true;
            store.key = key;
            store.openInstances++;
            return store;
        }
    }

    static boolean delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null || !store.created) {
                return false;
            }
            if (store.openInstances > 0) {
                RealmLog.warn("%s is deleted while %d instances are open", configuration.getPath(),
                        store.openInstances);
            }
            store.clear();
            return true;
        }
    }

    void release() {
        synchronized (STORES) {
            openInstances--;
        }
    }

    private void clear() {
        synchronized (this) {
            for (RealmObject object : allObjects()) {
                object.realmDeleted = true;
            }
            tables.clear();
            created = false;
            key = null;
            version++;
        }
        notifyWatches();
    }

    long version() {
        return version;
    }

    synchronized void bump() {
        version++;
    }

    // ---- transactions

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write-transaction.");
        }
        writeLock.lock();
        bump();
    }

    void commit() {
        checkWrite();
        try {
            // links and lists set through setters are brought in, as Realm's accessors do at once
            Map<Object, RealmObject> done = new IdentityHashMap<>();
            for (RealmObject object : allObjects()) {
                normalize(object, done);
            }
            bump();
        } finally {
            writeLock.unlock();
        }
        notifyWatches();
    }

    /** Ends the write transaction without a commit: the writes made so far stay, as in executeTransaction. */
    void cancel() {
        checkWrite();
        bump();
        writeLock.unlock();
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void notifyWatches() {
        for (Watch watch : watches) {
            if (watch.realm != null && watch.realm.isClosed()) {
                continue;
            }
            Object now = watch.state.get();
            if (!now.equals(watch.last)) {
                watch.last = now;
                if (watch.looper == null || watch.looper == android.os.Looper.myLooper()) {
                    watch.fire.run();
                } else {
                    new android.os.Handler(watch.looper).post(watch.fire);
                }
            }
        }
    }

    // ---- tables

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    private synchronized List<RealmObject> allObjects() {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            all.addAll(table);
        }
        return all;
    }

    /** A new stored object of the class, with its primary key set. */
    private RealmObject insert(Class<?> clazz, Field primaryKey, Object key) {
        RealmObject object = newInstance(clazz);
        if (primaryKey != null) {
            write(primaryKey, object, key);
        }
        synchronized (this) {
            tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
            object.realmStore = this;
            version++;
        }
        return object;
    }

    /** The stored object with this primary key, or null; without update, finding one is an error. */
    private RealmObject stored(Class<?> clazz, Field primaryKey, Object key, boolean update) {
        for (Object object : all(clazz)) {
            if (same(read(primaryKey, object), key)) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key);
                }
                return (RealmObject) object;
            }
        }
        return null;
    }

    /** Removes the objects, and every link and list entry that points at them. */
    void delete(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object object : objects) {
            if (((RealmObject) object).realmStore == this && ((RealmObject) object).isValid()) {
                gone.add(object);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                table.removeIf(gone::contains);
            }
            for (RealmObject object : allObjects()) {
                for (Field field : fields(object.getClass())) {
                    Object value = read(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        write(field, object, null);
                    }
                }
            }
            for (Object object : gone) {
                ((RealmObject) object).realmDeleted = true;
            }
            version++;
        }
    }

    // ---- copying in and out

    <E> E createObject(Class<E> clazz, boolean withPrimaryKey, Object primaryKeyValue) {
        Field primaryKey = withPrimaryKey ? primaryKey(clazz) : null;
        if (withPrimaryKey && primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
        }
        if (withPrimaryKey) {
            stored(clazz, primaryKey, primaryKeyValue, false);
        }
        RealmObject object = insert(clazz, primaryKey, primaryKeyValue);
        normalize(object, new IdentityHashMap<>());
        return clazz.cast(object);
    }

    /** Brings an object into this store as a RealmList or an object setter of Realm does. */
    Object manage(Object object, Map<Object, RealmObject> done) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).realmStore == this) {
            return object;
        }
        return copyIn(object, primaryKey(object.getClass()) != null, done);
    }

    /** Stores a copy of the object, its links and lists; with update, a stored primary key is overwritten. */
    @SuppressWarnings("unchecked")
    <E> E copyIn(E object, boolean update, Map<Object, RealmObject> done) {
        if (((RealmObject) object).realmStore == this) {
            return object;
        }
        RealmObject target = done.get(object);
        if (target != null) {
            return (E) target;
        }
        Class<?> clazz = object.getClass();
        Field primaryKey = primaryKey(clazz);
        Object key = primaryKey == null ? null : read(primaryKey, object);
        target = primaryKey == null ? null : stored(clazz, primaryKey, key, update);
        if (target == null) {
            target = insert(clazz, primaryKey, key);
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (field.getType() == RealmList.class) {
                write(field, target, managedList(field, value, done));
            } else if (!isInverse(field)) {
                write(field, target, manage(copyValue(value), done));
            }
        }
        normalize(target, done);
        return (E) target;
    }

    private RealmList<Object> managedList(Field field, Object elements, Map<Object, RealmObject> done) {
        RealmList<Object> list = new RealmList<>();
        list.store = this;
        list.clazz = elementType(field);
        if (elements != null) {
            for (Object element : new ArrayList<>((List<?>) elements)) {
                list.items.add(manage(element, done));
            }
        }
        return list;
    }

    /** Deep unmanaged copy, as Realm.copyFromRealm makes it. */
    static Object copyOut(Object object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject) || done.containsKey(object)) {
            return object instanceof RealmObject ? done.get(object) : copyValue(object);
        }
        Object copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : ((RealmList<?>) value).items) {
                    list.items.add(copyOut(element, done));
                }
                write(field, copy, list);
            } else if (!isInverse(field)) {
                write(field, copy, copyOut(value, done));
            }
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value instanceof byte[] ? ((byte[]) value).clone() : value;
    }

    /**
     * Makes a stored object look like a Realm-managed one: lists are managed lists, links point at
     * stored objects (plain ones set through a setter are copied in) and the inverse (RealmResults)
     * fields are live results.
     */
    private void normalize(RealmObject object, Map<Object, RealmObject> done) {
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (isInverse(field) && value == null) {
                write(field, object, inverseResults(object, field));
            } else if (field.getType() == RealmList.class
                    && (value == null || ((RealmList<?>) value).store != this)) {
                write(field, object, managedList(field, value, done));
            } else if (value instanceof RealmObject && ((RealmObject) value).realmStore != this) {
                write(field, object, manage(value, done));
            }
        }
    }

    /** Objects of the element class that link to owner through the @LinkingObjects field. */
    private <T> RealmResults<T> inverseResults(RealmObject owner, Field field) {
        @SuppressWarnings("unchecked")
        Class<T> target = (Class<T>) elementType(field);
        List<Field> links = new ArrayList<>();
        LinkingObjects linkingObjects = field.getAnnotation(LinkingObjects.class);
        Field named = linkingObjects == null ? null : fieldMap(target).get(linkingObjects.value());
        for (Field candidate : named != null ? Collections.singletonList(named) : fields(target)) {
            // without a (matching) @LinkingObjects name: every field of the target that can link here
            Class<?> type = candidate.getType() == RealmList.class ? elementType(candidate) : candidate.getType();
            if (candidate == named || RealmModel.class.isAssignableFrom(type) && type.isInstance(owner)) {
                links.add(candidate);
            }
        }
        return new RealmResults<>(null, this, target, () -> all(target), object -> {
            for (Field link : links) {
                Object value = read(link, object);
                if (value == owner || value instanceof RealmList && ((RealmList<?>) value).items.stream()
                        .anyMatch(element -> element == owner)) {
                    return true;
                }
            }
            return false;
        }, Collections.emptyList());
    }

    /** What a change listener compares: the object's identity, validity and field values. */
    static Object state(Object object) {
        List<Object> state = new ArrayList<>();
        state.add(System.identityHashCode(object));
        state.add(((RealmObject) object).isValid());
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                List<Object> ids = new ArrayList<>();
                for (Object element : ((RealmList<?>) value).items) {
                    ids.add(System.identityHashCode(element));
                }
                state.add(ids);
            } else if (!isInverse(field)) {
                state.add(value instanceof RealmObject ? System.identityHashCode(value)
                        : value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
            }
        }
        return state;
    }

    // ---- reflection

    /** Persisted fields: instance fields of the model and its superclasses below RealmObject. */
    static Collection<Field> fields(Class<?> clazz) {
        return fieldMap(clazz).values();
    }

    private static Map<String, Field> fieldMap(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, key -> {
            Map<String, Field> map = new LinkedHashMap<>();
            for (Class<?> c = key; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isSynthetic() && !map.containsKey(field.getName())) {
                        field.setAccessible(true);
                        map.put(field.getName(), field);
                    }
                }
            }
            return map;
        });
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fieldMap(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException(
                    String.format("Invalid field name: '%s' in class %s", name, clazz.getSimpleName()));
        }
        return field;
    }

    /** Checks a (dotted) field path against the model classes, as Realm does when a query is built. */
    static void checkPath(Class<?> clazz, String path) {
        if (clazz == null) {
            return;
        }
        for (String part : path.split("\\.")) {
            Field field = field(clazz, part);
            clazz = field.getType() == RealmList.class || isInverse(field)
                    ? elementType(field) : field.getType();
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static boolean isInverse(Field field) {
        return RealmResults.class.isAssignableFrom(field.getType());
    }

    static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        Type argument = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        return argument instanceof Class ? (Class<?>) argument : Object.class;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + clazz.getName(), e);
        }
    }

    // ---- value comparison used by queries and primary keys

    static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    /** Orders values as Realm sorts them: null first, numbers by value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
