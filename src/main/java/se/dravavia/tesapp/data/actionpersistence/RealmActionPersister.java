package se.dravavia.tesapp.data.actionpersistence;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.persistence.ActionPersister;

/**
 * Each instance reads only the actions stored under the personnel id it was built with.
 */
public class RealmActionPersister implements ActionPersister {

    private final RealmFactory mRealmFactory;
    private String mPersonnelId;

    public RealmActionPersister( RealmFactory realmFactory, String id) {
        mRealmFactory = realmFactory;
        mPersonnelId = id;
    }

    /**
     * Goes through the stored action data matched by the query, sorted chronologically, and
     * attempts to recreate the actions. Action data that can't be recreated is skipped.
     *
     * @param actionDataRealm Realm object that contains the action data objects; it is closed
     *                        when this method returns
     * @param query Query designating which action data objects we should be handling
     * @return The recreated actions, ordered chronologically by the timestamp of when they were stored.
     */
    private List<PersistableAction> restoreActions( Realm actionDataRealm,
                                                    RealmQuery<ActionDataImpl> query ) {
        // The sort key is the ActionDataImpl field name, so a rename there breaks this sort.
        // Ascending timestamps put the oldest stored action first.
        RealmResults<ActionDataImpl> actionsData = query.findAllSorted( "mTimeStamp", Sort.ASCENDING );

        // Clearing the failed flag below is a write, which Realm allows only inside a transaction.
        actionDataRealm.beginTransaction();

        List<PersistableAction> actions = new ArrayList<>( actionsData.size() );
        try {
            for ( ActionDataImpl actionData : actionsData ) {
                PersistableAction action = ActionReviver.actionFromData( actionData );
                // Records that cannot be revived stay in the store with their failed flag unchanged.
                if ( action != null ) {
                    // A recreated action is returned and its data is no longer marked as failed
                    actions.add( action );
                    actionData.setFailed( false );
                }
            }

            actionDataRealm.commitTransaction();
        } finally {
            if ( actionDataRealm.isInTransaction() ) {
                actionDataRealm.cancelTransaction();
            }
            // The Realm is closed here, so callers must not pass in a Realm they still need.
            actionDataRealm.close();
        }
        return actions;
    }

    @Override
    public void addAction( PersistableAction action ) {
        final ActionDataImpl actionData = new ActionDataImpl();
        // This id is the key that removeAction and failedAction look up later.
        actionData.setId( action.getId() );
        actionData.setPersonnel( mPersonnelId );
        // The storage time sets the order of restored actions. Actions added within the same
        // millisecond share a timestamp.
        actionData.setTimeStamp( System.currentTimeMillis() );
        action.writeToData( actionData );
        mRealmFactory.actionDataTransaction( realm -> realm.copyToRealm( actionData ) );
    }

    @Override
    public void removeAction( String actionGuid ) {
        // The lookup is by id alone and is not limited to this personnel id. Only the first match
        // is deleted, and an unknown id changes nothing.
        mRealmFactory.actionDataTransaction( realm -> {
            final ActionDataImpl actionData = realm.where( ActionDataImpl.class )
                .equalTo( "mId", actionGuid )
                .findFirst();
            if ( actionData != null ) {
                actionData.deleteFromRealm();
            }
        } );
    }

    @Override
    public void failedAction( String actionGuid ) {
        // Same id-only lookup as removeAction. An unknown id leaves the store unchanged.
        mRealmFactory.actionDataTransaction( realm -> {
            final ActionDataImpl actionData = realm.where( ActionDataImpl.class )
                .equalTo( "mId", actionGuid )
                .findFirst();
            if ( actionData != null ) {
                actionData.setFailed( true );
            }
        } );
    }

    @Override
    public List<PersistableAction> getPersistedActions() {
        Realm actionDataRealm = mRealmFactory.getActionDataRealm();
        // Returns every revivable action of this personnel, failed or not, and clears the failed
        // flag on each one returned.
        return restoreActions( actionDataRealm, getActionDataQuery( actionDataRealm, mPersonnelId ) );
    }

    @Override
    public Iterable<PersistableAction> restoreFailedActions() {
        Realm actionDataRealm = mRealmFactory.getActionDataRealm();
        final RealmQuery<ActionDataImpl> query = getActionDataQuery( actionDataRealm, mPersonnelId )
            .equalTo( "mFailed", Boolean.TRUE );
        return restoreActions( actionDataRealm, query );
    }

    public static RealmQuery<ActionDataImpl> getActionDataQuery(Realm realm, String mPersonnelId){
        return realm.where( ActionDataImpl.class )
                .equalTo( "mPersonnel", mPersonnelId );
    }
}
