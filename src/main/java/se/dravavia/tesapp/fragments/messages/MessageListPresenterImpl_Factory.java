package se.dravavia.tesapp.fragments.messages;

import a.a.b_2;
import javax.a.a_2;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.MessageDomain;
import se.dravavia.tesapp.managers.navigation.Navigator;

/**
 * Creates a new presenter on every get(), taking each provider's current value in constructor
 * order: data manager, navigator, domain.
 */
public final class MessageListPresenterImpl_Factory implements b_2 {
  private final a_2<DataManager> dataManagerProvider;
  private final a_2<Navigator> readReceiptManagerProvider;

  private final a_2<MessageDomain> messageInteractorProvider;

  public MessageListPresenterImpl_Factory(a_2<DataManager> dataManagerProvider, a_2<Navigator> readReceiptManagerProvider, a_2<MessageDomain> messageInteractorProvider) {
      this.dataManagerProvider = dataManagerProvider;
      this.readReceiptManagerProvider = readReceiptManagerProvider;
      this.messageInteractorProvider = messageInteractorProvider;
  }

  @Override
  public final Object get() {
    return new MessageListPresenterImpl(dataManagerProvider.get(), readReceiptManagerProvider.get(), messageInteractorProvider.get());
  }
}
