/*
 * Maps a fixed set of 43 model classes to paired classes and routes each per-class call made on
 * this mediator to the matching class's static method or no-argument constructor. The registered
 * classes sit in one static, unmodifiable set. Each override then runs an if/else chain of
 * Class.equals tests in the same fixed order and calls the helper paired with the matched model,
 * with the same pairing in every method. A class that matches no branch always ends at the
 * exception built by getMissingProxyClassException. newInstance alone touches shared state: it
 * fills the context held in BaseRealm.objectContext before constructing and clears it afterwards.
 * Adding or removing a model means editing the set, the schema map and all five dispatch chains
 * together.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The annotation here is the imported io.realm.annotations.RealmModule. The model class with the
 * same simple name is always written with its full package in this class, so the two never clash.
 * Every override is declared final, so a subclass could add methods but could not reroute any of
 * these calls.
 */
@RealmModule
class SessionSchemaModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Built once during class initialization and never reassigned, so getModelClasses hands out
     * the same instance on every call. Membership here and the branches of the dispatch chains are
     * kept in step by hand. A class that is in the set but missing from one chain reaches
     * getMissingProxyClassException in that method only.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // An initial capacity of 43 makes the backing HashMap round its table up to 64 buckets,
        // with a resize threshold of 48 at the default 0.75 load factor. All 43 adds therefore fit
        // without rehashing. Registering more than five further models would cause one resize at
        // the 49th add, which changes only performance, not contents.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(43);
        // The set's iteration order is unspecified, so the order of these adds means nothing to
        // it. The dispatch chains below test models in this same order, so a class near the top is
        // matched after fewer equals calls.
        modelClasses.add(se.dravavia.tesapp.data.models.ServiceId.class);
        modelClasses.add(se.dravavia.tesapp.data.models.StoredFeature.class);
        modelClasses.add(se.dravavia.tesapp.data.models.ScheduledService.class);
        modelClasses.add(se.dravavia.tesapp.data.models.FirmwareVersion.class);
        modelClasses.add(se.dravavia.tesapp.data.models.LockHistory.class);
        modelClasses.add(se.dravavia.tesapp.data.models.AlarmSound.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Message.class);
        modelClasses.add(se.dravavia.tesapp.data.models.RealmRole.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Note.class);
        modelClasses.add(se.dravavia.tesapp.data.models.ChatMessage.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Department.class);
        modelClasses.add(se.dravavia.tesapp.data.models.WorkShift.class);
        // LockRecord lives outside the models package, as do ActionDataImpl and LssWorkShift.
        // Every branch names each class by the same fully qualified name, so moving one of these
        // classes means updating all of those references.
        modelClasses.add(se.dravavia.tesapp.actions.LockRecord.class);
        modelClasses.add(se.dravavia.tesapp.data.models.CoWorkerInfo.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Service.class);
        modelClasses.add(se.dravavia.tesapp.data.models.LssPlannedShift.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Attachment.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Alarm.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Presence.class);
        modelClasses.add(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class);
        modelClasses.add(se.dravavia.tesapp.data.models.PersonnelActivity.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Person.class);
        modelClasses.add(se.dravavia.tesapp.data.models.LssShift.class);
        modelClasses.add(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class);
        modelClasses.add(se.dravavia.tesapp.data.models.FirmwareSignature.class);
        // This is the model class from the models package, not the annotation on this mediator. It
        // is registered and dispatched like any other model.
        modelClasses.add(se.dravavia.tesapp.data.models.RealmModule.class);
        modelClasses.add(se.dravavia.tesapp.data.models.ChatMessageUnseen.class);
        modelClasses.add(se.dravavia.tesapp.data.models.ScheduleVisit.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Relative.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Visit.class);
        modelClasses.add(se.dravavia.tesapp.data.models.DetachedVisit.class);
        modelClasses.add(se.dravavia.tesapp.data.models.SessionUser.class);
        modelClasses.add(se.dravavia.tesapp.data.models.PerformerRelay.class);
        modelClasses.add(se.dravavia.tesapp.data.models.LockInfo.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Activity.class);
        modelClasses.add(se.dravavia.tesapp.data.models.ColleagueInfo.class);
        modelClasses.add(se.dravavia.tesapp.data.models.PersonnelInfo.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Action.class);
        modelClasses.add(se.dravavia.tesapp.data.models.AlarmForward.class);
        modelClasses.add(se.dravavia.tesapp.data.realm.LssWorkShift.class);
        modelClasses.add(se.dravavia.tesapp.data.models.TBDN.class);
        modelClasses.add(se.dravavia.tesapp.data.models.AlarmLogEntry.class);
        modelClasses.add(se.dravavia.tesapp.data.models.Parameter.class);
        // Collections.unmodifiableSet makes add or remove on the exposed set throw
        // UnsupportedOperationException. The local modelClasses reference goes out of scope when
        // the static block ends, so nothing can change the contents afterwards.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh HashMap on every call, so a caller may change the returned map without
     * affecting later calls. Each call runs all 43 static b() calls again. The keys are the same
     * 43 classes as MODEL_CLASSES, and iteration follows HashMap hashing rather than the order of
     * the puts.
     */
    @Override
    public final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(43);
        // Each value is computed by calling the paired class at the moment of the put. An
        // exception from any one of them aborts the whole method, so the caller gets no partial
        // map.
        map.put(se.dravavia.tesapp.data.models.ServiceId.class, dd.b());
        map.put(se.dravavia.tesapp.data.models.StoredFeature.class, dk.b());
        map.put(se.dravavia.tesapp.data.models.ScheduledService.class, da.b());
        map.put(se.dravavia.tesapp.data.models.FirmwareVersion.class, an.b());
        map.put(se.dravavia.tesapp.data.models.LockHistory.class, as.b());
        map.put(se.dravavia.tesapp.data.models.AlarmSound.class, m.b());
        map.put(se.dravavia.tesapp.data.models.Message.class, be.b());
        map.put(se.dravavia.tesapp.data.models.RealmRole.class, ct.b());
        map.put(se.dravavia.tesapp.data.models.Note.class, bk.b());
        map.put(se.dravavia.tesapp.data.models.ChatMessage.class, u.b());
        map.put(se.dravavia.tesapp.data.models.Department.class, ad.b());
        map.put(se.dravavia.tesapp.data.models.WorkShift.class, dt.b());
        // LockRecord is the only model whose paired class is called through k() here and through
        // l() in a(Class). Its column-info, construction, copy and detached-copy branches use the
        // same call shapes as the other models.
        map.put(se.dravavia.tesapp.actions.LockRecord.class, dm.k());
        map.put(se.dravavia.tesapp.data.models.CoWorkerInfo.class, y.b());
        map.put(se.dravavia.tesapp.data.models.Service.class, df.b());
        map.put(se.dravavia.tesapp.data.models.LssPlannedShift.class, ax.b());
        map.put(se.dravavia.tesapp.data.models.Attachment.class, o.b());
        map.put(se.dravavia.tesapp.data.models.Alarm.class, k.b());
        map.put(se.dravavia.tesapp.data.models.Presence.class, ca.b());
        // a_2, e_2 and c_2 are separate identifiers from the static method name a used throughout.
        // In every method a_2 pairs with ActionDataImpl, e_2 with Activity and c_2 with Action, so
        // read these names carefully when editing a branch.
        map.put(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class, a_2.b());
        map.put(se.dravavia.tesapp.data.models.PersonnelActivity.class, bw.b());
        map.put(se.dravavia.tesapp.data.models.Person.class, bu.b());
        map.put(se.dravavia.tesapp.data.models.LssShift.class, az.b());
        map.put(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class, bi.b());
        map.put(se.dravavia.tesapp.data.models.FirmwareSignature.class, al.b());
        map.put(se.dravavia.tesapp.data.models.RealmModule.class, cm.b());
        map.put(se.dravavia.tesapp.data.models.ChatMessageUnseen.class, w.b());
        map.put(se.dravavia.tesapp.data.models.ScheduleVisit.class, cy.b());
        map.put(se.dravavia.tesapp.data.models.Relative.class, cw.b());
        map.put(se.dravavia.tesapp.data.models.Visit.class, dr.b());
        map.put(se.dravavia.tesapp.data.models.DetachedVisit.class, af.b());
        map.put(se.dravavia.tesapp.data.models.SessionUser.class, dh.b());
        map.put(se.dravavia.tesapp.data.models.PerformerRelay.class, bs.b());
        map.put(se.dravavia.tesapp.data.models.LockInfo.class, au.b());
        map.put(se.dravavia.tesapp.data.models.Activity.class, e_2.b());
        map.put(se.dravavia.tesapp.data.models.ColleagueInfo.class, aa.b());
        map.put(se.dravavia.tesapp.data.models.PersonnelInfo.class, by.b());
        map.put(se.dravavia.tesapp.data.models.Action.class, c_2.b());
        map.put(se.dravavia.tesapp.data.models.AlarmForward.class, g.b());
        map.put(se.dravavia.tesapp.data.realm.LssWorkShift.class, bb.b());
        map.put(se.dravavia.tesapp.data.models.TBDN.class, dp.b());
        map.put(se.dravavia.tesapp.data.models.AlarmLogEntry.class, i.b());
        map.put(se.dravavia.tesapp.data.models.Parameter.class, bq.b());
        return map;
    }

    /**
     * Returns the column info for one registered model by passing osSchemaInfo to the static
     * a(OsSchemaInfo) of the paired class. Class objects do not override equals, so the chain
     * tests identity and only the exact registered class matches. A subclass of a model, or a
     * same-named class from another class loader, falls through to the exception.
     */
    @Override
    public final io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        // checkClass from the base mediator runs before the chain, so any exception it raises
        // comes ahead of the missing-class exception below.
        checkClass(clazz);
        // Worked case: a request for Parameter, the last branch, makes 43 equals calls before
        // matching. An unregistered class makes the same 43 calls and then reaches the else.
        // ServiceId matches on the first call.
        if (clazz.equals(se.dravavia.tesapp.data.models.ServiceId.class)) {
            // osSchemaInfo is passed straight through with no lookup or caching here, so two calls
            // for the same class make two separate calls on the paired class.
            return dd.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.StoredFeature.class)) {
            return dk.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduledService.class)) {
            return da.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareVersion.class)) {
            return an.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockHistory.class)) {
            return as.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmSound.class)) {
            return m.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Message.class)) {
            return be.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmRole.class)) {
            return ct.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Note.class)) {
            return bk.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessage.class)) {
            return u.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Department.class)) {
            return ad.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.WorkShift.class)) {
            return dt.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.actions.LockRecord.class)) {
            return dm.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.CoWorkerInfo.class)) {
            return y.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Service.class)) {
            return df.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssPlannedShift.class)) {
            return ax.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Attachment.class)) {
            return o.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Alarm.class)) {
            return k.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Presence.class)) {
            return ca.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class)) {
            return a_2.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelActivity.class)) {
            return bw.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Person.class)) {
            return bu.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssShift.class)) {
            return az.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class)) {
            return bi.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareSignature.class)) {
            return al.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmModule.class)) {
            return cm.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessageUnseen.class)) {
            return w.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduleVisit.class)) {
            return cy.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Relative.class)) {
            return cw.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Visit.class)) {
            return dr.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.DetachedVisit.class)) {
            return af.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.SessionUser.class)) {
            return dh.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PerformerRelay.class)) {
            return bs.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockInfo.class)) {
            return au.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Activity.class)) {
            return e_2.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ColleagueInfo.class)) {
            return aa.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelInfo.class)) {
            return by.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Action.class)) {
            return c_2.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmForward.class)) {
            return g.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.realm.LssWorkShift.class)) {
            return bb.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.TBDN.class)) {
            return dp.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmLogEntry.class)) {
            return i.a(osSchemaInfo);
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Parameter.class)) {
            return bq.a(osSchemaInfo);
        } else {
            // getMissingProxyClassException only builds the exception, and this throw is what ends
            // the call. The method therefore never falls off the end without a result.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the String produced by the paired class's static c(), or by l() for LockRecord. The
     * argument is the model class itself, not an instance. Like createColumnInfo, it runs
     * checkClass first and ends in the missing-class exception for anything outside the chain.
     */
    @Override
    public final String a(Class<? extends RealmModel> aClass) {
        checkClass(aClass);
        if (aClass.equals(se.dravavia.tesapp.data.models.ServiceId.class)) {
            return dd.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.StoredFeature.class)) {
            return dk.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.ScheduledService.class)) {
            return da.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.FirmwareVersion.class)) {
            return an.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.LockHistory.class)) {
            return as.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.AlarmSound.class)) {
            return m.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Message.class)) {
            return be.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.RealmRole.class)) {
            return ct.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Note.class)) {
            return bk.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.ChatMessage.class)) {
            return u.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Department.class)) {
            return ad.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.WorkShift.class)) {
            return dt.c();
        } else if (aClass.equals(se.dravavia.tesapp.actions.LockRecord.class)) {
            // This is the one branch in this method that calls l() instead of c(). Keep that
            // difference if the chain is reordered.
            return dm.l();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.CoWorkerInfo.class)) {
            return y.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Service.class)) {
            return df.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.LssPlannedShift.class)) {
            return ax.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Attachment.class)) {
            return o.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Alarm.class)) {
            return k.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Presence.class)) {
            return ca.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class)) {
            return a_2.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.PersonnelActivity.class)) {
            return bw.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Person.class)) {
            return bu.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.LssShift.class)) {
            return az.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class)) {
            return bi.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.FirmwareSignature.class)) {
            return al.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.RealmModule.class)) {
            return cm.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.ChatMessageUnseen.class)) {
            return w.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.ScheduleVisit.class)) {
            return cy.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Relative.class)) {
            return cw.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Visit.class)) {
            return dr.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.DetachedVisit.class)) {
            return af.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.SessionUser.class)) {
            return dh.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.PerformerRelay.class)) {
            return bs.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.LockInfo.class)) {
            return au.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Activity.class)) {
            return e_2.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.ColleagueInfo.class)) {
            return aa.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.PersonnelInfo.class)) {
            return by.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Action.class)) {
            return c_2.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.AlarmForward.class)) {
            return g.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.realm.LssWorkShift.class)) {
            return bb.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.TBDN.class)) {
            return dp.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.AlarmLogEntry.class)) {
            return i.c();
        } else if (aClass.equals(se.dravavia.tesapp.data.models.Parameter.class)) {
            return bq.c();
        } else {
            // Reached after all 43 comparisons fail, for example for a class that was added to
            // MODEL_CLASSES but not to this chain.
            throw getMissingProxyClassException(aClass);
        }
    }

    /**
     * Creates an instance of the paired class through its no-argument constructor and casts it to
     * the requested model type. The realm, row, column info, default-value flag and excluded field
     * names are not passed to the constructor. Instead they are placed in the context from
     * BaseRealm.objectContext for the duration of construction. obj must be a BaseRealm; otherwise
     * the cast inside the try throws ClassCastException, and the finally block still clears the
     * context.
     */
    @Override
    public final <E extends RealmModel> E newInstance(Class<E> clazz, Object obj, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched before the try so that the finally block can reach it on every
        // exit path.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass runs, so even a rejected class sets it
            // briefly. The finally block below undoes that on every path.
            objectContext.set((BaseRealm)obj, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(se.dravavia.tesapp.data.models.ServiceId.class)) {
                // clazz.cast checks at run time that the new object is assignable to the requested
                // model class and throws ClassCastException otherwise. A branch paired with the
                // wrong class therefore fails here rather than returning a wrongly typed object.
                return clazz.cast(new dd());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.StoredFeature.class)) {
                return clazz.cast(new dk());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduledService.class)) {
                return clazz.cast(new da());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareVersion.class)) {
                return clazz.cast(new an());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.LockHistory.class)) {
                return clazz.cast(new as());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmSound.class)) {
                return clazz.cast(new m());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Message.class)) {
                return clazz.cast(new be());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmRole.class)) {
                return clazz.cast(new ct());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Note.class)) {
                return clazz.cast(new bk());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessage.class)) {
                return clazz.cast(new u());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Department.class)) {
                return clazz.cast(new ad());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.WorkShift.class)) {
                return clazz.cast(new dt());
            } else if (clazz.equals(se.dravavia.tesapp.actions.LockRecord.class)) {
                return clazz.cast(new dm());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.CoWorkerInfo.class)) {
                return clazz.cast(new y());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Service.class)) {
                return clazz.cast(new df());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.LssPlannedShift.class)) {
                return clazz.cast(new ax());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Attachment.class)) {
                return clazz.cast(new o());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Alarm.class)) {
                return clazz.cast(new k());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Presence.class)) {
                return clazz.cast(new ca());
            } else if (clazz.equals(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class)) {
                return clazz.cast(new a_2());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelActivity.class)) {
                return clazz.cast(new bw());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Person.class)) {
                return clazz.cast(new bu());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.LssShift.class)) {
                return clazz.cast(new az());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class)) {
                return clazz.cast(new bi());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareSignature.class)) {
                return clazz.cast(new al());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmModule.class)) {
                return clazz.cast(new cm());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessageUnseen.class)) {
                return clazz.cast(new w());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduleVisit.class)) {
                return clazz.cast(new cy());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Relative.class)) {
                return clazz.cast(new cw());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Visit.class)) {
                return clazz.cast(new dr());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.DetachedVisit.class)) {
                return clazz.cast(new af());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.SessionUser.class)) {
                return clazz.cast(new dh());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.PerformerRelay.class)) {
                return clazz.cast(new bs());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.LockInfo.class)) {
                return clazz.cast(new au());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Activity.class)) {
                return clazz.cast(new e_2());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.ColleagueInfo.class)) {
                return clazz.cast(new aa());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelInfo.class)) {
                return clazz.cast(new by());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Action.class)) {
                return clazz.cast(new c_2());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmForward.class)) {
                return clazz.cast(new g());
            } else if (clazz.equals(se.dravavia.tesapp.data.realm.LssWorkShift.class)) {
                return clazz.cast(new bb());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.TBDN.class)) {
                return clazz.cast(new dp());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmLogEntry.class)) {
                return clazz.cast(new i());
            } else if (clazz.equals(se.dravavia.tesapp.data.models.Parameter.class)) {
                return clazz.cast(new bq());
            } else {
                // Thrown inside the try, so the context is cleared before the exception leaves the
                // method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing on every exit, whether a normal return or an exception, keeps the
            // references set above from outliving this call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set built in the static block. No copy is made, so every
     * caller sees the same instance and any attempt to mutate it throws.
     */
    @Override
    public final Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Hands obj, the realm and the cache to the paired class's static a(...) and casts the result
     * back to the model type. Unlike the other dispatchers, it does not call checkClass; the class
     * comes from obj itself. A null obj therefore throws NullPointerException at getClass(),
     * because instanceof is false for null. For ServiceId, WorkShift, LssPlannedShift, Presence,
     * LssShift, Relative and Action, the branch passes only realm, obj and cache, so update is not
     * forwarded for those seven.
     */
    @Override
    public final <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        // Managed proxies subclass the model class, so the model class is their superclass
        //noinspection unchecked
        Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Worked case: an object whose class implements RealmObjectProxy and extends Person
        // resolves through getSuperclass to Person and matches on the 22nd comparison. A plain
        // Person resolves to Person directly. A RealmObjectProxy whose superclass is not a
        // registered model ends in the exception.
        if (clazz.equals(se.dravavia.tesapp.data.models.ServiceId.class)) {
            // The cache map is handed to each branch as the same object, not a copy, so whatever
            // the branch puts there stays visible to the caller.
            return clazz.cast(dd.a(realm, (se.dravavia.tesapp.data.models.ServiceId) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.StoredFeature.class)) {
            return clazz.cast(dk.a(realm, (se.dravavia.tesapp.data.models.StoredFeature) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduledService.class)) {
            return clazz.cast(da.a(realm, (se.dravavia.tesapp.data.models.ScheduledService) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareVersion.class)) {
            return clazz.cast(an.a(realm, (se.dravavia.tesapp.data.models.FirmwareVersion) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockHistory.class)) {
            return clazz.cast(as.a(realm, (se.dravavia.tesapp.data.models.LockHistory) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmSound.class)) {
            return clazz.cast(m.a(realm, (se.dravavia.tesapp.data.models.AlarmSound) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Message.class)) {
            return clazz.cast(be.a(realm, (se.dravavia.tesapp.data.models.Message) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmRole.class)) {
            return clazz.cast(ct.a(realm, (se.dravavia.tesapp.data.models.RealmRole) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Note.class)) {
            return clazz.cast(bk.a(realm, (se.dravavia.tesapp.data.models.Note) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessage.class)) {
            return clazz.cast(u.a(realm, (se.dravavia.tesapp.data.models.ChatMessage) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Department.class)) {
            return clazz.cast(ad.a(realm, (se.dravavia.tesapp.data.models.Department) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.WorkShift.class)) {
            return clazz.cast(dt.a(realm, (se.dravavia.tesapp.data.models.WorkShift) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.actions.LockRecord.class)) {
            return clazz.cast(dm.a(realm, (se.dravavia.tesapp.actions.LockRecord) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.CoWorkerInfo.class)) {
            return clazz.cast(y.a(realm, (se.dravavia.tesapp.data.models.CoWorkerInfo) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Service.class)) {
            return clazz.cast(df.a(realm, (se.dravavia.tesapp.data.models.Service) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssPlannedShift.class)) {
            // LssPlannedShift and LssShift both take the three-argument form, while LssWorkShift
            // further down receives update. Similar names do not imply the same call shape, so
            // check each branch on its own.
            return clazz.cast(ax.a(realm, (se.dravavia.tesapp.data.models.LssPlannedShift) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Attachment.class)) {
            return clazz.cast(o.a(realm, (se.dravavia.tesapp.data.models.Attachment) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Alarm.class)) {
            return clazz.cast(k.a(realm, (se.dravavia.tesapp.data.models.Alarm) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Presence.class)) {
            return clazz.cast(ca.a(realm, (se.dravavia.tesapp.data.models.Presence) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class)) {
            return clazz.cast(a_2.a(realm, (se.dravavia.tesapp.data.actionpersistence.ActionDataImpl) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelActivity.class)) {
            return clazz.cast(bw.a(realm, (se.dravavia.tesapp.data.models.PersonnelActivity) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Person.class)) {
            return clazz.cast(bu.a(realm, (se.dravavia.tesapp.data.models.Person) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssShift.class)) {
            return clazz.cast(az.a(realm, (se.dravavia.tesapp.data.models.LssShift) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class)) {
            return clazz.cast(bi.a(realm, (se.dravavia.tesapp.data.models.NextPlannedVisitInfo) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareSignature.class)) {
            return clazz.cast(al.a(realm, (se.dravavia.tesapp.data.models.FirmwareSignature) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmModule.class)) {
            return clazz.cast(cm.a(realm, (se.dravavia.tesapp.data.models.RealmModule) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessageUnseen.class)) {
            return clazz.cast(w.a(realm, (se.dravavia.tesapp.data.models.ChatMessageUnseen) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduleVisit.class)) {
            return clazz.cast(cy.a(realm, (se.dravavia.tesapp.data.models.ScheduleVisit) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Relative.class)) {
            return clazz.cast(cw.a(realm, (se.dravavia.tesapp.data.models.Relative) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Visit.class)) {
            return clazz.cast(dr.a(realm, (se.dravavia.tesapp.data.models.Visit) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.DetachedVisit.class)) {
            return clazz.cast(af.a(realm, (se.dravavia.tesapp.data.models.DetachedVisit) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.SessionUser.class)) {
            return clazz.cast(dh.a(realm, (se.dravavia.tesapp.data.models.SessionUser) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PerformerRelay.class)) {
            return clazz.cast(bs.a(realm, (se.dravavia.tesapp.data.models.PerformerRelay) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockInfo.class)) {
            return clazz.cast(au.a(realm, (se.dravavia.tesapp.data.models.LockInfo) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Activity.class)) {
            return clazz.cast(e_2.a(realm, (se.dravavia.tesapp.data.models.Activity) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ColleagueInfo.class)) {
            return clazz.cast(aa.a(realm, (se.dravavia.tesapp.data.models.ColleagueInfo) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelInfo.class)) {
            return clazz.cast(by.a(realm, (se.dravavia.tesapp.data.models.PersonnelInfo) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Action.class)) {
            return clazz.cast(c_2.a(realm, (se.dravavia.tesapp.data.models.Action) obj, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmForward.class)) {
            return clazz.cast(g.a(realm, (se.dravavia.tesapp.data.models.AlarmForward) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.realm.LssWorkShift.class)) {
            return clazz.cast(bb.a(realm, (se.dravavia.tesapp.data.realm.LssWorkShift) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.TBDN.class)) {
            return clazz.cast(dp.a(realm, (se.dravavia.tesapp.data.models.TBDN) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmLogEntry.class)) {
            return clazz.cast(i.a(realm, (se.dravavia.tesapp.data.models.AlarmLogEntry) obj, update, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Parameter.class)) {
            return clazz.cast(bq.a(realm, (se.dravavia.tesapp.data.models.Parameter) obj, update, cache));
        } else {
            // Reached for any obj whose resolved class is not among the 43. This includes any
            // other subclass of a model that does not implement RealmObjectProxy, because such a
            // class resolves to itself rather than to the model.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a detached copy of obj through the paired class's static a(...), passing depth and
     * the cache map through unchanged. The class is always taken as obj's direct superclass, with
     * no RealmObjectProxy check. obj must therefore be an instance of a direct subclass of a
     * registered model. A plain model instance resolves to the model's own parent and ends in the
     * missing-class exception, and a null obj throws NullPointerException before any branch runs.
     */
    @Override
    public final <E extends RealmModel> E createDetachedCopy(E obj, int depth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        //noinspection unchecked
        Class<E> clazz = (Class<E>) obj.getClass().getSuperclass();

        // Branches use two call shapes. Some, such as ServiceId, Department, Person and TBDN, pass
        // a literal 0 ahead of depth, while others, such as FirmwareVersion, Message and Visit,
        // pass depth directly. The shape has to match the paired class's method, so check it when
        // editing a branch.
        if (clazz.equals(se.dravavia.tesapp.data.models.ServiceId.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dd.a((se.dravavia.tesapp.data.models.ServiceId) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.StoredFeature.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dk.a((se.dravavia.tesapp.data.models.StoredFeature) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduledService.class)) {
            //noinspection unchecked
            return (E) clazz.cast(da.a((se.dravavia.tesapp.data.models.ScheduledService) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareVersion.class)) {
            //noinspection unchecked
            return (E) clazz.cast(an.a((se.dravavia.tesapp.data.models.FirmwareVersion) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockHistory.class)) {
            //noinspection unchecked
            return (E) clazz.cast(as.a((se.dravavia.tesapp.data.models.LockHistory) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmSound.class)) {
            //noinspection unchecked
            return (E) clazz.cast(m.a((se.dravavia.tesapp.data.models.AlarmSound) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Message.class)) {
            //noinspection unchecked
            return (E) clazz.cast(be.a((se.dravavia.tesapp.data.models.Message) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmRole.class)) {
            //noinspection unchecked
            return (E) clazz.cast(ct.a((se.dravavia.tesapp.data.models.RealmRole) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Note.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bk.a((se.dravavia.tesapp.data.models.Note) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessage.class)) {
            //noinspection unchecked
            return (E) clazz.cast(u.a((se.dravavia.tesapp.data.models.ChatMessage) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Department.class)) {
            //noinspection unchecked
            return (E) clazz.cast(ad.a((se.dravavia.tesapp.data.models.Department) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.WorkShift.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dt.a((se.dravavia.tesapp.data.models.WorkShift) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.actions.LockRecord.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dm.a((se.dravavia.tesapp.actions.LockRecord) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.CoWorkerInfo.class)) {
            //noinspection unchecked
            return (E) clazz.cast(y.a((se.dravavia.tesapp.data.models.CoWorkerInfo) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Service.class)) {
            //noinspection unchecked
            return (E) clazz.cast(df.a((se.dravavia.tesapp.data.models.Service) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssPlannedShift.class)) {
            //noinspection unchecked
            return (E) clazz.cast(ax.a((se.dravavia.tesapp.data.models.LssPlannedShift) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Attachment.class)) {
            //noinspection unchecked
            return (E) clazz.cast(o.a((se.dravavia.tesapp.data.models.Attachment) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Alarm.class)) {
            //noinspection unchecked
            return (E) clazz.cast(k.a((se.dravavia.tesapp.data.models.Alarm) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Presence.class)) {
            //noinspection unchecked
            return (E) clazz.cast(ca.a((se.dravavia.tesapp.data.models.Presence) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.actionpersistence.ActionDataImpl.class)) {
            //noinspection unchecked
            return (E) clazz.cast(a_2.a((se.dravavia.tesapp.data.actionpersistence.ActionDataImpl) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelActivity.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bw.a((se.dravavia.tesapp.data.models.PersonnelActivity) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Person.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bu.a((se.dravavia.tesapp.data.models.Person) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LssShift.class)) {
            //noinspection unchecked
            return (E) clazz.cast(az.a((se.dravavia.tesapp.data.models.LssShift) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.NextPlannedVisitInfo.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bi.a((se.dravavia.tesapp.data.models.NextPlannedVisitInfo) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.FirmwareSignature.class)) {
            //noinspection unchecked
            return (E) clazz.cast(al.a((se.dravavia.tesapp.data.models.FirmwareSignature) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.RealmModule.class)) {
            //noinspection unchecked
            return (E) clazz.cast(cm.a((se.dravavia.tesapp.data.models.RealmModule) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ChatMessageUnseen.class)) {
            //noinspection unchecked
            return (E) clazz.cast(w.a((se.dravavia.tesapp.data.models.ChatMessageUnseen) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ScheduleVisit.class)) {
            //noinspection unchecked
            return (E) clazz.cast(cy.a((se.dravavia.tesapp.data.models.ScheduleVisit) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Relative.class)) {
            //noinspection unchecked
            return (E) clazz.cast(cw.a((se.dravavia.tesapp.data.models.Relative) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Visit.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dr.a((se.dravavia.tesapp.data.models.Visit) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.DetachedVisit.class)) {
            //noinspection unchecked
            return (E) clazz.cast(af.a((se.dravavia.tesapp.data.models.DetachedVisit) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.SessionUser.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dh.a((se.dravavia.tesapp.data.models.SessionUser) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PerformerRelay.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bs.a((se.dravavia.tesapp.data.models.PerformerRelay) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.LockInfo.class)) {
            //noinspection unchecked
            return (E) clazz.cast(au.a((se.dravavia.tesapp.data.models.LockInfo) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Activity.class)) {
            //noinspection unchecked
            return (E) clazz.cast(e_2.a((se.dravavia.tesapp.data.models.Activity) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.ColleagueInfo.class)) {
            //noinspection unchecked
            return (E) clazz.cast(aa.a((se.dravavia.tesapp.data.models.ColleagueInfo) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.PersonnelInfo.class)) {
            //noinspection unchecked
            return (E) clazz.cast(by.a((se.dravavia.tesapp.data.models.PersonnelInfo) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Action.class)) {
            //noinspection unchecked
            return (E) clazz.cast(c_2.a((se.dravavia.tesapp.data.models.Action) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmForward.class)) {
            //noinspection unchecked
            return (E) clazz.cast(g.a((se.dravavia.tesapp.data.models.AlarmForward) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.realm.LssWorkShift.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bb.a((se.dravavia.tesapp.data.realm.LssWorkShift) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.TBDN.class)) {
            //noinspection unchecked
            return (E) clazz.cast(dp.a((se.dravavia.tesapp.data.models.TBDN) obj, 0, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.AlarmLogEntry.class)) {
            //noinspection unchecked
            return (E) clazz.cast(i.a((se.dravavia.tesapp.data.models.AlarmLogEntry) obj, depth, cache));
        } else if (clazz.equals(se.dravavia.tesapp.data.models.Parameter.class)) {
            //noinspection unchecked
            return (E) clazz.cast(bq.a((se.dravavia.tesapp.data.models.Parameter) obj, depth, cache));
        } else {
            // Also reached when obj's direct superclass is a model left out of this chain, even if
            // that model is in MODEL_CLASSES and the schema map.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always returns the constant true; no field, argument or branch affects the result.
     */
    @Override
    public final boolean transformerApplied() {
        return true;
    }
}
