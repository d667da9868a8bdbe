/*
 * Dagger factory that constructs a new DataManager on every get(), pulling a RealmFactory and then
 * a MainHandler from their providers at that moment; the static create() only wraps the two
 * providers in a new factory.
 */
package se.dravavia.tesapp.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.util.MainHandler;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<RealmFactory> realmFactoryProvider;

  private final Provider<MainHandler> mainThreadProvider;

  public DataManager_Factory(
      Provider<RealmFactory> realmFactoryProvider, Provider<MainHandler> mainThreadProvider) {
    this.realmFactoryProvider = realmFactoryProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public DataManager get() {
    return new DataManager(realmFactoryProvider.get(), mainThreadProvider.get());
  }

  public static Factory<DataManager> create(
      Provider<RealmFactory> realmFactoryProvider, Provider<MainHandler> mainThreadProvider) {
    return new DataManager_Factory(realmFactoryProvider, mainThreadProvider);
  }
}
