/*
 * Provides MessageListPresenterImpl instances through Dagger's Factory interface. The constructor
 * only stores the three providers. Each get() call asks them for a DataManager, a Navigator and a
 * MessageDomain and builds a new presenter from them.
 */
package se.dravavia.tesapp.fragments.messages;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class MessageListPresenterImpl_Factory implements Factory {
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Navigator> readReceiptManagerProvider;

  private final Provider<MessageDomain> messageInteractorProvider;

  public MessageListPresenterImpl_Factory(Provider<DataManager> dataManagerProvider, Provider<Navigator> readReceiptManagerProvider, Provider<MessageDomain> messageInteractorProvider) {
      this.dataManagerProvider = dataManagerProvider;
      this.readReceiptManagerProvider = readReceiptManagerProvider;
      this.messageInteractorProvider = messageInteractorProvider;
  }

  @Override
  public final Object get() {
    // Arguments follow the presenter constructor's order: data manager, navigator, message domain.
    return new MessageListPresenterImpl(dataManagerProvider.get(), readReceiptManagerProvider.get(), messageInteractorProvider.get());
  }
}
