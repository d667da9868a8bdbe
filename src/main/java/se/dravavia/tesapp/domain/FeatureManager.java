/*
 * Holds the sets of enabled Dm80 and Tes features. It fills them from the name lists stored in the
 * session and then applies per-user overrides read through the data manager. Loading replaces both
 * sets. The user overrides run in a task handed to runOnDataManagerThread, so they can land after
 * loadFeatures returns. Lookups and name listing read the sets as they stand at call time.
 */
package se.dravavia.tesapp.domain;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.data.models.StoredFeature;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class FeatureManager {

    /**
     * Set by FeatureManagerProvider after construction; it must be non-null before loadFeatures
     * runs, because the user overrides go through it.
     */
    DataManager dataManager;

    /**
     * TreeSet and ConcurrentSkipListSet order enum constants by declaration order.
     */
    private Set<Dm80Feature> dm80Features = new ConcurrentSkipListSet<>();
    private Set<TesFeature> tesFeatures = new TreeSet<>();

    public boolean isDm80FeatureEnabled(Dm80Feature dm80Feature) {
        return dm80Features.contains(dm80Feature);
    }

    public boolean isTesFeatureEnabled(TesFeature tesFeature) {
        return tesFeatures.contains(tesFeature);
    }

    // The same checks under the names other callers use.
    public boolean hasFeature(Dm80Feature dm80Feature) { return isDm80FeatureEnabled(dm80Feature); }

    public boolean isEnabled(Dm80Feature dm80Feature) { return isDm80FeatureEnabled(dm80Feature); }

    public boolean hasFeature(TesFeature tesFeature) { return isTesFeatureEnabled(tesFeature); }

    public void enableDm80Feature(Dm80Feature dm80Feature) {
        dm80Features.add(dm80Feature);
    }

    public void disableDm80Feature(Dm80Feature dm80Feature) {
        dm80Features.remove(dm80Feature);
    }

    /**
     * Dm80 names load first, which also schedules the user overrides; Tes names load after that.
     */
    public void loadFeatures(SessionUserPrefs session) {
        Set<String> dm80 = session.getEnabledDm80Features();
        Set<String> tes = session.getEnabledTesFeatures();
        loadDm80Features(dm80, session);
        loadTesFeatures(tes);
    }

    public void restoreSession(SessionUserPrefs session) { loadFeatures(session); }

    private void loadDm80Features(Set<String> names, SessionUserPrefs session) {
        // Clearing first makes each load a full replacement instead of a merge.
        dm80Features.clear();
        for (String name : names) {
            try {
                // valueOf is case-sensitive, so a name that matches no constant is logged and
                // skipped rather than stopping the load.
                dm80Features.add(Dm80Feature.valueOf(name));
            } catch (IllegalArgumentException ex) {
                timber.log.Timber.w("Unknown feature %s ", name);
            }
        }
        // The overrides touch only Dm80 features; Tes features come from the session alone.
        loadFeaturesForUser(session.getPersonnelId());
    }

    private void loadTesFeatures(Set<String> names) {
        tesFeatures.clear();
        for (String name : names) {
            try {
                tesFeatures.add(TesFeature.valueOf(name));
            } catch (IllegalArgumentException ex) {
                timber.log.Timber.w("Unknown feature %s ", name);
            }
        }
    }

    public ArrayList<String> getFeatureNames() {
        final ArrayList<String> rtnValue = new ArrayList<>();
        // With no scheduler, fromIterable emits synchronously, so the list is complete when the
        // method returns. Dm80 names come before Tes names, and each group is in declaration
        // order; for example, with AlarmPeek and Chatting enabled the result is Chatting,
        // AlarmPeek.
        Observable.fromIterable(dm80Features)
                .subscribe(feature -> addFeatureName(rtnValue, feature));
        Observable.fromIterable(tesFeatures)
                .subscribe(feature -> addFeatureName(rtnValue, feature));
        return rtnValue;
    }

    private static void addFeatureName(ArrayList rtnValue, Dm80Feature feature) throws Exception {
        rtnValue.add(feature.toString());
    }

    private static void addFeatureName(ArrayList rtnValue, TesFeature feature) throws Exception {
        rtnValue.add(feature.toString());
    }

    private void loadFeaturesForUser(final String personnelId) {
        dataManager.runOnDataManagerThread(() -> {
            applySessionUser(personnelId);
        });
    }

    /**
     * Disabled entries are applied before enabled ones, so a feature found in both lists ends up
     * enabled. A missing session user leaves the session-loaded set unchanged.
     */
    private void applySessionUser(String personnelId) {
        SessionUser sessionUser = dataManager.getSessionUser(personnelId);
        if (sessionUser != null) {
            for (StoredFeature feature : sessionUser.getDisabledFeatures()) {
                disableDm80Feature(feature.getStoredFeature());
            }
            for (StoredFeature feature : sessionUser.getEnabledFeatures()) {
                enableDm80Feature(feature.getStoredFeature());
            }
        }
    }

    private static String appVersion = "4.1.0";
}
