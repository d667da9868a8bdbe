/*
 * Builds a FeatureManager with its no-argument constructor, then assigns the data manager field
 * directly, which loadFeatures needs for user overrides.
 */
package se.dravavia.tesapp.domain;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.data.DataManager;

public final class FeatureManagerProvider implements Factory {

    private final Provider<DataManager> dataManagerProvider;

    public FeatureManagerProvider(Provider<DataManager> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public final Object get() {

        FeatureManager featureManager = new FeatureManager();
        // The field is package-private, which allows it to be set here instead of through the
        // constructor.
        featureManager.dataManager = dataManagerProvider.get();
        return featureManager;
    }
}
