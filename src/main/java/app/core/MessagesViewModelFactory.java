/*
 * Supplies MessagesViewModel instances. Each get call pulls a chat and settings from the two
 * providers at that moment and passes them to newInstance, which constructs a new view model.
 * create is a static shortcut for building the factory from the same two providers.
 */
package app.core;

import ru.eltebex.chat_gui.chat.messages.MessagesViewModel;
import ru.eltebex.chat_sdk.domain.IEltebexChat;

public final class MessagesViewModelFactory implements ValueFactory<MessagesViewModel> {

  public final InstanceProvider<IEltebexChat> chatProvider;
  public final InstanceProvider<MessagesSettings> settingsProvider;

  public MessagesViewModelFactory(
      InstanceProvider<IEltebexChat> chatProvider,
      InstanceProvider<MessagesSettings> settingsProvider
  ) {

    this.chatProvider = chatProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * The providers are read on every call, so each view model gets whatever the providers return at
   * that time.
   */
  @Override
  public MessagesViewModel get() {
    return newInstance(
        chatProvider.get(),
        settingsProvider.get()
    );
  }

  public static MessagesViewModelFactory create(
      InstanceProvider<IEltebexChat> chatProvider,
      InstanceProvider<MessagesSettings> settingsProvider
  ) {
    return new MessagesViewModelFactory(
        chatProvider,
        settingsProvider
    );
  }

  public static MessagesViewModel newInstance(
      IEltebexChat chat,
      MessagesSettings settings) {

    return new MessagesViewModel(
        chat,
        settings
    );
  }
}
