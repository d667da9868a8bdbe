package se.dravavia.tesapp.domain;

import javax.a.a_2;

import a.a.b_2;

import se.dravavia.tesapp.data.DataManager;

public final class FeatureManagerProvider implements b_2 {

    private final a_2<DataManager> dataManagerProvider;

    public FeatureManagerProvider(a_2<DataManager> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public final Object get() {

        // The data manager is set through the package field because the constructor takes none. It
        // must be set before loadFeatures.
        FeatureManager featureManager = new FeatureManager();
        featureManager.dataManager = dataManagerProvider.get();
        return featureManager;
    }
}
